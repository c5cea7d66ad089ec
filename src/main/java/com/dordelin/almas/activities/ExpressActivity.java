/*
 * Turns SelectTimeActivity into an express-order screen. The parent supplies the lists, the time
 * setup and the checks; this class only replaces the title and overrides onTimesChosen. That hook
 * posts the receipt and delivery dates and times, held in the static fields of Order, as JSON with
 * the headers from G.createHeader. An Ok result toasts a success message and closes the screen.
 * Any other result, or a network error, toasts a message and leaves the screen open.
 */
package com.dordelin.almas.activities;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordelin.almas.R;
import com.dordelin.almas.app.G;
import com.dordelin.almas.app.Order;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An express order: the receipt and delivery days and times of SelectTimeActivity, with its lists,
 * setTimes1/setTimes2 and checks, placed as an order without cart or address.
 */
public class ExpressActivity extends SelectTimeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is set after the parent's onCreate, so it replaces any title set there.
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("سفارش اکسپرس");
        }
    }

    @Override
    void onTimesChosen() {

        // This method shows no progress indicator of its own; the reply is reported only by toast.
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://www.order-service.example/api/order-express", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                try {
                    JSONObject jObjData = new JSONObject(response);
                    if (jObjData.getString("Result").equals("Ok")) {
                        G.vToast("سفارش اکسپرس شما با موفقیت ثبت شد");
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
                error.printStackTrace();
                G.vToast(getString(R.string.request_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return G.createHeader(super.getHeaders());
            }

            @Override
            public byte[] getBody() {
                // The four values are read from Order when Volley builds the body, not when the
                // request object is created.
                JSONObject mainObj = new JSONObject();
                try {
                    // The keys are camel-case here, unlike the capitalised keys the address
                    // request uses.
                    mainObj.put("receiptDate", Order.date1);
                    mainObj.put("receiptTime", Order.time1);
                    mainObj.put("deliveryDate", Order.date2);
                    mainObj.put("deliveryTime", Order.time2);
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

        // A 20 s timeout and zero retries: the request is sent once, and a timeout goes to the
        // error toast.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strRequest, "Express Order");
    }
}
