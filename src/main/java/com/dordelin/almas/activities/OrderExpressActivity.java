/*
 * Lists the user's express orders fetched from the server. On every resume it rebinds the toolbar
 * and the list with a fresh adapter. Through checkConnection it then fetches the list if the
 * device is connected, or shows a snackbar whose retry action checks again. getExpressOrders posts
 * with headers only and turns each element of the Response array into an ExpressModel row.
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
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dordelin.almas.R;
import com.dordelin.almas.adapters.ExpressAdapter;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.ExpressModel;
import com.dordelin.almas.services.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderExpressActivity extends AppCompatActivity {

    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;
    RecyclerView recyclerView;
    ExpressAdapter rAdapter;
    /**
     * Rows shown by rAdapter; each resume replaces them with a new empty list, which the reply
     * then refills.
     */
    ArrayList<ExpressModel> expressModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; views are bound in onResume so that each return to this
        // screen reloads the list.
        setContentView(R.layout.activity_msgs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initItems runs before checkConnection because the request callbacks use progressBar,
        // coordinatorLayout and the new adapter it creates.
        initItems();
        checkConnection();
    }

    /**
     * Rebinds the views and creates a new empty list and adapter each time it runs, so rows from
     * an earlier visit are gone until the reply refills the list.
     */
    private void initItems() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("سفارشات اکسپرس من");
            G.toolbarFont(toolbar);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        expressModels = new ArrayList<>();
        rAdapter = new ExpressAdapter(this, expressModels);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(rAdapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Shows progress, then posts with a 20-second timeout and no retries. The progress bar is
     * hidden as soon as any reply or error arrives, before the reply is parsed.
     */
    private void getExpressOrders() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.order-service.example/api/order-experss-list", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String result = jObj.getString("Result");
                    if (result.equals("Ok")) {
                        JSONArray jArray = jObj.getJSONArray("Response");
                        // Cleared first, so a reply to an earlier resume does not add the rows twice.
                        expressModels.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObjOrder = jArray.getJSONObject(i);
                            // Each order maps field by field. getInt and getString throw on a
                            // missing field, which ends the loop in the catch before the adapter
                            // is notified.
                            expressModels.add(new ExpressModel(
                                    jObjOrder.getInt("Id"),
                                    jObjOrder.getString("Code"),
                                    jObjOrder.getString("DateX"),
                                    jObjOrder.getString("ReceiptDate"),
                                    jObjOrder.getString("DeliveryDate"),
                                    jObjOrder.getString("ReceiptTime"),
                                    jObjOrder.getString("DeliveryTime"),
                                    jObjOrder.getInt("StatusId"),
                                    jObjOrder.getString("Voice")
                            ));
                        }
                        rAdapter.notifyDataSetChanged();
                    } else {
                        G.vToast(jObj.getString("ErrorMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The indefinite snackbar stays until the user acts on it. Its retry goes through
                // checkConnection, so connectivity is tested again before the request is resent.
                Snackbar.make(coordinatorLayout, R.string.request_error, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, view -> checkConnection()).show();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from G.createHeader applied to the base headers; getBody is not
                // overridden, so the POST carries no body.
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

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Gates the fetch on ConnectivityReceiver.isConnected. When offline it shows an indefinite
     * snackbar whose action calls this method again, so the user can retry until a connection is
     * found.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            getExpressOrders();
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
        // The toolbar's up arrow, enabled in initItems, acts like the Back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
