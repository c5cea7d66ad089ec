/*
 * Shows the user's orders one status at a time. initItems builds a horizontal strip of five fixed
 * statuses and an orders list, then checkConnection fetches all orders once and keeps the raw
 * array in the static respons. filter rebuilds the visible list from respons, keeping only orders
 * whose StatusId equals the static activeStatus. Setting activeStatus and calling filter therefore
 * shows another status without a new request. The static fields belong to the class, so every
 * instance of the activity shares them and they keep their values until reassigned.
 */
package com.dordelin.almas.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dordelin.almas.R;
import com.dordelin.almas.adapters.OrderAdapter;
import com.dordelin.almas.adapters.StatusAdapter;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.OrderModel;
import com.dordelin.almas.models.StatusModel;
import com.dordelin.almas.services.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersActivity extends AppCompatActivity {

    RecyclerView rvStatus, rvOrders;
    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;
    StatusAdapter statusAdapter;
    ArrayList<StatusModel> statusModels;

    /**
     * Raw Response array from the last Ok reply of getOrders. If filter runs while it is still
     * null, the NullPointerException is absorbed by filter's catch and the list stays empty.
     */
    public static JSONArray respons;
    /**
     * Static so that filter can reach the list. Each run of initItems replaces it with a new list
     * and replaces orderAdapter with a new adapter over that list.
     */
    public static ArrayList<OrderModel> orderModels;
    public static OrderAdapter orderAdapter;
    /**
     * The StatusId that filter keeps. It starts at 1, the first status in the strip, and the shown
     * code never resets it when a new instance is created.
     */
    public static int activeStatus = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        initItems();
        // initItems must run first, because the reply's call to filter uses the orderModels and
        // orderAdapter created there.
        checkConnection();
    }

    private void initItems() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("سفارشات من");
            G.toolbarFont(toolbar);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        rvStatus = findViewById(R.id.rvStatus);
        progressBar = findViewById(R.id.progressBar);
        statusModels = new ArrayList<>();
        statusAdapter = new StatusAdapter(this, statusModels);
        // Horizontal, so the statuses form a single scrolling row above the orders.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvStatus.setLayoutManager(mLayoutManager);
        rvStatus.setItemAnimator(new DefaultItemAnimator());
        rvStatus.setAdapter(statusAdapter);
        rvStatus.setNestedScrollingEnabled(false);

        rvOrders = findViewById(R.id.rvOrders);
        orderModels = new ArrayList<>();
        orderAdapter = new OrderAdapter(this, orderModels);
        GridLayoutManager nLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        rvOrders.setLayoutManager(nLayoutManager);
        rvOrders.setItemAnimator(new DefaultItemAnimator());
        rvOrders.setAdapter(orderAdapter);
        rvOrders.setNestedScrollingEnabled(false);
        // Five fixed statuses with ids 1 to 5. filter compares these ids directly with each
        // order's StatusId, so they must match the server's values.
        statusModels.add(new StatusModel(
                1,
                "در انتظار تایید"
        ));
        statusModels.add(new StatusModel(
                2,
                "تایید شده"
        ));
        statusModels.add(new StatusModel(
                3,
                "آماده سازی"
        ));
        statusModels.add(new StatusModel(
                4,
                "در حال ارسال"
        ));
        statusModels.add(new StatusModel(
                5,
                "تحویل داده شده"
        ));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Gates the fetch on ConnectivityReceiver.isConnected. When offline it shows an indefinite
     * snackbar whose action calls this method again.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            getOrders();
        } else {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, R.string.connection_error, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.try_again, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();
                        }
                    });
            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts with headers only, no body, a 20-second timeout and no retries. The progress bar is
     * hidden on any reply or error but is not shown here, so the error snackbar's retry shows it
     * before calling checkConnection.
     */
    private void getOrders() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.order-service.example/api/orderlist", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String result = jObj.getString("Result");
                    if (result.equals("Ok")) {
                        // The whole array is kept, not just the matching orders, so switching
                        // status later needs no new request.
                        respons = jObj.getJSONArray("Response");
                        filter();
                    } else {
                        G.vToast(jObj.getString("ErrorMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply, or one missing Result, Response or ErrorMsg, ends here
                    // with the generic request error instead of a list.
                    G.vToast(getString(R.string.request_error));
                }
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(coordinatorLayout, R.string.request_error, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, view -> {
                            progressBar.setVisibility(View.VISIBLE);
                            checkConnection();
                        }).show();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return G.createHeader(super.getHeaders());
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strReq, "Initialize Application");
    }

    /**
     * Clears orderModels and re-adds the orders in respons whose StatusId equals activeStatus, in
     * the server's order. For example, orders with StatusId 1, 3 and 1 and activeStatus 1 give two
     * rows. An order missing Id or StatusId throws, which stops the loop in the catch and keeps
     * only the rows added before it. initItems must have run, since orderModels and orderAdapter
     * are used outside the try.
     */
    public static void filter() {
        orderModels.clear();
        try {
            for (int i = 0; i < respons.length(); i++) {
                JSONObject jObjOrder = respons.getJSONObject(i);
                if (jObjOrder.getInt("StatusId") == activeStatus) {
                    // Besides the extracted fields, each model carries the whole order object as
                    // JSON text. A missing text field, such as the delivery date of an order not
                    // yet delivered, reads as empty.
                    orderModels.add(new OrderModel(
                            jObjOrder.getInt("Id"),
                            jObjOrder.optString("Code"),
                            jObjOrder.optString("DateX"),
                            jObjOrder.optString("ReceiptDate"),
                            jObjOrder.optString("DeliveryDate"),
                            jObjOrder.optString("FinalPrice"),
                            jObjOrder.toString()
                    ));
                }
            }
            G.vLog(orderModels.size() + "");
        } catch (Exception e) {
            G.vLog(e.toString());
        }
        // Told even when an entry fails to parse, so the list never holds entries the adapter has
        // not been told about.
        orderAdapter.notifyDataSetChanged();
    }
}
