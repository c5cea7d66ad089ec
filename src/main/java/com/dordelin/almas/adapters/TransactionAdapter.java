/*
 * Shows a read-only list of transactions, each with a formatted amount, a date, a description and
 * an icon chosen from the description text. Rows have no click handling. The amount uses the
 * shared bold typeface from G, which is applied once when each holder is created rather than on
 * every bind.
 */
package com.dordelin.almas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.TransactionModel;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.MyViewHolder> {

    private Context mContext ;
    private List<TransactionModel> transactionModels;

    public TransactionAdapter(Context mContext, List<TransactionModel> transactionModels){
        this.mContext = mContext ;
        this.transactionModels = transactionModels ;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final TransactionModel transactionModel = transactionModels.get(position);

        // The amount is formatted through G.priceFormat, while the date and description are shown
        // exactly as stored.
        holder.txtAmount.setText(G.priceFormat(transactionModel.getPrice()));

        // The direction icon depends on an exact match of the description with one fixed string. A
        // matching description gets the increase icon, and any other text gets the decrease icon,
        // including the same word with extra spaces. getDescription() must be non-null here.
        if (transactionModel.getDescription().equals("افزایش")){
            holder.imgType.setImageResource(R.mipmap.ic_increase);
        }else {
            holder.imgType.setImageResource(R.mipmap.ic_decrease);
        }

        holder.txtDate.setText(transactionModel.getDate());
        holder.txtDesc.setText(transactionModel.getDescription());

    }

    @Override
    public int getItemCount() {
        return transactionModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtAmount,txtDate,txtDesc;
        ImageView imgType;

        MyViewHolder(View v){
            super(v);

            txtAmount = v.findViewById(R.id.txtAmount);
            txtDate = v.findViewById(R.id.txtDate);
            txtDesc = v.findViewById(R.id.txtDesc);
            imgType = v.findViewById(R.id.imgType);

            // The typeface is the same for every row and survives recycling, so setting it once in
            // the constructor is enough.
            txtAmount.setTypeface(G.IranBold);

        }
    }
}
