/*
 * Lets the user send a support request made of a subject and a message, or open a WhatsApp chat
 * instead. The submit button goes through checkConnection, which either shows a retry Snackbar or
 * calls validateForm. validateForm calls sendTicket only when both fields are non-empty.
 * sendTicket swaps the button for the progress bar, hides the keyboard and queues a JSON POST.
 * Both listeners restore the button, and a "Result" of "Ok" closes the screen. Every view field is
 * filled once in initItems, so all later methods rely on onCreate having run it first.
 */
package com.dordelin.almas.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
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

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends AppCompatActivity {
    /**
     * Bound in initItems and null until then; the click listeners and Volley callbacks read them
     * later.
     */
    CoordinatorLayout coordinatorLayout;
    EditText edtMsg, edtTitle;
    ProgressBar progressBar;
    Button btnSubmit, btnWhatsApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // Must follow setContentView, because initItems looks up views in that layout and
        // findViewById would return null before it is inflated.
        initItems();
    }

    private void initItems() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // When the action bar is null, the title, the up arrow and the toolbar font call are all
        // skipped together.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("درخواست پشتیبانی");
            G.toolbarFont(toolbar);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        edtMsg = findViewById(R.id.edtMsg);
        progressBar = findViewById(R.id.progressBar);
        edtTitle = findViewById(R.id.edtTitle);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnWhatsApp = findViewById(R.id.btnWhatsApp);

        btnSubmit.setOnClickListener(view -> checkConnection());
        btnWhatsApp.setOnClickListener(view -> {
            PackageManager pm = getPackageManager();
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            try {
                // Restricting the intent to the WhatsApp package means resolveActivity returns
                // null when that app is not installed, and the click then does nothing instead of
                // throwing; the catch covers anything else thrown while building or starting the
                // intent.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+980000000000&" + "text=" + ""));
                if (sendIntent.resolveActivity(pm) != null) {
                    startActivity(sendIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * While loading, the button is INVISIBLE rather than GONE, so it keeps its layout space and
     * the form around it does not shift; afterwards the progress bar is GONE and takes no space.
     */
    private void showProgress(final boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both fields are checked even when the first one fails, so an empty subject and an empty
     * message each produce their own message. TextUtils.isEmpty only tests for null or zero
     * length, so whitespace-only text counts as filled.
     */
    private void validateForm() {
        boolean cancel = false;
        String title = edtTitle.getText().toString();
        String msg = edtMsg.getText().toString();
        if (TextUtils.isEmpty(title)) {
            cancel = true;
            G.vToast("لطفا موضوع درخواست خود را وارد کنید!");
        }
        if (TextUtils.isEmpty(msg)) {
            cancel = true;
            G.vToast("لطفا پیام خود را وارد کنید!");
        }
        if (!cancel) {
            sendTicket(title, msg);
        }
    }

    private void sendTicket(final String title, final String msg) {
        showProgress(true);
        // Both null checks are needed: no view may hold focus, and the system-service lookup is
        // cast without a guarantee.
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Volley delivers both listeners on the main thread, so they can change views directly.
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/api/support", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                // Progress is reset before parsing, so the button comes back even when the reply
                // is not valid JSON.
                showProgress(false);
                try {
                    JSONObject jObjData = new JSONObject(response);
                    // Only an exact, case-sensitive "Ok" counts as success; any other value shows
                    // the server's ErrorMsg. A missing Result or ErrorMsg key throws
                    // JSONException, which is only logged.
                    if (jObjData.getString("Result").equals("Ok")) {
                        G.vToast("درخواست شما با موفقیت ثبت شد");
                        finish();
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
                showProgress(false);
                error.printStackTrace();
                G.vToast(getString(R.string.request_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from the superclass's header map and returns whatever G.createHeader
                // gives back for it as the request's headers.
                Map<String, String> params = super.getHeaders();
                return G.createHeader(params);
            }

            @Override
            public byte[] getBody() {
                JSONObject mainObj = new JSONObject();
                try {
                    mainObj.put("Title", title);
                    mainObj.put("description", msg);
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
        // A 20000 ms timeout with 0 retries: the POST is sent once, and the error listener runs if
        // no reply arrives in 20 seconds. With no retries, the backoff multiplier never applies.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strRequest, "Send Otp");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The Snackbar's action calls this method again, so the user can keep retrying until a
     * connection exists. LENGTH_INDEFINITE keeps the Snackbar visible until it is dismissed or
     * replaced.
     */
    private void checkConnection() {
        if (ConnectivityReceiver.isConnected()) {
            validateForm();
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
