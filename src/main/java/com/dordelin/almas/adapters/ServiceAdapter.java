/*
 * Displays ServiceModel rows from item_service with a title, a unit in parentheses, a min–max
 * price range and an icon, and opens ServiceDetailActivity on tap. The icon path goes through
 * G.standardUrl before Picasso loads it. The detail screen receives the id, the title and the raw
 * image value as extras, without the G.standardUrl step.
 */
package com.dordelin.almas.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.activities.ServiceDetailActivity;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.ServiceModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.MyViewHolder> {

    private Context mContext, context;
    private List<ServiceModel> serviceModels;

    class MyViewHolder extends RecyclerView.ViewHolder {
        View vRoot;
        TextView txtTitle, txtUnit, txtPrice;
        ImageView imgIcon;

        MyViewHolder(View view) {
            super(view);
            imgIcon = view.findViewById(R.id.imgIcon);
            vRoot = view.findViewById(R.id.vRoot);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtPrice = view.findViewById(R.id.txtPrice);
            txtUnit = view.findViewById(R.id.txtUnit);
        }
    }

    public ServiceAdapter(Context mContext, List<ServiceModel> serviceModels) {
        this.mContext = mContext;
        this.serviceModels = serviceModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_service, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ServiceModel serviceModel = serviceModels.get(position);

        holder.txtTitle.setText(serviceModel.getTitle());
        // A unit of "kg", for example, is shown as "(kg)".
        holder.txtUnit.setText("(" + serviceModel.getUnit() + ")");
        // The bounds are joined with no formatting; a minimum of 100 and a maximum of 250 show as
        // "100 - 250".
        holder.txtPrice.setText(serviceModel.getMinPrice() + " - " + serviceModel.getMaxPrice());
        // The tag is rewritten on every bind, so a recycled root always carries the id of the row
        // it currently shows.
        holder.vRoot.setTag(serviceModel.getId());
        // Picasso itself shows R.mipmap.logo when a load fails. The catch handles only exceptions
        // thrown while the request is built, and sets the logo as a background, which sits behind
        // any image the view still holds.
        try {
            Picasso.with(G.context)
                    .load(G.standardUrl(serviceModel.getImage()))
                    .error(R.mipmap.logo)
                    .into(holder.imgIcon);
        } catch (Exception e) {
            holder.imgIcon.setBackgroundResource(R.mipmap.logo);
        }
        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, ServiceDetailActivity.class);

                // The extra keys "Id", "Title" and "Icon" are read by the receiving screen, so
                // renaming one here breaks that handoff.
                intent.putExtra("Id", serviceModel.getId());
                intent.putExtra("Title", serviceModel.getTitle());
                intent.putExtra("Icon", serviceModel.getImage());

                // As with orders, FLAG_ACTIVITY_NEW_TASK lets the start succeed even when mContext
                // is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return serviceModels.size();
    }

}
