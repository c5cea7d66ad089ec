/*
 * Lists time slots with the same layout and selection behaviour as the first time list, but tied
 * to the static Order.time2, so the two selections are independent of each other. Binding
 * highlights the row whose time text equals Order.time2. A tap stores the row's time there and
 * rebinds every row.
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
import com.dordelin.almas.app.Order;
import com.dordelin.almas.models.TimeModel;

import java.util.List;

public class Time2Adapter extends RecyclerView.Adapter<Time2Adapter.MyViewHolder> {

    private Context mContext ;
    private List<TimeModel> timeModels;

    public Time2Adapter(Context mContext, List<TimeModel> timeModels){
        this.mContext = mContext ;
        this.timeModels = timeModels ;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time,parent,false);
        return new MyViewHolder(view);
    }

    @SuppressLint("Range")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final TimeModel timeModel = timeModels.get(position);

        holder.txtTitle.setText(timeModel.getTime());

        // Uses an equals test on the row's time, so getTime() must be non-null. If Order.time2 is
        // null or matches nothing, all cards stay light blue. Colours are set in both branches
        // because recycled cards keep their old styling.
        if (timeModel.getTime().equals(Order.time2)){
            holder.vRoot.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.txtTitle.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        }else {
            holder.vRoot.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.lightblue));
            holder.txtTitle.setTextColor(ContextCompat.getColor(mContext,R.color.colorAccent));

        }


        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stored before the rebind so the tapped slot turns accent and the previously
                // chosen one reverts in the same pass.
                Order.time2 = timeModel.getTime();

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return timeModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        CardView vRoot;

        MyViewHolder(View v){
            super(v);

            vRoot = v.findViewById(R.id.vRoot);
            txtTitle = v.findViewById(R.id.txtTitle);
        }
    }
}
