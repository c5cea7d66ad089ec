/*
 * Final checkout screen for the order held in the shared Order state. It shows the price breakdown
 * returned by the server, lets the user choose cash (paymentType 1) or credit (paymentType 2),
 * apply a discount code, and submit the cart. onCreate wires the views and, when connected, calls
 * setDiscount with an empty code to fill the totals and fetches a post message. onResume reloads
 * the wallet balance into userCredit, which the submit button compares against totalPrice. Every
 * request goes through G's queue with headers from G.createHeader, a 20-second timeout and zero
 * retries; responses are read from a "Result" field that must equal "Ok".
 */
package com.dordelin.almas.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.android.material.snackbar.Snackbar;
import com.dordelin.almas.R;
import com.dordelin.almas.app.G;
import com.dordelin.almas.app.Order;
import com.dordelin.almas.models.CartModel;
import com.dordelin.almas.models.WorkModel;
import com.dordelin.almas.services.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the amounts from the latest server replies in its fields, so the submit check always uses
 * whatever setDiscount and getUserDetail last stored.
 */
public class SubmitCartActivity extends AppCompatActivity {

    TextView txtTotal, txtDiscount, txtDelivery, txtPayable, txtPostMsg;
    Button btnCash, btnCredit, btnSubmit, btnDiscount;
    EditText edtCode;
    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;
    CardView cardPostMsg;
    /**
     * totalPrice holds the payable amount ("Payment") from the last discount reply, not the
     * pre-discount sum; userCredit holds the wallet "Stock" from getUserDetail. Only network
     * callbacks change these after onCreate.
     */
    int totalPrice = 0, userCredit = 0, discount = 0, delivery = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_cart);
        // The amounts start at zero and stay there until the server answers, so a submit before
        // any reply compares two zeros.
        totalPrice = 0;userCredit = 0;discount = 0;delivery = 0;
        initItems();
        // Runs after initItems because setDiscount and getPostMsg write into the views found
        // there.
        checkConnection();
    }

    private void initItems() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("ثبت سفارش");
            G.toolbarFont(toolbar);
        }
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        txtTotal = findViewById(R.id.txtTotal);
        txtDiscount = findViewById(R.id.txtDiscount);
        txtDelivery = findViewById(R.id.txtDelivery);
        txtPayable = findViewById(R.id.txtPayable);
        txtPostMsg = findViewById(R.id.txtPostMsg);
        btnCredit = findViewById(R.id.btnCredit);
        cardPostMsg = findViewById(R.id.cardPostMsg);
        btnCash = findViewById(R.id.btnCash);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnDiscount = findViewById(R.id.btnDiscount);
        edtCode = findViewById(R.id.edtCode);
        progressBar = findViewById(R.id.progressBar);

        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cash is stored as 1 in the static Order.paymentType and sent as a string by
                // setOrder; the two buttons swap the mic3 and mic1 backgrounds to mark the choice.
                Order.paymentType = 1;
                btnCash.setBackgroundDrawable(ContextCompat.getDrawable(G.context, R.drawable.mic3));
                btnCredit.setBackgroundDrawable(ContextCompat.getDrawable(G.context, R.drawable.mic1));
            }
        });

        btnCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credit is stored as 2; only this value triggers the balance check in the submit
                // listener.
                Order.paymentType = 2;
                btnCredit.setBackgroundDrawable(ContextCompat.getDrawable(G.context, R.drawable.mic3));
                btnCash.setBackgroundDrawable(ContextCompat.getDrawable(G.context, R.drawable.mic1));
            }
        });

        btnDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is rejected here because setDiscount("") is the plain-totals
                // request made on start, not a discount attempt.
                if (edtCode.getText().toString().isEmpty())
                    G.vToast("کد تخفیف را وارد کنید");
                else
                    setDiscount(edtCode.getText().toString());
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a credit order whose balance is below the payable amount is stopped.
                // Example: totalPrice 150000 and userCredit 100000 show a top-up prompt for 50000.
                // Cash orders, and credit orders with enough balance, go straight to setOrder.
                if (Order.paymentType == 2 && userCredit < totalPrice){
                    CFAlertDialog.Builder builder = new CFAlertDialog.Builder(SubmitCartActivity.this)
                            .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                            .setTitle("افزایش اعتبار")
                            .setTextGravity(Gravity.CENTER)
                            .setMessage("برای ثبت سفارش به صورت اعتباری نیاز به افرایش اعتبار به مبلغ " + (totalPrice-userCredit) + "تومان دارید")
                            .addButton("افزایش اعتبار", -1, -1, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Charges exactly the shortfall, computed from the same fields
                                    // as the dialog text, so the two amounts match.
                                    addCredit(totalPrice-userCredit);
                                    dialog.dismiss();
                                }
                            })
                            .addButton("بازگشت", -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
                else
                    setOrder();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so on start this request and setDiscount both toggle the
        // progress bar, and the first reply hides it. Running it on every resume reloads the
        // balance after the user returns from the charge page opened by addCredit.
        getUserDetail();
    }

    /**
     * Hides the submit button while a request is in flight; INVISIBLE keeps its space in the
     * layout so the progress bar takes its place without shifting views.
     */
    private void showProgress(boolean show){
        if (show){
            progressBar.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.INVISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts {"amount": amount} to the wallet charge endpoint. On "Ok" the "Response" field is
     * treated as a URL and opened with ACTION_VIEW. This endpoint's error text is read from
     * "user_message", unlike the "ErrorMsg" used by the other calls.
     */
    private void addCredit(int amount){
        showProgress(true);
        StringRequest getReq = new StringRequest(Request.Method.POST, "https://www.app-backend.example/api/wallet/charge",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Api Result", response);
                        showProgress(false);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("Result").equals("Ok")) {
                                String url = jsonObject.getString("Response");
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }else
                                G.vToast(jsonObject.getString("user_message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(G.context, R.string.request_error, Toast.LENGTH_LONG).show();
                        showProgress(false);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this class builds its headers the same way, passing Volley's
                // default headers to G.createHeader.
                return G.createHeader(super.getHeaders());
            }
            @Override
            public byte[] getBody() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("amount", amount);
                    return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return null;
            }
            @Override
            public String getBodyContentType() {
                // Declares the body as JSON so it matches the bytes produced by getBody.
                return "application/json";
            }
        };
        // A 20000 ms timeout with 0 retries means a timed-out charge request is not sent a second
        // time by Volley.
        getReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(getReq, "Send Otp");
    }

    /**
     * Sends the full order. Each cart entry becomes one object in "orderItems" alongside the
     * address, pickup and delivery date and time, payment type and discount code taken from Order.
     */
    private void setOrder(){
        showProgress(true);
        //hide keyboard
        View view = this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        JSONArray basket = new JSONArray();
        try{
            for (int i=0;i<Order.cart.size();i++){
                CartModel cartModel = Order.cart.get(i);
                String temp = "";
                JSONObject jo = new JSONObject();
                // Each work becomes "id-q" and the entries are joined with "*". Works with q of 0
                // or less are left out. For example, works (7, q 2), (9, q 0), (12, q 1) give
                // "7-2*12-1", and (7, q 2), (9, q 0) give "7-2".
                for (int j=0;j<cartModel.getWorks().size();j++){
                    WorkModel workModel = cartModel.getWorks().get(j);
                    if (workModel.getQ() > 0){
                        if (!temp.isEmpty())
                            temp += "*";
                        temp += workModel.getId() + "-" + workModel.getQ();
                    }
                }
                jo.put("serviceId", cartModel.getId());
                jo.put("serviceGroupIdAndCount", temp);
                // Image fields are copied from the cart entry; picture5 is always sent as an empty
                // string.
                jo.put("picture1", cartModel.getImage1());
                jo.put("picture2", cartModel.getImage2());
                jo.put("picture3", cartModel.getImage3());
                jo.put("picture4", cartModel.getImage4());
                jo.put("picture5", "");
                basket.put(jo);
            }
        }catch (Exception ignored){}
        JSONObject jsonBodyObj = new JSONObject();
        try{
            // addressId and paymentType are sent as strings. discountCode is whatever
            // Order.discountCode holds; in this activity it is set only by the continue buttons in
            // setDiscount's dialogs.
            jsonBodyObj.put("addressId", String.valueOf(Order.address));
            jsonBodyObj.put("receiptDate", Order.date1);
            jsonBodyObj.put("receiptTime", Order.time1);
            jsonBodyObj.put("deliveryDate", Order.date2);
            jsonBodyObj.put("deliveryTime", Order.time2);
            jsonBodyObj.put("paymentType", String.valueOf(Order.paymentType));
            jsonBodyObj.put("discountCode", Order.discountCode);
            jsonBodyObj.put("orderItems", basket);
            G.vLog(jsonBodyObj.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }

        // JsonObjectRequest serialises jsonBodyObj as the body and parses the reply into a
        // JSONObject, so no getBody override is needed here.
        final JsonObjectRequest getReq = new JsonObjectRequest(Request.Method.POST, "https://www.app-backend.example/api/formorder",
                jsonBodyObj
                ,new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                                    // On success this screen and the time and address screens are
                                    // closed through their static references. Both references must
                                    // already be set by earlier steps of the flow. The cart is
                                    // cleared and the address reset to -1 only after those calls,
                                    // so an exception in them reaches the catch below with the
                                    // cart still intact.
                                    if (response.getString("Result").equals("Ok")) {
                                        Toast.makeText(G.context, "سفارش شما با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                                        finish();
                                        SelectTimeActivity.selectTimeActivity.finish();
                                        SelectAddressActivity.selectAddressActivity.finish();
                                        Order.cart.clear();
                                        Order.address = -1;
                                    }else {
                                        // On failure the screen stays open and the submit button
                                        // is shown again so the user can retry.
                                        showProgress(false);
                                        G.vToast(response.getString("ErrorMsg"));
                                    }

                        } catch (Exception e) {
                            Log.e("JSON", "There was an error parsing the JSON", e);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(G.context, "متاسفانه مشکلی در سیستم به وجود آماده. لطفا دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                        showProgress(false);
                    }
                }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return G.createHeader(super.getHeaders());
            }

        };
        getReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(getReq, "Set Basket");
    }

    /**
     * Asks the server to price the cart with the given code. The same call is used with "" on
     * start to get the plain totals, and with a user code from the discount button.
     */
    private void setDiscount(String code){
        showProgress(true);
        //hide keyboard
        View view = this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        JSONArray basket = new JSONArray();
        try{
            for (int i=0;i<Order.cart.size();i++){
                CartModel cartModel = Order.cart.get(i);
                String temp = "";
                JSONObject jo = new JSONObject();
                // Unlike setOrder, every work is included, even with q 0, and "*" goes between
                // each pair. For example, works (7, q 2), (9, q 0), (12, q 1) give "7-2*9-0*12-1".
                for (int j=0;j<cartModel.getWorks().size();j++){
                    WorkModel workModel = cartModel.getWorks().get(j);
                        temp += workModel.getId() + "-" + workModel.getQ();
                        if (j != cartModel.getWorks().size()-1)
                            temp += "*";
                }
                jo.put("serviceId", cartModel.getId());
                jo.put("serviceGroupIdAndCount", temp);
                basket.put(jo);
            }
        }catch (Exception ignored){}
        JSONObject jsonBodyObj = new JSONObject();
        try{
            jsonBodyObj.put("discountCode", code);
            jsonBodyObj.put("orderItems", basket);

        }catch (JSONException e){
            e.printStackTrace();
        }
        G.vLog(jsonBodyObj.toString());
        final JsonObjectRequest getReq = new JsonObjectRequest(Request.Method.POST, "https://www.app-backend.example/api/orderDiscount",
                jsonBodyObj
                ,new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The progress bar is hidden before parsing, so it also goes away when
                            // the reply is malformed.
                            showProgress(false);
                            String result = response.getString("Result");
                            G.vLog(response.toString());
                            if (result.equals("Ok")) {

                                JSONObject jsonObject = response.getJSONObject("Response");
                                // "FinalPrice" is shown as the total, "Discount" as the discount,
                                // "Cost" as delivery, and "Payment" as the payable amount. Payment
                                // is also stored in totalPrice, which the submit check uses.
                                int total = jsonObject.getInt("FinalPrice");
                                discount = jsonObject.getInt("Discount");
                                delivery = jsonObject.getInt("Cost");
                                totalPrice = jsonObject.getInt("Payment");
                                // A zero discount shows the "ندارد" text instead of a formatted
                                // zero.
                                if (discount == 0)
                                    txtDiscount.setText("ندارد");
                                else
                                    txtDiscount.setText(G.priceFormat(discount));
                                txtDelivery.setText(G.priceFormat(delivery));
                                txtTotal.setText(G.priceFormat(total));
                                txtPayable.setText(G.priceFormat(totalPrice));
                                // The confirmation appears only for a non-empty code that produced
                                // a positive discount, so the initial call with "" never shows it.
                                // Order.discountCode is saved only when its continue button is
                                // pressed.
                                if (!code.isEmpty() && discount > 0)
                                    new CFAlertDialog.Builder(SubmitCartActivity.this)
                                            .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                                            .setTitle("مبلغ " + G.priceFormat(discount) + " تخفیف روی سفارش شما اعمال شد")
                                            .setTextGravity(Gravity.CENTER)
                                            .setMessage("")
                                            .addButton("ادامه", -1, -1, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Order.discountCode = code;
                                                }
                                            })
                                            .show();

                                // Shown whenever the reply carries a non-null
                                // MessageForSpecialUsers, including on the initial "" call. Its
                                // continue button also stores the code, which may then be "".
                                if (!jsonObject.isNull("MessageForSpecialUsers") )
                                    new CFAlertDialog.Builder(SubmitCartActivity.this)
                                            .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                                            .setTitle(jsonObject.getString("MessageForSpecialUsers"))
                                            .setTextGravity(Gravity.CENTER)
                                            .setMessage("")
                                            .addButton("ادامه", -1, -1, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Order.discountCode = code;
                                                }
                                            })
                                            .show();

                            }else {
                                // On a rejected code the earlier totals and totalPrice stay as
                                // they were.
                                G.vToast(response.getString("ErrorMsg"));
                            }

                        } catch (Exception e) {
                            Log.e("JSON", "There was an error parsing the JSON", e);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(G.context, "متاسفانه مشکلی در سیستم به وجود آماده. لطفا دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                        showProgress(false);
                    }
                }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return G.createHeader(super.getHeaders());
            }

        };
        getReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the same queue tag, "Set Basket", as setOrder.
        G.getInstance().addToRequestQueue(getReq, "Set Basket");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Runs the two start-up requests only when ConnectivityReceiver.isConnected() returns true.
     * Otherwise it shows an indefinite snackbar whose retry action calls this method again, and
     * the totals stay at zero until then.
     */
    private void checkConnection() {
        if (ConnectivityReceiver.isConnected()) {
            setDiscount("");
            getPostMsg();
        }
        else {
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
        switch (id) {
            // The home button, enabled as an up arrow in initItems, behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts with no body and reads "Response.Stock" into userCredit. On failure userCredit keeps
     * its last value, which is 0 on first load. Example: with userCredit 0, a credit order of
     * 80000 triggers a top-up prompt for the full 80000.
     */
    private void getUserDetail(){
        showProgress(true);
        StringRequest postReq = new StringRequest(Request.Method.POST, "https://www.app-backend.example/api/GetUser/",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Api Result", response);
                        showProgress(false);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("Result").equals("Ok")) {
                               JSONObject jsonObject2 = jsonObject.getJSONObject("Response");
                               // getInt on the "Stock" field throws JSONException if the value is
                               // missing or not numeric; that lands in the catch below and leaves
                               // userCredit unchanged.
                               userCredit = jsonObject2.getInt("Stock");
                            }else
                                G.vToast(jsonObject.getString("ErrorMsg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(G.context, R.string.request_error, Toast.LENGTH_LONG).show();
                        showProgress(false);
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return G.createHeader(super.getHeaders());
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(postReq, "Initialize Application");
    }

    /**
     * Fetches an optional notice and shows its card only on an "Ok" reply. The card is hidden
     * first so a stale message is not left visible if checkConnection runs again. This request
     * does not touch the progress bar.
     */
    private void getPostMsg(){
        cardPostMsg.setVisibility(View.GONE);
        StringRequest postReq = new StringRequest(Request.Method.POST, "https://www.app-backend.example/api/postMessage/",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Api Result", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("Result").equals("Ok")) {
                                // The "Response" field is shown as plain text in txtPostMsg.
                                txtPostMsg.setText(jsonObject.getString("Response"));
                                cardPostMsg.setVisibility(View.VISIBLE);
                            }else
                                G.vToast(jsonObject.getString("ErrorMsg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    // Network errors for this notice are ignored silently, and the card stays
                    // hidden.
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return G.createHeader(super.getHeaders());
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(postReq, "Initialize Application");
    }

}
