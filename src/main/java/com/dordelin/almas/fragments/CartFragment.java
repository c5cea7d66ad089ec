/*
 * Shows the order cart as a vertical list backed by the shared Order.cart list, with a toolbar
 * that has an up button and a next button that opens SelectTimeActivity. initItems runs from
 * onViewCreated, wires the views and picks between the cart panel and the empty panel once.
 * onResume notifies the adapter again so that changes made to Order.cart while the screen was
 * hidden are redrawn. The static checkCart swaps the two panels later, but only after some
 * instance has run initItems.
 */
package com.dordelin.almas.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.activities.SelectTimeActivity;
import com.dordelin.almas.adapters.CartAdapter;
import com.dordelin.almas.app.G;
import com.dordelin.almas.app.Order;

public class CartFragment extends Fragment {

    Toolbar toolbar;
    RecyclerView rvCart;
    CartAdapter tAdapter;
    /**
     * Static so that the static checkCart can reach them. They point at the panels of whichever
     * instance ran initItems last.
     */
    static View viewCart, viewEmpty;
    Button btnNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initItems(view);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Redraws the rows from Order.cart, which may have changed while another screen was
            // shown. Any exception thrown here is caught and ignored.
            tAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    private void initItems(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("سبد سفارشات");
            G.toolbarFont(toolbar);
        }

        btnNext = view.findViewById(R.id.btnNext);
        viewCart = view.findViewById(R.id.viewCart);
        viewEmpty = view.findViewById(R.id.viewEmpty);
        rvCart = view.findViewById(R.id.rvCart);
        // The adapter gets the shared Order.cart list directly, and the later notifyDataSetChanged
        // calls redraw from it.
        tAdapter = new CartAdapter(getActivity(), Order.cart);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvCart.setLayoutManager(mLayoutManager);
        rvCart.setItemAnimator(new DefaultItemAnimator());
        rvCart.setAdapter(tAdapter);
        rvCart.setNestedScrollingEnabled(false);

        tAdapter.notifyDataSetChanged();
        // Only one panel is hidden here, so the other keeps the visibility the layout gives it.
        // With an empty cart, viewCart goes and viewEmpty stays.
        if (Order.cart.size() > 0) {
            viewEmpty.setVisibility(View.GONE);
        } else {
            viewCart.setVisibility(View.GONE);
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(G.context, SelectTimeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    /**
     * Sets both visibilities from the cart size, so it works whichever panel was showing. It needs
     * initItems to have run first, or the static fields are null.
     */
    public static void checkCart() {
        if (Order.cart.size() > 0) {
            viewEmpty.setVisibility(View.GONE);
            viewCart.setVisibility(View.VISIBLE);
        } else {
            viewCart.setVisibility(View.GONE);
            viewEmpty.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes every item already in the menu before the default handling, so this screen shows
        // no option items.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);

    }

}
