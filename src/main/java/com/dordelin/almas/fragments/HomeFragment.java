/*
 * Builds the home screen from one POST to the mainpage endpoint. onViewCreated sets up four lists:
 * a horizontal group row, a three-column category grid for the active group, and horizontal rows
 * of top and discounted services. getMainPage then fills the banner slider, the groups, the active
 * group's categories and both service rows. groupModels and activeGroup are public and static, and
 * CategoryFragment reads them. Tapping a group changes activeGroup and rebuilds the grid; the
 * phone icon fetches a number and opens the dialer with it.
 */
package com.dordelin.almas.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dordelin.almas.R;
import com.dordelin.almas.activities.ExpressActivity;
import com.dordelin.almas.activities.SearchActivity;
import com.dordelin.almas.adapters.CategoryAdapter;
import com.dordelin.almas.adapters.DiscountAdapter;
import com.dordelin.almas.adapters.GroupAdapter;
import com.dordelin.almas.adapters.TopAdapter;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.CategoryModel;
import com.dordelin.almas.models.TopModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.RemoteBanner;
import ss.com.bannerslider.views.BannerSlider;

public class HomeFragment extends Fragment {

    Toolbar toolbar;
    ProgressBar progressBar;
    BannerSlider imageSlider;
    List<Banner> banners;
    RecyclerView rvGroup, rvCategory, rvTop, rvDiscount;
    Button btnExpress;
    View imgTel;
    ImageView imgSearch;

    ArrayList<CategoryModel> categoryModels;
    /**
     * Replaced with an empty list each time this view is created, and filled only when the
     * mainpage response is parsed. Until then, CategoryFragment finds no groups here.
     */
    public static ArrayList<CategoryModel> groupModels;
    ArrayList<TopModel> topModels, discountModels;

    CategoryAdapter cAdapter;
    GroupAdapter gAdapter;
    TopAdapter tAdapter;
    DiscountAdapter dAdapter;

