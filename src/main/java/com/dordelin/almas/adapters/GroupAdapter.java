package com.dordelin.almas.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dordelin.almas.R;
import com.dordelin.almas.fragments.HomeFragment;
import com.dordelin.almas.models.CategoryModel;

import java.util.List;

/**
 * The group strip of the home page: the category cards of Category2Adapter, with the card at
 * HomeFragment.activeGroup highlighted instead of the active category.
 */
public class GroupAdapter extends Category2Adapter {

    public GroupAdapter(Context mContext, List<CategoryModel> groupModels) {
        super(mContext, groupModels);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        Context context = holder.itemView.getContext();
        if (position == HomeFragment.activeGroup)
            holder.cardImg.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
        else
            holder.cardImg.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightblue));
    }
}
