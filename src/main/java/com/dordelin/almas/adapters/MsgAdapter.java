/*
 * Shows MsgModel items as cards from item_msg: a title, the date passed through G.dateDiff, the
 * message body as justified text, and an optional image loaded with Picasso. The message arrives
 * as HTML and is turned into plain text before display. The image card is hidden when the row has
 * no usable image value. Line spacing and typeface are set once when a holder is created, so every
 * later bind reuses them.
 */
package com.dordelin.almas.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.app.G;
import com.dordelin.almas.customs.JustifiedTextView;
import com.dordelin.almas.models.MsgModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.MyViewHolder> {

    private Context mContext;
    private List<MsgModel> msgModels;

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView txtDate, txtTitle;
        JustifiedTextView txtMsg;
        CardView cardImg;

        MyViewHolder(View view) {
            super(view);
            imgIcon = view.findViewById(R.id.imgIcon);
            txtDate = view.findViewById(R.id.txtDate);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtMsg = view.findViewById(R.id.txtMsg);
            cardImg = view.findViewById(R.id.cardImg);
            // These depend on no row, so they are set here once per holder rather than on every
            // bind; recycled holders keep them.
            txtMsg.setLineSpacing(25);
            txtMsg.setTypeFace(G.Iran);
        }
    }

    public MsgAdapter(Context mContext, List<MsgModel> msgModels) {
        this.mContext = mContext;
        this.msgModels = msgModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_msg, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MsgAdapter.MyViewHolder holder, int position) {
        final MsgModel msgModel = msgModels.get(position);

        holder.txtTitle.setText(msgModel.getTitle());
        holder.txtDate.setText(G.dateDiff(msgModel.getDate()));
        // Html.fromHtml parses tags and entities, and toString drops the styling spans, so only
        // the plain text reaches JustifiedTextView.
        holder.txtMsg.setText(Html.fromHtml(msgModel.getMsg()).toString());

        // A null reference and the literal text "null" both count as no image. Because holders are
        // recycled, the card is shown or hidden on every bind.
        if (msgModel.getImage() == null || msgModel.getImage().equals("null")) {
            holder.cardImg.setVisibility(View.GONE);
        } else {
            holder.cardImg.setVisibility(View.VISIBLE);
            // Picasso loads asynchronously and puts R.mipmap.logo in the view if the load fails.
            // The catch covers only errors thrown while the request is built, and in that case it
            // hides the whole card.
            try {
                Picasso.with(G.context)
                        .load(msgModel.getImage())
                        .error(R.mipmap.logo)
                        .into(holder.imgIcon);
            } catch (Exception e) {
                holder.cardImg.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public int getItemCount() {
        return msgModels.size();
    }

}
