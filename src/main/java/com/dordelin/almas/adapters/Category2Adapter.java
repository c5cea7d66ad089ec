/*
 * Shows categories as cards and highlights the card whose position equals the static
 * CategoryFragment.activeCat, which CategoryAdapter sets on a tap. The adapter sets no click
 * handlers of its own. Taps and long presses come through RecyclerTouchListener, which finds the
 * touched row and reports the row view and its position to a ClickListener.
 */
package com.dordelin.almas.adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.app.G;
import com.dordelin.almas.fragments.CategoryFragment;
import com.dordelin.almas.models.CategoryModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Category2Adapter extends RecyclerView.Adapter<Category2Adapter.MyViewHolder> {

    private Context mContext;
    private List<CategoryModel> categoryModels;

    class MyViewHolder  extends RecyclerView.ViewHolder {
        TextView txtTitle;
        ImageView imgIcon;
        CardView vRoot,cardImg;

        MyViewHolder(View view) {
            super(view);

            imgIcon = view.findViewById(R.id.imgIcon);
            vRoot = view.findViewById(R.id.vRoot);
            cardImg = view.findViewById(R.id.cardImg);
            txtTitle = view.findViewById(R.id.txtTitle);

        }
    }

    public Category2Adapter(Context mContext, List<CategoryModel> categoryModels) {
        this.mContext = mContext;
        this.categoryModels = categoryModels;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category2, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final CategoryModel categoryModel = categoryModels.get(position);

        holder.txtTitle.setText(categoryModel.getTitle());

        // The category id is stored as the card's tag, so a ClickListener can read it from the
        // view it receives.
        holder.vRoot.setTag(categoryModel.getId());

        try {
            Picasso.with(G.context)
                    .load(G.standardUrl(categoryModel.getImage()))
                    .error(R.mipmap.logo)
                    .into(holder.imgIcon);
        } catch (Exception ignored) {
            holder.imgIcon.setBackgroundResource(R.mipmap.logo);
        }

        // The highlight follows the position, not the id. After activeCat changes, rows must be
        // rebound (for example by notifyDataSetChanged) to recolor.
        if (position == CategoryFragment.activeCat)
            holder.cardImg.setCardBackgroundColor(ContextCompat.getColor(this.mContext,R.color.colorAccent));
        else
            holder.cardImg.setCardBackgroundColor(ContextCompat.getColor(this.mContext,R.color.lightblue));

    }

    @Override
    public int getItemCount() {
        return categoryModels.size();
    }

    /**
     * Watches touches on a RecyclerView without consuming them and turns single taps and long
     * presses on a row into ClickListener calls.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                // Returning true makes gestureDetector.onTouchEvent return true on the finger-up
                // of a single tap, which is the signal onInterceptTouchEvent uses to fire onClick.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are reported by the detector itself; the press location finds
                    // the row, and a press outside any row is ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Every intercepted event is fed to the detector. onClick fires only when a completed
            // single tap lands on a row and a listener is set.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false never claims the touch stream, so scrolling and the row's own views
            // keep working, and onTouchEvent below is never reached.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Receives the touched row's view and its adapter position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
