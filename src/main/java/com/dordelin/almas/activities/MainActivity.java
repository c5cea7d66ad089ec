/*
 * Hosts four tabs in a bottom navigation bar and puts a new fragment into the container on every
 * selection. The bar is kept in a static field so other classes can switch tabs and call
 * updateBasket. updateBasket shows the size of Order.cart as a badge on the cart tab. initItems
 * must run before either use, because both go through that field.
 */
package com.dordelin.almas.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.dordelin.almas.R;
import com.dordelin.almas.app.Order;
import com.dordelin.almas.fragments.CartFragment;
import com.dordelin.almas.fragments.CategoryFragment;
import com.dordelin.almas.fragments.HomeFragment;
import com.dordelin.almas.fragments.ProfileFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Main screen: a bottom navigation with the tabs 0 Home, 1 Cart, 2 Categories and 3 Profile.
 */
public class MainActivity extends AppCompatActivity {

    /** Static so adapters can switch tabs, e.g. CategoryAdapter opens tab 2. */
    public static AHBottomNavigation bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initItems();
    }

    private void initItems() {
        bottomNavigation = findViewById(R.id.bottomNavigation);
        // Items are added in the order 0 to 3, which the switch below and the tab index 1 in
        // updateBasket depend on.
        bottomNavigation.addItem(new AHBottomNavigationItem("خانه", android.R.drawable.ic_menu_today));
        bottomNavigation.addItem(new AHBottomNavigationItem("سبد", android.R.drawable.ic_menu_agenda));
        bottomNavigation.addItem(new AHBottomNavigationItem("دسته بندی", android.R.drawable.ic_menu_sort_by_size));
        bottomNavigation.addItem(new AHBottomNavigationItem("پروفایل", android.R.drawable.ic_menu_myplaces));

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                Fragment fragment;
                // Any position other than 1, 2 or 3 falls through to HomeFragment. A new fragment
                // is created even when wasSelected is true, so reselecting a tab reloads it.
                switch (position) {
                    case 1:
                        fragment = new CartFragment();
                        break;
                    case 2:
                        fragment = new CategoryFragment();
                        break;
                    case 3:
                        fragment = new ProfileFragment();
                        break;
                    default:
                        fragment = new HomeFragment();
                }
                // replace drops whatever fragment the container held, so only the selected tab's
                // fragment is attached.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                return true;
            }
        });

        // With true, the library also calls the listener above, which is how HomeFragment first
        // gets into the container.
        bottomNavigation.setCurrentItem(0, true);
        // Sets the badge for a cart that may already have lines from earlier.
        updateBasket();
    }

    /**
     * Shows the number of cart lines as the badge of the cart tab; an empty cart shows none.
     */
    public static void updateBasket() {
        // Counts cart lines, not work quantities: two services in the cart show 2, whatever their
        // quantities.
        int count = Order.cart.size();
        // An empty string clears the badge on tab 1. bottomNavigation must already have been set
        // by initItems.
        bottomNavigation.setNotification(count > 0 ? String.valueOf(count) : "", 1);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
