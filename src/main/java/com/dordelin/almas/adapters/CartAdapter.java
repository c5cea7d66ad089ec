/*
 * Lists cart entries, one row each, showing the entry's counted works as text lines and a total
 * price. A row's delete icon removes that entry from the static Order.cart and notifies the list.
 * It then calls CartFragment.checkCart and MainActivity.updateBasket so those screens can react to
 * the smaller cart.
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
import com.dordelin.almas.activities.MainActivity;
import com.dordelin.almas.app.G;
import com.dordelin.almas.app.Order;
import com.dordelin.almas.fragments.CartFragment;
import com.dordelin.almas.models.CartModel;
import com.dordelin.almas.models.WorkModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder> {

    private Context mContext;
    private List<CartModel> cartModels;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtPrice, txtQ, txtService;
        ImageView imgIcon, imgDelete;
        View vRoot;

        MyViewHolder(View view) {
            super(view);

            imgIcon = view.findViewById(R.id.imgIcon);
            vRoot = view.findViewById(R.id.vRoot);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtPrice = view.findViewById(R.id.txtPrice);
            txtQ = view.findViewById(R.id.txtQ);
            txtService = view.findViewById(R.id.txtService);
            imgDelete = view.findViewById(R.id.imgDelete);

        }
    }

    public CartAdapter(Context mContext, List<CartModel> cartModels) {
        this.mContext = mContext;
        this.cartModels = cartModels;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cart, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final CartModel cartModel = cartModels.get(position);

        holder.txtTitle.setText(cartModel.getTitle());

        // Only works with a quantity above zero are listed and summed. Example: works priced
        // 5000×2, 3000×0 and 1000×1 give tPrice 11000 and two text lines. If a counted work had
        // price -1 instead, flagP becomes -1 and priceFormat(-1) is shown as the total.
        String worksText = "";
        int flagP = 0;
        int tPrice = 0;

        for (int i = 0; i < cartModel.getWorks().size(); i++) {
            WorkModel workModel = cartModel.getWorks().get(i);
            if (workModel.getQ() > 0) {

                // A negative price on a counted work marks the whole total as -1, but that work is
                // still listed with its own price. Works with quantity 0 never affect flagP.
                if (workModel.getPrice() >= 0) {
                    tPrice += workModel.getPrice() * workModel.getQ();
                } else {
                    flagP = -1;
                }
                worksText += workModel.getTitle()
                        + " | " + workModel.getQ()
                        + " " + workModel.getUnit()
                        + " | " + G.priceFormat(workModel.getPrice())
                        + "\r\n";

            }
        }

        if (flagP < 0) {
            tPrice = -1;
        }

        if (!worksText.isEmpty()) {
            // Cuts the two-character "\r\n" left after the last line. It is skipped when no work
            // was counted, so an empty string is never cut.
            worksText = worksText.substring(0, worksText.length() - 2);
        }

        holder.txtPrice.setText(G.priceFormat(tPrice));
        holder.txtService.setText(worksText);
        holder.txtQ.setVisibility(View.GONE);

        // A failed load shows the logo through error(); the catch handles exceptions thrown while
        // the request is built.
        try {
            Picasso.with(G.context)
                    .load(G.standardUrl(cartModel.getImage()))
                    .error(R.mipmap.logo)
                    .into(holder.imgIcon);
        } catch (Exception e) {
            holder.imgIcon.setBackgroundResource(R.mipmap.logo);
        }

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so it stays correct only because removeAt
                // rebinds the rows after a removal.
                removeAt(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cartModels.size();
    }

    public void removeAt(int position) {
        Order.cart.remove(position);
        notifyItemRemoved(position);
        // Rebinds every row from position onward, so each delete listener picks up its new index.
        // Without this, a later tap would remove the wrong entry or go past the end.
        notifyItemRangeChanged(position, cartModels.size());
        CartFragment.checkCart();
        MainActivity.updateBasket();
    }

}
