/*
 * Shows discounted offers, each with its old price struck through, the new price, a percent badge
 * and a countdown. The countdown comes from parsing the offer's timer text, and a malformed value
 * hides it for that row only. Tapping a row opens ServiceDetailActivity with the offer's id, title
 * and image.
 */
package com.dordelin.almas.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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

import ir.samanjafari.easycountdowntimer.EasyCountDownTextview;

import java.util.List;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.MyViewHolder> {

    private Context mContext;
    private Context context;
    private List<TopModel> topModels;

    class MyViewHolder  extends RecyclerView.ViewHolder {
        TextView txtTitle, txtPrice, txtNewPrice, txtDiscount;
        ImageView imgIcon;
        View vRoot;
        CardView cardDiscount;
        EasyCountDownTextview txtCountDown;

        MyViewHolder(View view) {
            super(view);

            imgIcon = view.findViewById(R.id.imgIcon);
            vRoot = view.findViewById(R.id.vRoot);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtPrice = view.findViewById(R.id.txtPrice);
            txtNewPrice = view.findViewById(R.id.txtNewPrice);
            cardDiscount = view.findViewById(R.id.cardDiscount);
            txtDiscount = view.findViewById(R.id.txtDiscount);
            txtCountDown = view.findViewById(R.id.txtCountDown);
        }
    }

    public DiscountAdapter(Context mContext, List<TopModel> topModels) {
        this.mContext = mContext;
        this.topModels = topModels;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_discount, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final TopModel topModel = topModels.get(position);

        holder.txtTitle.setText(topModel.getTitle());
        // The max price is the crossed-out old price. OR-ing in STRIKE_THRU keeps the other paint
        // flags, and applying it again to a reused holder changes nothing.
        holder.txtPrice.setText(topModel.getMaxPrice());
        holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.txtNewPrice.setText(topModel.getMinPrice());
        holder.vRoot.setTag(topModel.getId());

        // The percent sign comes first, so a discount of 20 shows as "%20".
        holder.txtDiscount.setText("%" + topModel.getDiscount());

        try {
            // The timer text has the form "H|M:S:X" and is read into hour, minute, second and
            // miliSecond. The bar is escaped because split takes a regex. Example: "5|30:15:0"
            // gives 5, 30, 15 and 0; spaces around the fields are trimmed away.
            String[] parts = topModel.getTimer().split("\\|");

            // A missing "|" or fewer than three ":" fields throws an index error. A non-numeric
            // field throws NumberFormatException. Either one hides the countdown of this row.
            int hour = Integer.parseInt(parts[0].trim());

            String[] parts2 = parts[1].split(":");

            int minute = Integer.parseInt(parts2[0].trim());
            int second = Integer.parseInt(parts2[1].trim());
            int miliSecond = Integer.parseInt(parts2[2].trim());

            holder.txtCountDown.setTime(hour,minute,second,miliSecond);
            holder.txtCountDown.startTimer();
            // Set visible on every successful parse, because the holder may have been hidden by an
            // earlier row whose timer failed to parse.
            holder.txtCountDown.setVisibility(View.VISIBLE);

            G.vLog(hour+":"+minute+":"+second+":"+miliSecond);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            holder.txtCountDown.setVisibility(View.GONE);
        }

        // The badge is hidden only at exactly 0. The visible branch is needed because holders are
        // reused across rows.
        if (topModel.getDiscount() == 0) {
            holder.cardDiscount.setVisibility(View.GONE);
        } else {
            holder.cardDiscount.setVisibility(View.VISIBLE);
        }

        try {
            // getImage() is loaded as given, not passed through G.standardUrl. A failed load shows
            // the logo, and the catch handles exceptions thrown while the request is built.
            Picasso.with(G.context)
                    .load(topModel.getImage())
                    .error(R.mipmap.logo)
                    .into(holder.imgIcon);
        } catch (Exception ignored) {
            holder.imgIcon.setBackgroundResource(R.mipmap.logo);
        }

        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK lets startActivity succeed even when mContext is not an Activity.
                // ServiceDetailActivity receives the extras Id, Title and Icon.
                Intent ii = new Intent(G.context, ServiceDetailActivity.class);
                ii.putExtra("Id", topModel.getId());
                ii.putExtra("Title", topModel.getTitle());
                ii.putExtra("Icon", topModel.getImage());
                ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(ii);
            }
        });

    }

    @Override
    public int getItemCount() {
        return topModels.size();
    }
}
