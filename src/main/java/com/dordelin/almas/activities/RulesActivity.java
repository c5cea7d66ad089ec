/*
 * Shows the shop's rules page. On creation it sets up the toolbar and views, checks connectivity
 * and, if online, posts a request whose JSON reply carries an HTML fragment. That fragment gets an
 * inline stylesheet in front of it and is rendered in the WebView, while the progress bar stays
 * visible until the reply or an error arrives. When offline or when the request fails, an
 * indefinite Snackbar appears whose retry action calls checkConnection again, so the cycle can
 * repeat until a load succeeds.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dordelin.almas.R;
import com.dordelin.almas.app.G;
import com.dordelin.almas.services.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class RulesActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);

        initItems();

        // Must come after initItems, since both branches of checkConnection use views bound there:
        // the progress bar or the coordinator layout.
        checkConnection();
    }

    private void initItems(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("قوانین و مقررات");
            G.toolbarFont(toolbar);
        }
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
    }

    /**
     * Posts to the rules endpoint and fills the WebView from the reply; runs each time
     * checkConnection finds a connection, including after a retry tap.
     */
    private void getCms(){

        progressBar.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.shop-api.example/api/privacy/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                // Hidden before parsing, so it clears even when the reply is malformed and the
                // catch below is taken.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing Result key throws JSONException, which is only printed, leaving
                    // the WebView empty.
                    if (jObj.getString("Result").equals("Ok")) {
                        JSONObject jResponse = jObj.getJSONObject("Response");
                        // The style block loads the font from the app's assets and sets
                        // right-to-left, justified body text; the server's Text is appended after
                        // it, so those rules style that text.
                        String htmlData = "<head><style type='text/css'>"+
                                "@font-face {font-family: MyFont;src: url('file:///android_asset/fonts/iranmedium.ttf')}"+
                                "body {font-family: MyFont;font-size:13px;padding:10px;line-height:26px;text-align: justify;direction:rtl}"+
                                "ul{list-style:none;list-style-position:outside;padding:0}"+
                                "</style>" + jResponse.getString("Text");
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
                    }else
                        G.vToast(jObj.getString("Message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Indefinite, so it stays until the user taps retry, which goes through
                // checkConnection and tests connectivity again before posting.
                Snackbar.make(coordinatorLayout, R.string.request_error, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, view -> checkConnection()).show();
            }
        });

        // A 20-second timeout with zero retries: a slow or failed request goes straight to the
        // error listener instead of being resent.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        G.getInstance().addToRequestQueue(strReq, "Initialize Application");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void checkConnection(){
        if (ConnectivityReceiver.isConnected())
            getCms();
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
