/*
 * Shows a three-field address form that either creates a new address or edits the static
 * addressModel, chosen by the Type extra. onCreate reads the type before initItems, which uses it
 * for the title and to prefill the fields. A tap on submit runs checkConnection, then
 * validateForm, then sendAddress. sendAddress posts a JSON body to an add or an edit URL, picked
 * by the same type. On an Ok result the screen finishes; otherwise the server's message or a
 * generic request error is toasted and the form stays open.
 */
package com.dordelin.almas.activities;

import android.content.Context;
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
import com.dordelin.almas.models.AddressModel;
import com.dordelin.almas.services.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an address (extra "Type" 1) or edits addressModel (extra "Type" 2).
 */
public class AddressActivity extends AppCompatActivity {

    /** The address to edit, set by SelectAddressAdapter before this screen opens. */
    public static AddressModel addressModel;

    /**
     * 1 adds and 2 edits. Every branch tests only for 2, so any other value behaves as add.
     */
    int type;
    CoordinatorLayout coordinatorLayout;
    EditText edtTitle, edtAddress, edtPhone;
    ProgressBar progressBar;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // Defaults to 1, so an intent without the extra opens the add form. It must be read before
        // initItems, which uses it.
        type = getIntent().getIntExtra("Type", 1);

        initItems();
    }

    private void initItems() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(type == 2 ? "ویرایش آدرس" : "افزودن آدرس");
            G.toolbarFont(toolbar);
        }
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        edtTitle = findViewById(R.id.edtTitle);
        edtAddress = findViewById(R.id.edtAddress);
        edtPhone = findViewById(R.id.edtPhone);
        progressBar = findViewById(R.id.progressBar);
        btnSubmit = findViewById(R.id.btnSubmit);

        // Edit mode reads addressModel here and again in getBody, so addressModel must be set
        // before this screen starts with Type 2.
        if (type == 2) {
            edtTitle.setText(addressModel.getTitle());
            edtAddress.setText(addressModel.getAddress());
            edtPhone.setText(addressModel.getPhone());
        }

        // Each tap re-checks connectivity before validating. During a request the button is hidden
        // by showProgress, which blocks further taps.
        btnSubmit.setOnClickListener(view -> checkConnection());
    }

    /**
     * Swaps the button for the progress bar while a request runs. INVISIBLE keeps the button's
     * space, so the layout does not shift.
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
     * All three checks run, so with every field empty three toasts are queued; the request goes
     * out only when none is empty. Whitespace-only input passes, since TextUtils.isEmpty checks
     * only for null or zero length.
     */
    private void validateForm() {
        boolean cancel = false;
        String title = edtTitle.getText().toString();
        String address = edtAddress.getText().toString();
        String phone = edtPhone.getText().toString();

        if (TextUtils.isEmpty(title)) {
            cancel = true;
            G.vToast("لطفا عنوان آدرس را وارد کنید!");
        }
        if (TextUtils.isEmpty(address)) {
            cancel = true;
            G.vToast("لطفا آدرس را وارد کنید!");
        }
        if (TextUtils.isEmpty(phone)) {
            cancel = true;
            G.vToast("لطفا شماره تماس را وارد کنید!");
        }

        if (!cancel) {
            sendAddress(title, address, phone);
        }
    }

    /**
     * Posts the address to add or edit. An edit keeps the address's map coordinates; a new
     * address has none, since the app picks no place on a map.
     */
    private void sendAddress(final String title, final String address, final String phone) {
        showProgress(true);
        // The keyboard is hidden only when some view holds focus, because getCurrentFocus returns
        // null otherwise.
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // The same type value picks the endpoint here and the body fields in getBody, so the two
        // always agree.
        String url = type == 2 ? "https://www.service-host.example/api/address/edit" : "https://www.service-host.example/api/address/add";
        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                showProgress(false);
                try {
                    JSONObject jObjData = new JSONObject(response);
                    if (jObjData.getString("Result").equals("Ok")) {
                        // Success only closes the form; no result is set for the opening screen.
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
                // Adds the app's headers from G.createHeader on top of Volley's default headers.
                return G.createHeader(super.getHeaders());
            }

            // Built when Volley sends the request, from the values captured at submit time. In
            // edit mode it also reads the current addressModel.
            @Override
            public byte[] getBody() {
                JSONObject mainObj = new JSONObject();
                try {
                    if (type == 2) {
                        mainObj.put("Id", addressModel.getId());
                        // Coordinates are sent as strings. For a new address both are the string
                        // "0".
                        mainObj.put("GoogleMapX", String.valueOf(addressModel.getX()));
                        mainObj.put("GoogleMapY", String.valueOf(addressModel.getY()));
                    } else {
                        mainObj.put("GoogleMapX", "0");
                        mainObj.put("GoogleMapY", "0");
                    }
                    mainObj.put("Title", title);
                    mainObj.put("Address", address);
                    mainObj.put("Phone", phone);
                    // Encoded as UTF-8 so non-ASCII field text is sent intact; the content type
                    // below names no charset.
                    return mainObj.toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when building the JSON fails, and then no body bytes are supplied.
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // A 20 s timeout with no retries, so a slow reply is reported through the error callback
        // after one attempt.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strRequest, "Address");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * While offline, the snackbar's retry re-enters here; once connected, it validates and sends
     * the form exactly as a tap on submit would.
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
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
