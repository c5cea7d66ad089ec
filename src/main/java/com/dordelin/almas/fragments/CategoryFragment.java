/*
 * Lists the categories of the group chosen on the home screen, and the services of one chosen
 * category. initCategory reads HomeFragment.groupModels at HomeFragment.activeGroup and parses
 * that group's services JSON into a horizontal category row. It then fills the vertical service
 * list for activeCat. Tapping a category stores its index in activeCat and refills the services.
 * initItems must run before initCategory, because it creates the lists and adapters that parsing
 * fills; parse failures are logged and leave those lists empty.
 */
package com.dordelin.almas.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.adapters.Category2Adapter;
import com.dordelin.almas.adapters.ServiceAdapter;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.CategoryModel;
import com.dordelin.almas.models.ServiceModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    Category2Adapter cAdapter;
    ServiceAdapter tAdapter;
    Toolbar toolbar;
    ProgressBar progressBar;
    TextView txtTitle;
    RecyclerView rvCategory, rvService;
    ArrayList<CategoryModel> categoryModels;
    ArrayList<ServiceModel> serviceModels;

    /**
     * Static, so the selected category survives recreation of this fragment. -1 means none has
     * been chosen yet. It is not reset when the group changes; an index past the new group's list
     * falls back to the first category in initCategory.
     */
    public static int activeCat = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initItems(view);
        setHasOptionsMenu(true);
        initCategory();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initItems(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("خدمات سپیده");
            G.toolbarFont(toolbar);
        }

        txtTitle = view.findViewById(R.id.txtTitle);
        progressBar = view.findViewById(R.id.progressBar);
        rvCategory = view.findViewById(R.id.rvCategory);

        //category
        categoryModels = new ArrayList<>();
        // categoryModels is created new with each view, so the appends in initCategory never mix
        // with an earlier view's categories.
        cAdapter = new Category2Adapter(getActivity(), categoryModels);
        RecyclerView.LayoutManager cLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvCategory.setLayoutManager(cLayoutManager);
        rvCategory.setItemAnimator(new DefaultItemAnimator());
        rvCategory.setAdapter(cAdapter);
        rvCategory.setNestedScrollingEnabled(false);

        // The tapped position becomes activeCat, the service list is rebuilt for that index, and
        // then every category row is redrawn.
        rvCategory.addOnItemTouchListener(new Category2Adapter.RecyclerTouchListener(getActivity(), rvCategory, new Category2Adapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                activeCat = position;
                initServices(position);
                cAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        //service
        rvService = view.findViewById(R.id.rvService);
        serviceModels = new ArrayList<>();
        tAdapter = new ServiceAdapter(getActivity(), serviceModels);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvService.setLayoutManager(mLayoutManager);
        rvService.setItemAnimator(new DefaultItemAnimator());
        rvService.setAdapter(tAdapter);
        rvService.setNestedScrollingEnabled(false);

    }

    private void initCategory() {
        try {
            // If the shared group list is empty or activeGroup is past its end, get throws and the
            // catch leaves both lists empty. Each element needs an int GroupId and string Title,
            // Icon and Services; otherwise getInt or getString throws, and rows after the bad one
            // are not added.
            JSONArray array = new JSONArray(HomeFragment.groupModels.get(HomeFragment.activeGroup).getServices());
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                categoryModels.add(new CategoryModel(row.getInt("GroupId"), row.getString("Title"), row.getString("Icon"), row.getString("Services")));
            }
            cAdapter.notifyDataSetChanged();

            // On first open, or when a late category of another group is left over, category 0
            // is shown. An empty array makes get(0) throw, which is caught below.
            if (activeCat == -1 || activeCat >= categoryModels.size()){
                activeCat = 0;
                initServices(0);
            } else {
                // Example: activeCat is 2 and the group has 5 categories, so category 2's services
                // load and the index is kept.
                initServices(activeCat);
            }


        } catch (Exception e) {
            Log.i("ERROR", e.toString());
        }
    }

    /**
     * The title lookup sits before this method's try, so an index outside categoryModels throws to
     * the caller. When called from initCategory, that exception lands in its catch.
     */
    private void initServices(int position) {
        txtTitle.setText(categoryModels.get(position).getTitle());

        // Emptying the list and notifying before parsing means a malformed Services string shows
        // no services, rather than the previous category's.
        serviceModels.clear();
        tAdapter.notifyDataSetChanged();


        try {
            JSONArray array = new JSONArray(categoryModels.get(position).getServices());
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                // Each service needs an int ServiceId and string Title, Picture, MinPrice,
                // MaxPrice and Unit. The prices are kept as the strings read.
                serviceModels.add(new ServiceModel(row.getInt("ServiceId"), row.getString("Title"), row.getString("Picture"), row.getString("MinPrice"), row.getString("MaxPrice"), row.getString("Unit")));
            }
            tAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.i("ERROR", e.toString());
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Drops every item already in the menu before the default handling, so this screen shows
        // no option items.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);

    }
}
