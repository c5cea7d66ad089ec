// Stand-in for com.aurelhubert:ahbottomnavigation (AHBottomNavigation). Small stand-in written for this
// project, because the real artifact has no AndroidX build served here.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends LinearLayout and lays the tabs in a horizontal row of equal weight, unlike the library
 * class, which extends FrameLayout.
 */
public class AHBottomNavigation extends LinearLayout {

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private static final int ACTIVE_COLOR = Color.parseColor("#3F51B5");
    private static final int INACTIVE_COLOR = Color.GRAY;

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int currentItem = -1;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int index = items.size();
        Context context = getContext();

        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setClickable(true);
        tab.setOnClickListener(v -> setCurrentItem(index, true));

        ImageView icon = new ImageView(context);
        icon.setImageResource(item.getDrawableRes());
        tab.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setText(item.getTitle());
        title.setGravity(Gravity.CENTER);
        title.setTextColor(INACTIVE_COLOR);
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(Color.RED);
        badge.setGravity(Gravity.CENTER);
        badge.setVisibility(GONE);
        tab.addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        items.add(item);
        titles.add(title);
        badges.add(badge);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int position, boolean useCallback) {
        if (position < 0 || position >= items.size()) return;
        boolean wasSelected = position == currentItem;
        currentItem = position;
        for (int i = 0; i < titles.size(); i++) {
            boolean active = i == position;
            titles.get(i).setTextColor(active ? ACTIVE_COLOR : INACTIVE_COLOR);
            getChildAt(i).setSelected(active);
        }
        if (useCallback && listener != null) {
            listener.onTabSelected(position, wasSelected);
        }
    }

    public void setNotification(String title, int itemPosition) {
        if (itemPosition < 0 || itemPosition >= badges.size()) return;
        TextView badge = badges.get(itemPosition);
        badge.setText(title == null ? "" : title);
        badge.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }
}
