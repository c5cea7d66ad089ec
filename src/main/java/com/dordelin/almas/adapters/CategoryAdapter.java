/*
 * Lists categories. A tap stores the row position in the static CategoryFragment.activeCat and
 * switches the bottom navigation to item 2. Category2Adapter highlights by that same position, so
 * both lists must hold the categories in the same order for the highlight to match the tapped
 * category.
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
import com.dordelin.almas.fragments.CategoryFragment;
import com.dordelin.almas.models.CategoryModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    private Context mContext;
    private Context context;
    private List<CategoryModel> categoryModels;

    class MyViewHolder  extends RecyclerView.ViewHolder {
        TextView txtTitle;
        ImageView imgIcon;
        View vRoot;

        MyViewHolder(View view) {
            super(view);

            imgIcon = view.findViewById(R.id.imgIcon);
            vRoot = view.findViewById(R.id.vRoot);
            txtTitle = view.findViewById(R.id.txtTitle);

        }
    }

    public CategoryAdapter(Context mContext, List<CategoryModel> categoryModels) {
        this.mContext = mContext;
        this.categoryModels = categoryModels;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final CategoryModel categoryModel = categoryModels.get(position);

        holder.txtTitle.setText(categoryModel.getTitle());

        // The id is kept as the row's tag, but the click handler stores position rather than the
        // id.
        holder.vRoot.setTag(categoryModel.getId());

        // A failed load shows the logo through error(); the catch handles exceptions thrown while
        // the request is built.
        try {
            Picasso.with(G.context)
                    .load(G.standardUrl(categoryModel.getImage()))
                    .error(R.mipmap.logo)
                    .into(holder.imgIcon);
        } catch (Exception ignored) {
            holder.imgIcon.setBackgroundResource(R.mipmap.logo);
        }

        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the tab switch, so any code that runs during the switch already sees
                // the new value.
                CategoryFragment.activeCat = position;
                MainActivity.bottomNavigation.setCurrentItem(2, true);
            }
        });

    }

    @Override
    public int getItemCount() {
        return categoryModels.size();
    }
}
