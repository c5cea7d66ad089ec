/*
 * Lists time slots as cards and marks the slot held in the static Order.time1 as selected. Binding
 * compares each row's time text with Order.time1. A tap writes the row's time there and rebinds
 * all rows, so only the newly chosen card stays accent-coloured. The choice is only recorded in
 * that field, and nothing else is called on selection.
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

public class Time1Adapter extends RecyclerView.Adapter<Time1Adapter.MyViewHolder> {

    private Context mContext ;
    private List<TimeModel> timeModels;

    public Time1Adapter(Context mContext, List<TimeModel> timeModels){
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

        // Selection is an equals test on the row's time, so getTime() must not be null. When
        // Order.time1 is null or matches no row, every card shows the light-blue unselected style.
        // Both branches set colours because recycled cards keep old ones.
        if (timeModel.getTime().equals(Order.time1)){
            holder.vRoot.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.txtTitle.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        }else {
            holder.vRoot.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.lightblue));
            holder.txtTitle.setTextColor(ContextCompat.getColor(mContext,R.color.colorAccent));

        }


        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Writing the field before notifyDataSetChanged makes the rebind highlight this
                // row and clear the previous choice. For example, picking a second slot after a
                // first turns the first back to light blue.
                Order.time1 = timeModel.getTime();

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
