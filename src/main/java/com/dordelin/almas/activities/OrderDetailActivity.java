/*
 * Shows one order's details from a JSON string passed in the launching intent and lets the user
 * pay for it online. onCreate reads the extra, initItems binds the views and the item list, and
 * initData fills them and keeps the order id for later requests. The payment button runs
 * payInvoice, which posts that id and, on an Ok reply, opens the returned link in another app and
 * sets check. When the activity resumes with check set, checkInvoice posts the same id to ask
 * whether the order is paid. If it is, checkInvoice changes the shown pay type and hides the
 * button.
 */
package com.dordelin.almas.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.dordelin.almas.R;
import com.dordelin.almas.adapters.OSAdapter;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.OSModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Raw order JSON from the intent's Json extra; initData parses it once.
     */
    String json;
    /**
     * Order id read from the Id field and sent as orderId by both requests; stays 0 if parsing
     * fails before Id is read.
     */
    int id = 0;
    /**
     * Set after the payment link is opened so the next onResume verifies payment. Only an Ok reply
     * in checkInvoice clears it, so an error reply or failed request leaves it set and the check
     * repeats on each later resume.
     */
    Boolean check = false;

    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;
    TextView txtCode;
    TextView txtDate;
    TextView txtPayType;
    TextView txtDelivery;
    TextView txtPrice;
    TextView txtDate1;
    TextView txtDate2;
    TextView txtTime1;
    TextView txtTime2;
    TextView txtAddress;
    Button btnPayment;

    RecyclerView rvList;
    ArrayList<OSModel> osModels;
    OSAdapter osAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        json = getIntent().getStringExtra("Json");

        // initItems must run first, because initData writes into the views and into the list that
        // the adapter created there holds.
        initItems();
        initData();
    }

    private void initItems() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("جزییات سفارش");
            G.toolbarFont(toolbar);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        txtCode = findViewById(R.id.txtCode);
        txtDate = findViewById(R.id.txtDate);
        txtPayType = findViewById(R.id.txtPayType);
        txtDelivery = findViewById(R.id.txtDelivery);
        txtPrice = findViewById(R.id.txtPrice);
        txtDate1 = findViewById(R.id.txtDate1);
        txtDate2 = findViewById(R.id.txtDate2);
        txtTime1 = findViewById(R.id.txtTime1);
        txtTime2 = findViewById(R.id.txtTime2);
        txtAddress = findViewById(R.id.txtAddress);
        btnPayment = findViewById(R.id.btnPayment);
        progressBar = findViewById(R.id.progressBar);

        rvList = findViewById(R.id.rvList);
        osModels = new ArrayList<>();
        // The adapter holds osModels itself, so initData fills this same list and then notifies
        // the adapter instead of building a new one.
        osAdapter = new OSAdapter(this, osModels);
        // A one-column grid, which lays the order items out as a plain vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        rvList.setLayoutManager(mLayoutManager);
        rvList.setItemAnimator(new DefaultItemAnimator());
        rvList.setAdapter(osAdapter);
        rvList.setNestedScrollingEnabled(false);

        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payInvoice();
            }
        });
    }

    /**
     * Parses json and fills the views in field order. Any missing field or parse error jumps to
     * the empty catch, so fields after the failing one keep their layout text. The item list stays
     * empty if the failure comes before it, and the payment button keeps its layout visibility.
     */
    private void initData() {

        try {
            G.vLog(json);
            JSONObject jObj = new JSONObject(json);
            id = jObj.getInt("Id");
            txtCode.setText(jObj.getString("Code"));
            txtDate.setText(jObj.getString("DateX"));
            txtPayType.setText(jObj.getString("PayType"));
            // Cost arrives as text in Persian digits, so a zero cost is matched as one or two
            // Persian zeros and shown as a free label. Any other value, for example ۱۵۰۰۰, is
            // shown as ۱۵۰۰۰ followed by the toman unit.
            if (jObj.getString("Cost").equals("۰۰") || jObj.getString("Cost").equals("۰")) {
                txtDelivery.setText("رایگان");
            } else {
                txtDelivery.setText(jObj.getString("Cost") + " تومان");
            }
            txtPrice.setText(jObj.getString("FinalPrice") + " تومان");
            txtDate1.setText(jObj.getString("ReceiptDate"));
            txtDate2.setText(jObj.getString("DeliveryDate"));
            txtTime1.setText(jObj.getString("ReceiptTime"));
            txtTime2.setText(jObj.getString("DeliveryTime"));
            txtAddress.setText(jObj.getString("Address"));

            JSONArray jArray = jObj.getJSONArray("OrderItems");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObjO = jArray.getJSONObject(i);
                // Each element of OrderItems becomes one row built from its service type title,
                // service group title and count; getInt throws if Count is missing.
                osModels.add(new OSModel(
                        jObjO.getString("ServiceTypeTitle"),
                        jObjO.getString("ServiceGroupTitle"),
                        jObjO.getInt("Count")
                ));
            }
            // One full refresh after the loop, since the rows were added straight to the list the
            // adapter holds.
            osAdapter.notifyDataSetChanged();

            // The button is offered only when PayType equals this exact label; any other pay type
            // hides it.
            if(jObj.getString("PayType").equals("پرداخت در محل")){
                btnPayment.setVisibility(View.VISIBLE);
            }else {
                btnPayment.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // check is set only in payInvoice after the link opens, so this runs when the user comes
        // back from the app that opened the payment link.
        if(check){
            checkInvoice();
        }
    }

    /**
     * Swaps the progress bar and the payment button. Showing progress hides the button, and hiding
     * progress always makes the button visible whatever it was before, so a caller that needs it
     * hidden must hide it again afterwards, as checkInvoice does for a paid order.
     */
    private void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            btnPayment.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            btnPayment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the order id as a JSON body. An Ok reply opens the link in its Response field with an
     * ACTION_VIEW intent, a reply that is not Ok shows its ErrorMsg, and a failed request shows
     * the generic request error.
     */
    private void payInvoice() {
        showProgress(true);
        // The retry policy set below gives a 20-second timeout and zero retries, so the payment
        // POST is sent once and a timeout goes straight to the error listener.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.order-service.example/api/invoicePayment/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("Api Result Noti", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String result = jObj.getString("Result");
                    // Called before the result branch so that both Ok and error replies restore
                    // the button.
                    showProgress(false);
                    if (result.equals("Ok")) {
                        String link = jObj.getString("Response");
                        Intent openURL = new Intent(Intent.ACTION_VIEW);
                        openURL.setData(Uri.parse(link));
                        startActivity(openURL);
                        // Set only after the link has been launched, so the following resume asks
                        // the server whether the order is now paid.
                        check = true;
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
                showProgress(false);
                G.vToast(getString(R.string.request_error));
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers are whatever G.createHeader returns when given the request's base
                // headers.
                return G.createHeader(super.getHeaders());
            }

            @Override
            public byte[] getBody() {
                // The body is a single field, for example {"orderId":42} for an order whose Id is
                // 42, encoded as UTF-8.
                JSONObject j = new JSONObject();
                try {
                    j.put("orderId", id);

                    return j.toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Matches the JSON body built above and replaces the form-encoded content type
                // that StringRequest would otherwise report.
                return "application/json";
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strReq, "Initialize Application");
    }

    /**
     * Posts the same orderId body to ask whether the order is paid, with the same 20-second,
     * no-retry policy. A true Response switches the shown pay type to a new label and hides the
     * button. Any Ok reply clears check so the question is not asked again.
     */
    private void checkInvoice() {
        showProgress(true);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.order-service.example/api/isPaid/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("Api Result Noti", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String result = jObj.getString("Result");
                    // Called before the result branch and makes the button visible; the paid
                    // branch below hides it again.
                    showProgress(false);
                    if (result.equals("Ok")) {
                        // getBoolean throws if Response is missing or not a boolean, and the catch
                        // then skips clearing check.
                        if(jObj.getBoolean("Response")){
                            txtPayType.setText("پرداخت اعتباری");
                            btnPayment.setVisibility(View.GONE);
                        }
                        // Cleared for any Ok reply, paid or not, so an unpaid result is not
                        // checked again on later resumes.
                        check=false;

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
                showProgress(false);
                G.vToast(getString(R.string.request_error));
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return G.createHeader(super.getHeaders());
            }

            @Override
            public byte[] getBody() {
                JSONObject j = new JSONObject();
                try {
                    j.put("orderId", id);

                    return j.toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strReq, "Initialize Application");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that layout inflation in this activity goes
        // through it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id1 = item.getItemId();
        // The toolbar's up arrow, enabled in initItems, acts like the Back button.
        if (id1 == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
