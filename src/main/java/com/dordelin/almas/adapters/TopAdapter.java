/*
 * Binds featured service entries into cards showing a title, a price range, an optional discount
 * badge and an image loaded with Picasso. Each bind also stores the entry's id as the root view's
 * tag. Tapping a card opens ServiceDetailActivity and passes the entry's id, title and image
 * address as intent extras named "Id", "Title" and "Icon".
 */
package com.dordelin.almas.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.activities.ServiceDetailActivity;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.TopModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TopAdapter extends RecyclerView.Adapter<TopAdapter.MyViewHolder> {

    private Context mContext ;
    private List<TopModel> topModels;
    private Context context;

    public TopAdapter(Context mContext, List<TopModel> topModels){
        this.mContext = mContext ;
        this.topModels = topModels ;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final TopModel topModel = topModels.get(position);

        holder.txtTitle.setText(topModel.getTitle());

        // The min and max prices are joined raw with " - " and are not passed through
        // G.priceFormat, so 100 and 250 show as "100 - 250".
        holder.txtPrice.setText(topModel.getMinPrice() + " - " + topModel.getMaxPrice());

        holder.vRoot.setTag(topModel.getId());

        // The text is a percent sign followed by the number, so 15 becomes "%15". The badge card
        // holding it is hidden entirely when the discount is 0 and shown otherwise. Both cases are
        // set on every bind because views are recycled.
        holder.txtDiscount.setText("%" + topModel.getDiscount());

        if (topModel.getDiscount()==0){
            holder.cardDiscount.setVisibility(View.GONE);
        }else {
            holder.cardDiscount.setVisibility(View.VISIBLE);
        }

        // Picasso shows the logo itself if loading fails. The catch handles exceptions thrown
        // while building the request, and then sets the logo as the view's background rather than
        // its image.
        try {
            Picasso.with(G.context).load(topModel.getImage()).
                    error(R.mipmap.logo).
                    into(holder.imgIcon);
        }catch (Exception e){
            holder.imgIcon.setBackgroundResource(R.mipmap.logo);
        }


        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(G.context, ServiceDetailActivity.class);
                intent.putExtra("Id",topModel.getId());
                intent.putExtra("Title",topModel.getTitle());
                intent.putExtra("Icon",topModel.getImage());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed from a Context that is not an
                // Activity, such as an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(intent);

            }
        });


    }

    @Override
    public int getItemCount() {
        return topModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle,txtPrice,txtDiscount;
        ImageView imgIcon;
        View vRoot;
        CardView cardDiscount;

        MyViewHolder(View v){
            super(v);

            imgIcon = v.findViewById(R.id.imgIcon);
            vRoot = v.findViewById(R.id.vRoot);
            txtTitle = v.findViewById(R.id.txtTitle);
            txtPrice = v.findViewById(R.id.txtPrice);
            cardDiscount = v.findViewById(R.id.cardDiscount);
            txtDiscount = v.findViewById(R.id.txtDiscount);

        }
    }
}
