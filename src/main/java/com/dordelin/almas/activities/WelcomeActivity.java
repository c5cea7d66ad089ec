/*
 * Shows the welcome screen, with a login button and a call button, in immersive full-screen mode.
 * onCreate binds the views and then checks connectivity; while the device is offline, a retry
 * snackbar stays on screen. The call button posts to a server, reads a phone number from the JSON
 * reply and opens the dialer with it. The login button replaces this screen with LoginActivity.
 * Each time the window regains focus, the system bars are hidden again.
 */
package com.dordelin.almas.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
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

public class WelcomeActivity extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    Button btnLogin, btnCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        initItems();
        // Runs after initItems because the snackbar needs coordinatorLayout to be bound first.
        checkConnection();
    }

    private void initItems() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        btnLogin = findViewById(R.id.btnLogin);
        btnCall = findViewById(R.id.btnCall);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(G.context, LoginActivity.class);
                ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(ii);
                // finish() drops this screen, so Back from LoginActivity does not return to it.
                finish();
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall();

            }
        });

    }

    private void makeCall(){

        // The dialog is dismissed first in both the success and error callbacks, so a reply that
        // fails to parse still leaves no spinner on screen.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("لطفا صبر کنید");
        progressDialog.show();

        String url = "https://www.shop-service.example/api/phoneorder/";
        // POST with no body parameters. The reply must be JSON with a Result field, plus
        // Response.phone when Result is "Ok" or ErrorMsg otherwise.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Api Result", response);
                        progressDialog.dismiss();
                        try {
                            JSONObject myObject = new JSONObject(response);

                            // A missing Result, Response, phone or ErrorMsg field throws
                            // JSONException, which is only printed, so the user sees no message.
                            if (myObject.getString("Result").equals("Ok")) {
                                JSONObject post = myObject.getJSONObject("Response");
                                String phone = post.getString("phone");
                                // ACTION_DIAL only fills the dialer with the number; the user
                                // still places the call, so no call permission is needed.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + phone));
                                startActivity(intent);
                            } else {
                                G.vToast(myObject.getString("ErrorMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                G.vToast(getString(R.string.request_error));
            }
        });
        // 20000 ms timeout and 0 retries: a slow server fails once after 20 seconds and shows the
        // request_error toast rather than repeating the POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued through the shared G instance under the tag "Initialize Application".
        G.getInstance().addToRequestQueue(stringRequest, "Initialize Application");
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are cleared when the user swipes the bars back in, so they are set
        // again whenever the window gains focus.
        if (hasFocus) {
            hideSystemUI();
        }

    }

    /**
     * The LAYOUT_* flags place content behind the bars so it does not shift when they hide.
     * HIDE_NAVIGATION and FULLSCREEN hide the bars, and IMMERSIVE keeps them hidden during touches
     * until an edge swipe.
     */
    private void hideSystemUI() {
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void checkConnection() {
        // When connected, nothing is shown. When offline, an indefinite snackbar stays until its
        // action is tapped.
        if (!ConnectivityReceiver.isConnected()) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, R.string.connection_error, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.try_again, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the action dismisses the snackbar and checks again. If the
                            // device is still offline, a new snackbar appears, so the prompt
                            // repeats until a connection is found.
                            checkConnection();
                        }
                    });

            snackbar.show();
        }
    }

}
