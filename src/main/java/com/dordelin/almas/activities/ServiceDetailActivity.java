/*
 * Shows one service's works, lets the user set a quantity for each through WorkAdapter, and adds
 * the service to Order.cart as a single line. The service id, title and icon come from intent
 * extras. The id is the only value sent to the server; the title and icon are shown on screen and
 * stored in the cart line. getWorks fills the static workModels with every quantity at 0.
 * WorkAdapter changes those quantities in place, and addToCart reads them to decide whether
 * anything was chosen. After a line is added, the cart badge in MainActivity is refreshed and this
 * screen closes.
 */
package com.dordelin.almas.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dordelin.almas.R;
import com.dordelin.almas.adapters.WorkAdapter;
import com.dordelin.almas.app.G;
import com.dordelin.almas.app.Order;
import com.dordelin.almas.models.CartModel;
import com.dordelin.almas.models.WorkModel;
import com.dordelin.almas.services.ConnectivityReceiver;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One service with its works. The user sets a quantity for each work and adds the service to the
 * cart as one line.
 */
public class ServiceDetailActivity extends AppCompatActivity {

    /** Static so WorkAdapter can store the quantities it changes. */
    public static ArrayList<WorkModel> workModels;

    /**
     * From the Id extra; it is 0 when the extra is missing, and 0 is then sent as serviceId.
     */
    int id;
    /**
     * Null when their extras are missing; both are passed on unchanged to the toolbar, Picasso and
     * the cart line.
     */
    String title, icon;
    CoordinatorLayout coordinatorLayout;
    ProgressBar progressBar;
    ImageView imgIcon;
    RecyclerView rvWork;
    WorkAdapter wAdapter;
    Button btnAddCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        id = getIntent().getIntExtra("Id", 0);
        title = getIntent().getStringExtra("Title");
        icon = getIntent().getStringExtra("Icon");

        initItems();
        // initItems must run first, because getWorks adds to the workModels list created there.
        checkConnection();
    }

    private void initItems() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title);
            G.toolbarFont(toolbar);
        }
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar = findViewById(R.id.progressBar);
        imgIcon = findViewById(R.id.imgIcon);
        rvWork = findViewById(R.id.rvWork);
        btnAddCart = findViewById(R.id.btnAddCart);

        // Picasso's error image covers a failed download. The catch covers exceptions thrown while
        // the load is being set up, and then sets the logo as the background instead.
        try {
            Picasso.with(G.context)
                    .load(G.standardUrl(icon))
                    .error(R.mipmap.logo)
                    .into(imgIcon);
        } catch (Exception e) {
            imgIcon.setBackgroundResource(R.mipmap.logo);
        }

        // A new list each time the screen is created. The static field then points to it, so
        // WorkAdapter and addToCart work on the same quantities.
        workModels = new ArrayList<>();
        wAdapter = new WorkAdapter(this, workModels);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvWork.setLayoutManager(mLayoutManager);
        rvWork.setItemAnimator(new DefaultItemAnimator());
        rvWork.setAdapter(wAdapter);
        rvWork.setNestedScrollingEnabled(false);

        btnAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });
    }

    /**
     * Adds the service with its works as one cart line; nothing is added while no work has a
     * quantity. The four picture fields stay empty.
     */
    private void addToCart() {
        boolean chosen = false;
        // Example: quantities 0, 2, 0 make chosen true. All zeros show the toast and keep the
        // screen open.
        for (WorkModel workModel : workModels) {
            if (workModel.getQ() > 0)
                chosen = true;
        }
        if (!chosen) {
            G.vToast("لطفا تعداد حداقل یک خدمت را انتخاب کنید");
            return;
        }
        // The whole workModels list is passed, including works still at 0. Each tap that passes
        // the check adds another line, even for the same service.
        Order.cart.add(new CartModel(id, title, icon, workModels, "", "", "", ""));
        // Refreshes the cart badge, which needs MainActivity to have created its navigation bar.
        MainActivity.updateBasket();
        finish();
    }

    private void getWorks() {
        progressBar.setVisibility(View.VISIBLE);

        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/api/service-detail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                // Hidden before parsing, so a JSONException cannot leave the bar visible.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObjData = new JSONObject(response);
                    if (jObjData.getString("Result").equals("Ok")) {
                        JSONArray array = jObjData.getJSONArray("Response");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObjW = array.getJSONObject(i);
                            // Every work starts with quantity 0, the last argument. Price is read
                            // as an int, so a non-integer value throws and stops the loop.
                            workModels.add(new WorkModel(jObjW.getInt("Id"), jObjW.getString("Title"), jObjW.getInt("Price"), jObjW.getString("Unit"), 0));
                        }
                        // Called once after the loop. An entry with a missing key skips this call
                        // through the catch.
                        wAdapter.notifyDataSetChanged();
                    } else {
                        G.vToast(jObjData.getString("ErrorMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(coordinatorLayout, R.string.request_error, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, view -> checkConnection()).show();
            }
        }) {
            @Override
            public byte[] getBody() {
                JSONObject mainObj = new JSONObject();
                try {
                    // The only field sent; no headers from G.createHeader are added to this
                    // request.
                    mainObj.put("serviceId", id);
                    return mainObj.toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // A 20 s timeout with no retries, so a slow reply goes to the error snackbar after one
        // attempt.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strRequest, "Initialize Application");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * While offline, the snackbar's retry re-enters here, and a later success loads the works.
     */
    private void checkConnection() {
        if (ConnectivityReceiver.isConnected()) {
            getWorks();
        } else {
            Snackbar.make(coordinatorLayout, R.string.connection_error, Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkConnection();
                }
            }).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled as a back press and adds nothing to the cart.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
