/*
 * Loads an about page from the server and shows it in two parts: an HTML text in a WebView and a
 * horizontal row of social links. onCreate binds the views through initItems, then checkConnection
 * either requests at once or shows a snackbar whose retry action calls checkConnection again.
 * getAbout posts through the shared queue in G. Its success callback fills the WebView, adds
 * entries to socialModels (the list the adapter was built on) and notifies the adapter. A network
 * failure and the offline case both end in an indefinite snackbar that loops back to
 * checkConnection.
 */
package com.dordelin.almas.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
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
import com.dordelin.almas.adapters.SocialAdapter;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.SocialModel;
import com.dordelin.almas.services.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The about text from the server, shown as HTML, with links to the social pages below it.
 */
public class AboutActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;
    RecyclerView rvSocial;
    SocialAdapter sAdapter;
    /**
     * Owned by sAdapter from initItems onward; getAbout adds to this same list object rather than
     * replacing it, so new entries appear only after notifyDataSetChanged.
     */
    ArrayList<SocialModel> socialModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Views must be bound before checkConnection, because its offline branch and both request
        // callbacks use coordinatorLayout and progressBar.
        initItems();
        checkConnection();
    }

    private void initItems() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title and the back arrow are set only when the toolbar has become the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("درباره ما");
            G.toolbarFont(toolbar);
        }
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        rvSocial = findViewById(R.id.rvSocial);

        socialModels = new ArrayList<>();
        sAdapter = new SocialAdapter(this, socialModels);
        rvSocial.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvSocial.setItemAnimator(new DefaultItemAnimator());
        rvSocial.setAdapter(sAdapter);
        rvSocial.setNestedScrollingEnabled(false);
    }

    private void getAbout() {
        // The bar is hidden again in both the success and the error callback, so it never stays on
        // after a reply.
        progressBar.setVisibility(View.VISIBLE);
        // A POST with no body; no getBody or getHeaders override is made for this request.
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/api/about", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObjData = new JSONObject(response);
                    // Any Result other than Ok carries its text in ErrorMsg, which is shown as a
                    // toast. A missing key throws JSONException, which is only logged.
                    if (jObjData.getString("Result").equals("Ok")) {
                        JSONObject jObjResponse = jObjData.getJSONObject("Response");
                        // The server's Text is appended after a style head that loads a font from
                        // the app assets and sets right-to-left, justified body text.
                        String html = "<head><style type='text/css'>" +
                                "@font-face {font-family: MyFont;src: url('file:///android_asset/fonts/iranmedium.ttf')}" +
                                "body {font-family: MyFont;font-size:13px;padding:10px;line-height:26px;text-align: justify;direction:rtl}" +
                                "</style>" + jObjResponse.getString("Text");
                        webView.getSettings().setJavaScriptEnabled(true);
                        // The base URL and history URL are empty. The font in the style is
                        // referenced by an absolute file URL, so it does not depend on the base.
                        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

                        // Each entry needs Picture and Url. If one lacks a key, the loop stops
                        // with the earlier entries already in the list, and the adapter is not
                        // notified.
                        JSONArray array = jObjResponse.getJSONArray("Socials");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObjS = array.getJSONObject(i);
                            socialModels.add(new SocialModel(jObjS.getString("Picture"), jObjS.getString("Url")));
                        }
                        sAdapter.notifyDataSetChanged();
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
                // The snackbar stays until the user acts; retry goes back through checkConnection,
                // so connectivity is checked again before the new request.
                Snackbar.make(coordinatorLayout, R.string.request_error, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, view -> checkConnection()).show();
            }
        });
        // A 20 s timeout and zero retries. The backoff multiplier therefore has no effect, and a
        // single failure goes straight to the error callback.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strRequest, "Initialize Application");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, as the other screens here do, so the library can
        // act on view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void checkConnection() {
        // Connectivity is checked once per call. While offline, nothing is requested until the
        // user taps retry.
        if (ConnectivityReceiver.isConnected()) {
            getAbout();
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
        // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
