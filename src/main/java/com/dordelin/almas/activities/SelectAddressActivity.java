/*
 * Lets the user pick a delivery address before submitting the cart. Each resume rebuilds the views
 * and an empty list, then, if online, posts an authenticated request for the user's saved
 * addresses and fills the list from the JSON reply. The add button opens AddressActivity, and
 * since coming back here triggers onResume, a newly saved address is fetched along with the
 * others. The next button moves on to SubmitCartActivity only once Order.address holds something
 * other than -1. A static field holds the most recently created instance.
 */
package com.dordelin.almas.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.dordelin.almas.adapters.SelectAddressAdapter;
import com.dordelin.almas.app.G;
import com.dordelin.almas.app.Order;
import com.dordelin.almas.models.AddressModel;
import com.dordelin.almas.services.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the latest instance; nothing in this class clears it.
     */
    public static SelectAddressActivity selectAddressActivity;

    RecyclerView recyclerView;
    SelectAddressAdapter rAdapter;
    ArrayList<AddressModel> addressModels;

    Button btnAddAddress, btnNext;
    CoordinatorLayout coordinatorLayout;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        selectAddressActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bound here rather than in onCreate, so each resume gets a new empty list and adapter
        // before the reload below fills them.
        initItems();

        checkConnection();
    }

    private void initItems(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("انتخاب آدرس");
            G.toolbarFont(toolbar);
        }

        btnAddAddress = findViewById(R.id.btnAddAddress);
        btnNext = findViewById(R.id.btnNext);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);

        // Only the add button is given the bold font here.
        btnAddAddress.setTypeface(G.IranBold);

        addressModels = new ArrayList<>();
        rAdapter = new SelectAddressAdapter(this, addressModels);

        RecyclerView.LayoutManager mng = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mng);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(rAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        btnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 is passed to AddressActivity as an extra; the intent is built on
                // G.context and carries FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(G.context, AddressActivity.class);
                intent.putExtra("Type",1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 is the value treated as no address chosen; any other value lets the user
                // continue.
                if (Order.address == -1)
                    G.vToast("آدرس خود را انتخاب کنید");
                else {
                    Intent intent = new Intent(G.context, SubmitCartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Posts to the address endpoint with headers from G.createHeader and replaces the list with
     * the reply's Response array; on a network error it shows a retry Snackbar.
     */
    private void getAddresses(){

        progressBar.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.shop-api.example/api/address", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Unlike the rules page, a failed result's message is read from ErrorMsg; if
                    // that key is missing, the JSONException is only printed.
                    if (jObj.getString("Result").equals("Ok")) {

                        JSONArray jResponse = jObj.getJSONArray("Response");
                        // Cleared first, so a reply to an earlier resume does not add the rows twice.
                        addressModels.clear();
                        for (int i =0; i < jResponse.length(); i++){
                            JSONObject jAddress = jResponse.getJSONObject(i);
                            // Map coordinates arrive as strings and are parsed to doubles, e.g.
                            // "35.7" becomes 35.7; an empty or null one reads as 0, as a new address
                            // sends it.
                            addressModels.add(new AddressModel(jAddress.getInt("Id"), jAddress.getString("Title"), jAddress.getString("Address"), jAddress.getString("Phone"), jAddress.optDouble("GoogleMapX", 0), jAddress.optDouble("GoogleMapY", 0)));
                        }
                        // One notify after the whole array is read redraws every row at once.
                        rAdapter.notifyDataSetChanged();
                    }else
                        G.vToast(jObj.getString("ErrorMsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Indefinite retry Snackbar; its action goes through checkConnection, which tests
                // connectivity again before fetching.
                progressBar.setVisibility(View.GONE);
                Snackbar.make(coordinatorLayout, R.string.request_error, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, view -> checkConnection()).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default headers are passed to G.createHeader, and whatever map it
                // returns is sent with the request.
                return G.createHeader(super.getHeaders());
            }
        };

        // A 20-second timeout and no retries, so a timed-out request reaches the error listener
        // after a single attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Added to the shared queue under the same tag string the rules page uses.
        G.getInstance().addToRequestQueue(strReq, "Initialize Application");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void checkConnection(){
        if (ConnectivityReceiver.isConnected())
            getAddresses();
        else {
            Snackbar.make(coordinatorLayout, R.string.connection_error, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.try_again, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();
                        }
                    }).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, and it acts like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
