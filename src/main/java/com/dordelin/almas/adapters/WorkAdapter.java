/*
 * Lists the work items of a service, each with a quantity counter whose plus and minus buttons
 * change the count. The new count is written into the static ServiceDetailActivity.workModels at
 * the row's position. The displayed count is taken from the row model's getQ() at bind time and
 * again on each click. The write uses the same index as this adapter's list, so the two lists must
 * line up by position.
 */
package com.dordelin.almas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.activities.ServiceDetailActivity;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.WorkModel;

import java.util.ArrayList;

public class WorkAdapter extends RecyclerView.Adapter<WorkAdapter.MyViewHolder> {

    private Context mContext ;
    private ArrayList<WorkModel> workModels;
    /**
     * A scratch counter shared by all rows. Each bind and each click reloads it from that row's
     * model before use, so no value carries over from one row to another.
     */
    int quantity;

    public WorkAdapter(Context mContext, ArrayList<WorkModel> workModels){
        this.mContext = mContext ;
        this.workModels = workModels ;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work,parent,false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final WorkModel workModel = workModels.get(position);


        holder.txtTitle.setText(workModel.getTitle());
        holder.txtPrice.setText(G.priceFormat(workModel.getPrice()));
        holder.vRoot.setTag(workModel.getId());
        quantity = workModel.getQ();
        holder.txtQ.setText(""+quantity);

        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count restarts from the model's stored q on each tap: with q = 2, a tap
                // shows 3 and writes 3 to the activity's list. A second tap shows 4 only if that
                // write changed the value returned by workModel.getQ().
                quantity = workModel.getQ();

                quantity++;
                holder.txtQ.setText(""+quantity);

                // store the new quantity in the detail screen's shared list
                ServiceDetailActivity.workModels.get(position).setQ(quantity);

            }
        });

        holder.btnMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quantity = workModel.getQ();

                quantity--;
                // The clamp keeps the count at zero or above. From 1 a tap gives 0, and from 0 the
                // decrement to -1 is reset to 0.
                if (quantity<=0){
                    quantity = 0 ;
                }
                holder.txtQ.setText(""+quantity);

                // Mirrors the add button's write, storing the clamped value at the same position
                // in the activity's list.
                ServiceDetailActivity.workModels.get(position).setQ(quantity);
            }
        });


    }

    @Override
    public int getItemCount() {
        return workModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageButton btnMin,btnAdd;
        TextView txtTitle,txtPrice,txtQ;
        View vRoot;
        MyViewHolder(View v){
            super(v);

            vRoot = v.findViewById(R.id.vRoot);
            txtTitle = v.findViewById(R.id.txtTitle);
            txtPrice = v.findViewById(R.id.txtPrice);

            btnAdd = v.findViewById(R.id.btnAdd);
            btnMin = v.findViewById(R.id.btnMin);

            txtQ = v.findViewById(R.id.txtQ);
        }
    }
}
