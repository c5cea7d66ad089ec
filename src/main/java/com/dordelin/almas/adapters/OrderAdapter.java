/*
 * Binds OrderModel rows into item_order cards showing a code, three dates and a price, and opens
 * OrderDetailActivity when a card is tapped. The tap passes the order's JSON string as the "Json"
 * extra, so the detail screen works from that string and not from this adapter's list.
 */
package com.dordelin.almas.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.activities.OrderDetailActivity;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.OrderModel;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

    private Context mContext;
    private List<OrderModel> orderModels;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtCode, txtDate, txtDate1, txtDate2, txtPrice;
        CardView vRoot;

        MyViewHolder(View view) {
            super(view);
            txtCode = view.findViewById(R.id.txtCode);
            txtDate = view.findViewById(R.id.txtDate);
            txtDate1 = view.findViewById(R.id.txtDate1);
            txtDate2 = view.findViewById(R.id.txtDate2);
            txtPrice = view.findViewById(R.id.txtPrice);
            vRoot = view.findViewById(R.id.vRoot);
        }
    }

    public OrderAdapter(Context mContext, List<OrderModel> orderModels) {
        this.mContext = mContext;
        this.orderModels = orderModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OrderAdapter.MyViewHolder holder, int position) {
        final OrderModel orderModel = orderModels.get(position);

        holder.txtCode.setText(orderModel.getCode());
        holder.txtDate.setText(orderModel.getDate());
        // Fixed label prefixes are joined in code to the raw date1 and date2 values; the model
        // strings themselves are shown unchanged.
        holder.txtDate1.setText("دریافت: " + orderModel.getDate1());
        holder.txtDate2.setText("تحویل: " + orderModel.getDate2());
        // The price is joined to a currency word with no number formatting, so a price of 150000
        // shows as those six digits followed by the word.
        holder.txtPrice.setText(orderModel.getPrice() + " تومان");
        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built with G.context but started through mContext.
                // FLAG_ACTIVITY_NEW_TASK is needed when the starting context is not an Activity,
                // so the flag lets this start work in either case.
                Intent intent = new Intent(G.context, OrderDetailActivity.class);
                // The final orderModel captured by the listener makes each card open the order it
                // was last bound to.
                intent.putExtra("Json", orderModel.getJson());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return orderModels.size();
    }

}
