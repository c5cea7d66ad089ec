/*
 * Shows the wallet balance and transaction history, and lets the user start a credit top-up that
 * continues through an ACTION_VIEW link. onCreate binds the views, requests the transactions at
 * once, and then runs checkConnection. In this file, checkConnection only warns when offline and
 * never starts a request. The add-credit panel opens from btnAddCredit and closes through btnClose
 * or after a successful charge. Preset buttons copy their tag into the amount field. Submit parses
 * the amount, divides it by 10 and passes it to addCredit, whose "Ok" reply carries a URL to open.
 */
package com.dordelin.almas.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.dordelin.almas.adapters.TransactionAdapter;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.TransactionModel;
import com.dordelin.almas.services.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity {
    CoordinatorLayout coordinatorLayout;
    Button btnSubmit, btnAddCredit, btnPrice1, btnPrice2, btnPrice3;
    RecyclerView recyclerView;
    TransactionAdapter rAdapter;
    ArrayList<TransactionModel> transactionModels;
    EditText edtPrice;
    /**
     * progressBar covers the transaction load, while progressBar3 takes the place of btnSubmit
     * during a charge request.
     */
    ProgressBar progressBar, progressBar3;
    ImageButton btnClose;
    View viewAddCredit;
    TextView txtCreditTitle, txtCreditValue;
    public static String selectedBank = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initItems();
        // Queued before checkConnection runs, so the request is sent even when offline; a failure
        // then reaches the error listener and its retry Snackbar.
        getTransactions();
        checkConnection();
    }

    private void initItems() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("کیف پول");
            G.toolbarFont(toolbar);
        }

        btnClose = findViewById(R.id.btnClose);

        btnPrice1 = findViewById(R.id.btnPrice1);
        btnPrice2 = findViewById(R.id.btnPrice2);
        btnPrice3 = findViewById(R.id.btnPrice3);
        edtPrice = findViewById(R.id.edtPrice);
        btnSubmit = findViewById(R.id.btnSubmit);
        progressBar3 = findViewById(R.id.progressBar3);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        viewAddCredit = findViewById(R.id.viewAddCredit);
        txtCreditValue = findViewById(R.id.txtCreditValue);
        txtCreditTitle = findViewById(R.id.txtCreditTitle);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        btnAddCredit = findViewById(R.id.btnAddCredit);
        txtCreditValue.setTypeface(G.IranBold);

        transactionModels = new ArrayList<>();
        // The adapter gets transactionModels; getTransactions later appends to this same field and
        // then calls notifyDataSetChanged.
        rAdapter = new TransactionAdapter(getApplicationContext(), transactionModels);
        // A span count of 1 lays the rows out as a single column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(rAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        btnAddCredit.setOnClickListener(view -> viewAddCredit.setVisibility(View.VISIBLE));
        View.OnClickListener viewsOnCLick = v -> {
            // Each preset button's tag holds its amount; a button with no tag would make getTag()
            // return null and throw here, so every view given this listener needs a tag.
            String price = v.getTag().toString();
            edtPrice.setText(price);
        };
        btnPrice1.setOnClickListener(viewsOnCLick);
        btnPrice2.setOnClickListener(viewsOnCLick);
        btnPrice3.setOnClickListener(viewsOnCLick);
        btnClose.setOnClickListener(view -> viewAddCredit.setVisibility(View.GONE));

        btnSubmit.setOnClickListener(view -> {
            // Only an empty field is caught here. Whitespace falls through to parseInt and ends in
            // the invalid-amount toast, while a leading minus parses, so "-50" becomes -5.
            if (edtPrice.getText().toString().isEmpty()) {
                G.vToast("لطفا مبلغ را وارد کنید");
            } else {
                // Integer division by 10 is applied before sending, so 125 becomes 12 and 9
                // becomes 0. Non-digit input or a value above Integer.MAX_VALUE only toasts.
                try {
                    int price = Integer.parseInt(edtPrice.getText().toString()) / 10;
                    addCredit(price);
                } catch (NumberFormatException e) {
                    G.vToast("مبلغ وارد شده معتبر نیست");
                }
            }
        });
    }

    /**
     * Unlike a hidden-but-placed button, GONE lets the panel's layout reflow while progressBar3 is
     * shown.
     */
    private void showProgress(final boolean show) {
        if (show) {
            progressBar3.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.GONE);
        } else {
            progressBar3.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call appends without clearing the list, so a second call would duplicate rows. Here it
     * runs from onCreate, and again only from the retry after a failed request, while the list is
     * still empty.
     */
    private void getTransactions() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/api/wallet/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                progressBar.setVisibility(View.GONE);
                try {
                    // The balance and the rows come from the same reply, so a non-"Ok" result
                    // leaves both the list and the balance text untouched.
                    JSONObject jObjData = new JSONObject(response);
                    if (jObjData.getString("Result").equals("Ok")) {
                        JSONObject jObjResponse = jObjData.getJSONObject("Response");

                        JSONArray array = jObjResponse.getJSONArray("Transactions");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObjT = array.getJSONObject(i);
                            // Rows are added in server order. getInt also accepts numeric strings
                            // but throws on non-numeric values, which ends parsing with rows added
                            // so far still in the list.
                            transactionModels.add(new TransactionModel(jObjT.getInt("Price"), jObjT.getString("Type"), jObjT.getString("DateX")));
                        }

                        // A zero balance is shown as the literal "0"; every other value, negatives
                        // included, goes through G.priceFormat.
                        if (jObjResponse.getInt("Stock")==0){
                            txtCreditValue.setText("0");
                        }else {
                            txtCreditValue.setText(G.priceFormat(jObjResponse.getInt("Stock")));
                        }

                        // A single notification after the whole batch, rather than one per row.
                        rAdapter.notifyDataSetChanged();
                    } else {
                        // Failures on this screen read the user_message key, not the ErrorMsg key
                        // used by the other screens.
                        G.vToast(jObjData.getString("user_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(coordinatorLayout, R.string.request_error, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, view -> getTransactions()).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return G.createHeader(params);
            }

            // No getBody override, so the POST carries no body; only the headers and content type
            // are customized.
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strRequest, "Initialize Application");
    }

    /**
     * amount is already the entered value divided by 10, for example 50000 typed becomes 5000
     * here.
     */
    private void addCredit(final int amount) {
        showProgress(true);
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/api/wallet/charge", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                showProgress(false);
                try {
                    JSONObject jObjData = new JSONObject(response);
                    if (jObjData.getString("Result").equals("Ok")) {
                        // Here Response is a plain string, not an object. It is parsed as a URI
                        // and handed to whichever app handles ACTION_VIEW for it.
                        String url = jObjData.getString("Response");
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                        // The panel is hidden only after startActivity returns, so it stays open
                        // on any non-"Ok" result or failed request.
                        viewAddCredit.setVisibility(View.GONE);
                    } else {
                        G.vToast(jObjData.getString("user_message"));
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
                Map<String, String> params = super.getHeaders();
                return G.createHeader(params);
            }

            @Override
            public byte[] getBody() {
                JSONObject mainObj = new JSONObject();
                try {
                    // Sent as a JSON number, for example {"amount":5000}, encoded as UTF-8.
                    mainObj.put("amount", amount);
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
        // A single attempt with a 20000 ms timeout, after which the error listener restores the
        // button and shows the request error.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strRequest, "Send Otp");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump has to wrap the context here, before setContentView inflates activity_wallet.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The connected case does nothing, because loading already starts in onCreate. This only
     * warns, and its action repeats the check until the device reports a connection.
     */
    private void checkConnection() {
        if (!ConnectivityReceiver.isConnected()) {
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
