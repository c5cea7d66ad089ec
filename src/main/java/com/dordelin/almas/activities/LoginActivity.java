/*
 * Takes a phone number and posts it as JSON. On an Ok result, the returned token is saved in the
 * app's private preferences under G.TOKEN, then MainActivity opens and this screen closes. The
 * button runs checkConnection, which either goes on to validateForm or shows a retry snackbar;
 * validateForm rejects only an empty field, then calls login. This request adds no headers from
 * G.createHeader, unlike the requests that other screens send.
 */
package com.dordelin.almas.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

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

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with a phone number. The token from the server is kept for G.createHeader, then the main
 * screen opens.
 */
public class LoginActivity extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    EditText edtPhone;
    Button btnLogin;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initItems();
    }

    private void initItems() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        edtPhone = findViewById(R.id.edtPhone);
        btnLogin = findViewById(R.id.btnLogin);
        progressBar = findViewById(R.id.progressBar);

        btnLogin.setOnClickListener(view -> checkConnection());
    }

    /**
     * Hides the button while the request runs, so it cannot be tapped again; INVISIBLE keeps its
     * place in the layout.
     */
    private void showProgress(final boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * There is no format check: any non-empty text, spaces included, is sent as the phone number.
     */
    private void validateForm() {
        String phone = edtPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            G.vToast("لطفا شماره موبایل خود را وارد کنید!");
        } else {
            login(phone);
        }
    }

    private void login(final String phone) {
        showProgress(true);

        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/api/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                showProgress(false);
                try {
                    JSONObject jObjData = new JSONObject(response);
                    if (jObjData.getString("Result").equals("Ok")) {
                        // The token sits inside the Response object, and a missing key throws
                        // JSONException, which is only logged.
                        String token = jObjData.getJSONObject("Response").getString("Token");
                        // apply() writes to disk in the background, but the in-memory preferences
                        // change at once, so the screens opened next can read the token.
                        getSharedPreferences(G.PREFS, MODE_PRIVATE).edit().putString(G.TOKEN, token).apply();
                        Intent intent = new Intent(G.context, MainActivity.class);
                        // The flag is added and the main screen is started; finish() then removes
                        // the login screen, so back does not return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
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
                // Restores the button before the toast, so the user can try again at once.
                showProgress(false);
                error.printStackTrace();
                G.vToast(getString(R.string.request_error));
            }
        }) {
            @Override
            public byte[] getBody() {
                JSONObject mainObj = new JSONObject();
                try {
                    // The key is lowercase "phone", while the address form sends "Phone".
                    mainObj.put("phone", phone);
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

        // A 20 s timeout with no retries; a timeout reaches the error callback after one attempt.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strRequest, "Login");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * While offline, the snackbar's retry re-enters here, and a later success validates and logs
     * in as a tap would.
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
}