    /**
     * Index into groupModels of the selected group. As a static int it starts at 0 and is set only
     * by a group tap, so it keeps its value when this fragment is recreated.
     */
    public static int activeGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initItems(view);
        getMainPage();
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initItems(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        imageSlider = view.findViewById(R.id.imageSlider);
        rvGroup = view.findViewById(R.id.rvGroup);

        //group
        groupModels = new ArrayList<>();
        gAdapter = new GroupAdapter(getActivity(), groupModels);
        RecyclerView.LayoutManager gLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvGroup.setLayoutManager(gLayoutManager);
        rvGroup.setItemAnimator(new DefaultItemAnimator());
        rvGroup.setAdapter(gAdapter);
        rvGroup.setNestedScrollingEnabled(false);

        //toolbar
        imgSearch = view.findViewById(R.id.imgSearch);
        imgTel = view.findViewById(R.id.imgTel);

        //category
        rvCategory = view.findViewById(R.id.rvCategory);
        btnExpress = view.findViewById(R.id.btnExpress);

        categoryModels = new ArrayList<>();
        cAdapter = new CategoryAdapter(getActivity(), categoryModels);
        // Categories are laid out three per row; for example, 7 categories take three rows of 3, 3
        // and 1.
        RecyclerView.LayoutManager cLayoutManager = new GridLayoutManager(G.context, 3);
        rvCategory.setLayoutManager(cLayoutManager);
        rvCategory.setItemAnimator(new DefaultItemAnimator());
        rvCategory.setAdapter(cAdapter);
        rvCategory.setNestedScrollingEnabled(false);


        //top
        rvTop = view.findViewById(R.id.rvTop);
        topModels = new ArrayList<>();
        tAdapter = new TopAdapter(getActivity(), topModels);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvTop.setLayoutManager(mLayoutManager);
        rvTop.setItemAnimator(new DefaultItemAnimator());
        rvTop.setAdapter(tAdapter);
        rvTop.setNestedScrollingEnabled(false);


        //discount
        rvDiscount = view.findViewById(R.id.rvDiscount);
        discountModels = new ArrayList<>();
        dAdapter = new DiscountAdapter(getActivity(), discountModels);
        RecyclerView.LayoutManager dLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvDiscount.setLayoutManager(dLayoutManager);
        rvDiscount.setItemAnimator(new DefaultItemAnimator());
        rvDiscount.setAdapter(dAdapter);
        rvDiscount.setNestedScrollingEnabled(false);


        btnExpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(G.context, ExpressActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // initCategory reads activeGroup, so it must be set first. The grid is then cleared and
        // refilled from that group's stored Children JSON, and every group row is redrawn.
        rvGroup.addOnItemTouchListener(new GroupAdapter.RecyclerTouchListener(getActivity(), rvCategory, new GroupAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                activeGroup = position;
                initCategory();
                gAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(G.context, SearchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        imgTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeCall();
            }
        });


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Asks the phone-order endpoint for a phone number and opens the dialer with it. A progress
     * dialog covers the wait and is dismissed on both the success path and the error path.
     */
    private void makeCall() {

        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage("لطفا صبر کنید");
        dialog.show();


        String url = "https://www.shop.example/api/phoneorder/";

        // Initialize a new StringRequest
        StringRequest jReq = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Api Result", response);

                        // Dismissed before parsing, so a malformed body still closes the dialog.
                        dialog.dismiss();

                        try {
                            JSONObject json = new JSONObject(response);

                            if (json.getString("Result").equals("Ok")) {

                                JSONObject resp = json.getJSONObject("Response");
                                String phone = resp.getString("phone");

                                // ACTION_DIAL only opens the dialer with the number filled in. The
                                // user still places the call, so no call permission is needed.
                                Intent i = new Intent(Intent.ACTION_DIAL);
                                i.setData(Uri.parse("tel:" + phone));
                                startActivity(i);

                            } else {
                                G.vToast(json.getString("ErrorMsg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        G.vToast(G.context.getString(R.string.request_error));
                    }
                }
        );

        // Volley reads these as timeout, retry count and backoff multiplier. That means one
        // attempt with 20000 ms (20 s) to answer, then the error listener runs with no automatic
        // retry.
        jReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Add the request to the RequestQueue
        G.getInstance().addToRequestQueue(jReq, "Initialize Application");
    }

    /**
     * Fetches the whole home page in a single POST. On a response it fills each section in turn
     * when Result is "Ok"; any other Result shows ErrorMsg as a toast. A network error or timeout
     * shows an indefinite Snackbar whose try-again action calls this method again.
     */
    private void getMainPage() {

        progressBar.setVisibility(View.VISIBLE);

        String url = "https://www.shop.example/api/mainpage";

        // Initialize a new StringRequest
        StringRequest jReq = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Api Result", response);

                        // Hidden when a response arrives; after a failure the error listener hides
                        // it and offers to load the page again.
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject json = new JSONObject(response);

                            if (json.getString("Result").equals("Ok")) {

                                JSONObject resp = json.getJSONObject("Response");
                                // Each getString here throws if its key is missing, and the single
                                // catch below then skips every later section; for example, with no
                                // "Banners" key nothing is filled. A malformed Banners array, by
                                // contrast, is caught inside setImageSlider, and the other
                                // sections still load.
                                setImageSlider(resp.getString("Banners"));
                                // Stored before initGroups, because initGroups parses G.services
                                // instead of taking a parameter.
                                G.services = resp.getString("ServiceGroups");
                                initGroups();
                                initTop(resp.getString("Services"));
                                initDiscount(resp.getString("Discount"));


                            } else {
                                G.vToast(json.getString("ErrorMsg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Snackbar.make(progressBar, R.string.request_error, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.try_again, view -> getMainPage()).show();
                    }
                }
        );

        jReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Add the request to the RequestQueue
        G.getInstance().addToRequestQueue(jReq, "Initialize Application");

    }

    /**
     * Turns a JSON array of objects with a Picture field into remote banners and hands the whole
     * list to the slider at once. A parse error part-way through leaves the slider unchanged,
     * because setBanners is reached only after the loop.
     */
    private void setImageSlider(String data) {

        banners = new ArrayList<>();

        try {
            JSONArray result = new JSONArray(data);
            for (int i = 0; i < result.length(); i++) {
                JSONObject row = result.getJSONObject(i);
                banners.add(new RemoteBanner(row.getString("Picture")));
            }
            imageSlider.setBanners(banners);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Appends one CategoryModel per group, storing the group's Children JSON in the slot that
     * initCategory later reads with getServices. initCategory runs even when parsing failed; with
     * no groups, its get throws inside its own try and the grid stays empty.
     */
    private void initGroups() {

        try {
            JSONArray array = new JSONArray(G.services);
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                groupModels.add(new CategoryModel(row.getInt("GroupId"), row.getString("Title"), row.getString("Icon"), row.getString("Children")));
            }
            gAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.i("ERROR", e.toString());
        }

        initCategory();

    }

    /**
     * Clearing and notifying first means a bad index or a malformed Children string leaves an
     * empty grid, not the previous group's categories. For example, activeGroup 3 with only 2
     * groups throws in get, and the error is logged.
     */
    private void initCategory() {

        categoryModels.clear();
        cAdapter.notifyDataSetChanged();

        try {
            JSONArray array = new JSONArray(groupModels.get(activeGroup).getServices());
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                categoryModels.add(new CategoryModel(row.getInt("GroupId"), row.getString("Title"), row.getString("Icon"), row.getString("Services")));
            }
            cAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.i("ERROR", e.toString());
        }
    }

    private void initTop(String data) {

        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                // Top services carry no discount data, so each model gets a discount of 0 and an
                // empty timer.
                topModels.add(new TopModel(row.getInt("Id"), row.getString("Title"), row.getString("Picture"), row.getString("MinPrice"), row.getString("MaxPrice"), 0, ""));
            }
            tAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.i("ERROR", e.toString());
        }

    }

    private void initDiscount(String data) {

        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                // Unlike top services, each discount row also needs an int Discount and a string
                // Timer; otherwise this row and every row after it are skipped.
                discountModels.add(new TopModel(row.getInt("Id"), row.getString("Title"), row.getString("Picture"), row.getString("MinPrice"), row.getString("MaxPrice"), row.getInt("Discount"), row.getString("Timer")));
            }
            dAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.i("ERROR", e.toString());
        }

    }

}
