/*
 * Lists selectable days for Order.date1 and highlights the one whose text equals it. A tap stores
 * that day in Order.date1 and rebinds every row so the old highlight clears. It then passes the
 * row position to the static setTimes1 of both SelectTimeActivity and ExpressActivity.
 */
package com.dordelin.almas.adapters;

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
import com.dordelin.almas.activities.ExpressActivity;
import com.dordelin.almas.activities.SelectTimeActivity;
import com.dordelin.almas.app.Order;
import com.dordelin.almas.models.DayModel;

import java.util.List;

public class Day1Adapter extends RecyclerView.Adapter<Day1Adapter.MyViewHolder> {

    private Context mContext;
    private List<DayModel> dayModels;

    class MyViewHolder  extends RecyclerView.ViewHolder {
        TextView txtTitle;
        CardView vRoot;

        MyViewHolder(View view) {
            super(view);

            vRoot = view.findViewById(R.id.vRoot);
            txtTitle = view.findViewById(R.id.txtTitle);

        }
    }

    public Day1Adapter(Context mContext, List<DayModel> dayModels) {
        this.mContext = mContext;
        this.dayModels = dayModels;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_time, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final DayModel dayModel = dayModels.get(position);

        holder.txtTitle.setText(dayModel.getDay());

        // Matching is by day text, so every row whose text equals Order.date1 is highlighted, and
        // none is while date1 is null or unmatched. getDay() must not return null, since equals is
        // called on it.
        if (dayModel.getDay().equals(Order.date1)) {
            holder.vRoot.setCardBackgroundColor(ContextCompat.getColor(this.mContext, R.color.colorAccent));
            holder.txtTitle.setTextColor(ContextCompat.getColor(this.mContext, R.color.white));
        } else {
            holder.vRoot.setCardBackgroundColor(ContextCompat.getColor(this.mContext, R.color.lightblue));
            holder.txtTitle.setTextColor(ContextCompat.getColor(this.mContext, R.color.colorAccent));
        }

        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Order.date1 = dayModel.getDay();
                // A full rebind is needed because the previously highlighted row can be anywhere
                // in the list.
                notifyDataSetChanged();
                // Both activities are called on every tap, whichever one is showing this list.
                SelectTimeActivity.setTimes1(position);
                ExpressActivity.setTimes1(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return dayModels.size();
    }

}
