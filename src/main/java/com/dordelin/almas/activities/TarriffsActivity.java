/*
 * Shows a tariffs page whose HTML comes from the server, rendered in a WebView with a font bundled
 * in the app and right-to-left styling. onCreate binds the views and then calls checkConnection.
 * When offline, checkConnection shows a retry Snackbar; otherwise it calls getCms, which posts the
 * request. On an "Ok" result, the server's Response.Text is appended after an inline style block
 * and loaded; any other result shows ErrorMsg. A failed request shows a Snackbar whose action
 * starts again from checkConnection, so the connectivity test repeats before each new attempt.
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

public class TarriffsActivity extends AppCompatActivity {
    WebView webView;
    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_about layout, so initItems depends on it containing the toolbar,
        // coordinatorLayout, progressBar and webView ids.
        setContentView(R.layout.activity_about);
        initItems();
        // Runs after initItems, because both of its branches use coordinatorLayout or progressBar.
        checkConnection();
    }

    private void initItems() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("تعرفه خدمات نمونه");
            G.toolbarFont(toolbar);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
    }

    private void getCms() {
        progressBar.setVisibility(View.VISIBLE);
        // A POST with no body, no header override and no content-type override, unlike the other
        // requests in this package.
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/api/traiff/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObjData = new JSONObject(response);
                    if (jObjData.getString("Result").equals("Ok")) {
                        String htmlFineNumber = "<head><style type='text/css'>" +
                                "@font-face {" +
                                "font-family: MyFont;" +
                                "src: url('file:///android_asset/fonts/iranmedium.ttf')" +
                                "}" +
                                "body {" +
                                "font-family: MyFont;" +
                                "font-size:13px;" +
                                "padding:10px;" +
                                "line-height:26px;" +
                                "text-align: justify;" +
                                "direction:rtl" +
                                "}" +
                                "ul{list-style:none;list-style-position:outside;padding:0} img{width:100%;height:auto;margin-bottom:10px}" +
                                "</style>" +
                                "" +
                                jObjData.getJSONObject("Response").getString("Text");
                        webView.getSettings().setJavaScriptEnabled(true);
                        // The data is declared as UTF-8 text/html, so non-ASCII characters in the
                        // server text are decoded as sent.
                        webView.loadDataWithBaseURL("", htmlFineNumber, "text/html", "UTF-8", "");
                    } else {
                        G.vToast(jObjData.getString("ErrorMsg"));
                    }
                } catch (JSONException e) {
                    // When Result, Response or Text is missing, the exception is only logged and
                    // the WebView stays empty, though the progress bar is already hidden.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // LENGTH_INDEFINITE keeps the error visible until the user acts; the action goes
                // through checkConnection rather than getCms.
                Snackbar.make(coordinatorLayout, R.string.request_error, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, view -> checkConnection()).show();
            }
        });
        // A single attempt with a 20000 ms timeout; zero retries means the backoff multiplier is
        // never used.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strRequest, "Initialize Application");
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapped here so ViewPump is in place before setContentView inflates the layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Either starts the request or shows a Snackbar whose action re-enters this method, so retries
     * repeat until a connection is reported.
     */
    private void checkConnection() {
        if (ConnectivityReceiver.isConnected()) {
            getCms();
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
        // The up arrow arrives as android.R.id.home and is handled as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
