/*
 * Shows a list of status choices as tappable cards and keeps the chosen one highlighted through
 * the static OrdersActivity.activeStatus field, which it both reads and writes. Binding compares
 * each row's id with that field to pick accent or white colours. A tap stores the row's id there,
 * rebinds every row and then calls OrdersActivity.filter().
 */
package com.dordelin.almas.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.activities.OrdersActivity;
import com.dordelin.almas.models.StatusModel;

import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.MyViewHolder> {

    /**
     * Used only to resolve colour resources while binding.
     */
    private Context mContext ;
    private List<StatusModel> statusModels;

    public StatusAdapter(Context mContext, List<StatusModel> statusModels){
        this.mContext = mContext ;
        this.statusModels = statusModels ;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_status,parent,false);
        return new MyViewHolder(view);
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final StatusModel statusModel = statusModels.get(position);

        holder.txtTitle.setText(statusModel.getTitle());

        // Rows whose id equals activeStatus get the accent background with white text. Every other
        // row is reset to white with primary-colour text. Both branches set colours because a
        // recycled card keeps whatever colours its previous row had.
        if (statusModel.getId() == OrdersActivity.activeStatus){
            holder.vRoot.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.txtTitle.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        }else {
            holder.vRoot.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            holder.txtTitle.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimary));

        }

        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is stored before notifyDataSetChanged so the full rebind already sees it.
                // With ids 1, 2 and 3 and 1 active, tapping 3 turns row 1 back to white and row 3
                // to accent. filter() runs last, once the selection has changed.
                OrdersActivity.activeStatus = statusModel.getId();

                notifyDataSetChanged();

                OrdersActivity.filter();
            }
        });


    }

    @Override
    public int getItemCount() {
        return statusModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        CardView vRoot;

        MyViewHolder(View v){
            super(v);

            txtTitle = v.findViewById(R.id.txtTitle);
            vRoot = v.findViewById(R.id.vRoot);
        }
    }
}
