/*
 * Shows social icons from item_social, each loaded by Picasso from the model's image value.
 * Tapping one opens the model's url with an ACTION_VIEW intent, so the system picks an app that
 * can handle the link. The layout has no text; the icon and the url are the only data used.
 */
package com.dordelin.almas.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.SocialModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SocialAdapter extends RecyclerView.Adapter<SocialAdapter.MyViewHolder> {

    private Context mContext, context;
    private List<SocialModel> socialModels;

    class MyViewHolder extends RecyclerView.ViewHolder {
        View vRoot;
        ImageView imgIcon;

        MyViewHolder(View view) {
            super(view);
            imgIcon = view.findViewById(R.id.imgIcon);
            vRoot = view.findViewById(R.id.vRoot);
        }
    }

    public SocialAdapter(Context mContext, List<SocialModel> socialModels) {
        this.mContext = mContext;
        this.socialModels = socialModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_social, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The model is captured as final, so the tap handler reads the url of the row this holder
        // was last bound to.
        final SocialModel socialModel = socialModels.get(position);

        // A failed load makes Picasso show R.mipmap.logo; an exception while the request is built
        // instead sets the logo as the view background.
        try {
            Picasso.with(G.context)
                    .load(socialModel.getImage())
                    .error(R.mipmap.logo)
                    .into(holder.imgIcon);
        } catch (Exception e) {
            holder.imgIcon.setBackgroundResource(R.mipmap.logo);
        }

        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = socialModel.getUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Uri.parse accepts any string without checking it, so the url is passed on as it
                // is, and its scheme decides which apps can receive the intent.
                i.setData(Uri.parse(url));
                // No FLAG_ACTIVITY_NEW_TASK is added here, unlike the other adapters' starts, so
                // this call needs mContext to be an Activity context.
                mContext.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return socialModels.size();
    }

}
