package com.dordelin.almas.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dordelin.almas.R;
import com.dordelin.almas.activities.AboutActivity;
import com.dordelin.almas.activities.MsgActivity;
import com.dordelin.almas.activities.OrderExpressActivity;
import com.dordelin.almas.activities.OrdersActivity;
import com.dordelin.almas.activities.RulesActivity;
import com.dordelin.almas.activities.SupportActivity;
import com.dordelin.almas.activities.TarriffsActivity;
import com.dordelin.almas.activities.WalletActivity;
import com.dordelin.almas.app.G;

/**
 * The account tab: one button for each of the user's screens.
 */
public class ProfileFragment extends Fragment {

    Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initItems(view);
        setHasOptionsMenu(true);
    }

    private void initItems(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("حساب کاربری");
            G.toolbarFont(toolbar);
        }

        openOnClick(view.findViewById(R.id.btnOrders), OrdersActivity.class);
        openOnClick(view.findViewById(R.id.btnExpressOrders), OrderExpressActivity.class);
        openOnClick(view.findViewById(R.id.btnWallet), WalletActivity.class);
        openOnClick(view.findViewById(R.id.btnSupport), SupportActivity.class);
        openOnClick(view.findViewById(R.id.btnRules), RulesActivity.class);
        openOnClick(view.findViewById(R.id.btnTariffs), TarriffsActivity.class);
        openOnClick(view.findViewById(R.id.btnMsgs), MsgActivity.class);
        openOnClick(view.findViewById(R.id.btnAbout), AboutActivity.class);
    }

    private void openOnClick(View button, final Class<?> screen) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, screen);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
