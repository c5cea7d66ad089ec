/*
 * Lists OSModel rows from item_os with a title, a service text and a count. The int count is
 * turned into text and passed through G.replaceEnglish before it is shown. Rows have no click
 * handling.
 */
package com.dordelin.almas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.OSModel;

import java.util.List;

public class OSAdapter extends RecyclerView.Adapter<OSAdapter.MyViewHolder> {

    private Context mContext;
    private List<OSModel> osModels;

    /**
     * Holds the text views that each bind fills, plus the card root.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CardView vRoot;
        TextView txtTitle, txtService, txtCount;


        MyViewHolder(View view) {
            super(view);
            vRoot = view.findViewById(R.id.vRoot);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtService = view.findViewById(R.id.txtService);
            txtCount = view.findViewById(R.id.txtCount);
        }
    }

    public OSAdapter(Context mContext, List<OSModel> osModels) {
        this.mContext = mContext;
        this.osModels = osModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_os, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OSAdapter.MyViewHolder holder, int position) {
        final OSModel osModel = osModels.get(position);

        // All three fields are set on every bind, so a recycled row never keeps text from the
        // position it showed before.
        holder.txtTitle.setText(osModel.getTitle());
        holder.txtService.setText(osModel.getService());
        // getCount() is an int: concatenating with "" makes it the String that G.replaceEnglish
        // takes.
        holder.txtCount.setText(G.replaceEnglish(osModel.getCount()+""));


    }

    @Override
    public int getItemCount() {
        return osModels.size();
    }

}
