/*
 * Fetches the user's messages and lists them in a single column. Each time the screen resumes,
 * initItems rebuilds the toolbar, the list and its adapter, and checkConnection runs again. The
 * messages are therefore loaded fresh rather than added to an older list. getMessages posts with
 * the headers from G.createHeader and fills msgModels from the Response array. A failure or the
 * offline case shows an indefinite snackbar whose retry calls checkConnection.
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
import com.dordelin.almas.adapters.MsgAdapter;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.MsgModel;
import com.dordelin.almas.services.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's messages fetched from the server.
 */
public class MsgActivity extends AppCompatActivity {

    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;
    RecyclerView recyclerView;
    MsgAdapter rAdapter;
    ArrayList<MsgModel> msgModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound in onResume, not here.
        setContentView(R.layout.activity_msgs);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from another screen replaces the list and requests
        // it again.
        super.onResume();
        initItems();
        checkConnection();
    }

    private void initItems() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("پیام ها");
            G.toolbarFont(toolbar);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        // A new list and adapter each time, so an earlier fetch's entries are not kept.
        msgModels = new ArrayList<>();
        rAdapter = new MsgAdapter(this, msgModels);
        // A grid with one span lays items out as a single vertical column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(rAdapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void getMessages() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.order-service.example/api/messages", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing Result key throws JSONException, which is only logged; the
                    // progress bar is already hidden by then.
                    String result = jObj.getString("Result");
                    if (result.equals("Ok")) {
                        JSONArray jArray = jObj.getJSONArray("Response");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObjMsg = jArray.getJSONObject(i);
                            // A message without a picture has Picture null, read here as "null",
                            // which MsgAdapter hides.
                            msgModels.add(new MsgModel(
                                    jObjMsg.getString("Title"),
                                    jObjMsg.getString("DateX"),
                                    jObjMsg.getString("Text"),
                                    jObjMsg.getString("Picture")
                            ));
                        }
                        // Called once after the loop. If any entry lacks a key, the JSONException
                        // skips this call.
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
                // Retry goes through checkConnection, so connectivity is tested again before the
                // next request.
                Snackbar.make(coordinatorLayout, R.string.request_error, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, view -> checkConnection()).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers from G.createHeader to Volley's defaults.
                return G.createHeader(super.getHeaders());
            }

        };

        // A 20 s timeout and no retries: one attempt, then the error snackbar.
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

    private void checkConnection() {
        // Checked once per call. While offline, nothing is fetched until the user taps retry.
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            getMessages();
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
        // The toolbar's up arrow is handled as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
