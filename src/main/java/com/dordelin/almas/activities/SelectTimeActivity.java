/*
 * Lets the user choose two day-and-time pairs, one from the receipt-weekday endpoint and one from
 * the delivery-weekday endpoint, and then opens address selection. onCreate clears the four Order
 * values, builds four horizontal lists and sends one request for each set of days. Each reply
 * fills a static day list and loads its first day's times into the matching time list through
 * setTimes1 or setTimes2, which can also be called with other day indexes. The submit button goes
 * on only when all four Order values are set. A failed request or a lost connection shows a
 * snackbar with a retry action.
 */
package com.dordelin.almas.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dordelin.almas.R;
import com.dordelin.almas.adapters.Day1Adapter;
import com.dordelin.almas.adapters.Day2Adapter;
import com.dordelin.almas.adapters.Time1Adapter;
import com.dordelin.almas.adapters.Time2Adapter;
import com.dordelin.almas.app.G;
import com.dordelin.almas.app.Order;
import com.dordelin.almas.models.DayModel;
import com.dordelin.almas.models.TimeModel;
import com.dordelin.almas.services.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTimeActivity extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    ProgressBar progressBar;
    /**
     * Points at the most recently created instance and is reassigned in every onCreate.
     */
    public static SelectTimeActivity selectTimeActivity;
    /**
     * These lists are static so that setTimes1 and setTimes2 can refill them without an instance.
     * initItems replaces them with new lists on each creation, so they always belong to the latest
     * screen.
     */
    public static ArrayList<TimeModel> time1Models;
    public static ArrayList<TimeModel> time2Models;
    public static ArrayList<DayModel> day1Models;
    public static ArrayList<DayModel> day2Models;
    RecyclerView rvTime1, rvTime2, rvDay1, rvDay2;
    /**
     * The adapters are static for the same reason: setTimes1 and setTimes2 notify them after
     * refilling the time lists.
     */
    public static Time1Adapter t1Adapter;
    public static Time2Adapter t2Adapter;
    public static Day1Adapter day1Adapter;
    public static Day2Adapter day2Adapter;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time);
        selectTimeActivity = this;
        // All four choices are cleared on every creation, so values left from an earlier visit to
        // this screen cannot pass validateForm.
        Order.time1 = "";
        Order.time2 = "";
        Order.date1 = "";
        Order.date2 = "";
        // initItems must run before the requests, because their callbacks use the lists and
        // adapters it creates, and showRetry and checkConnection need coordinatorLayout.
        initItems();
        getTimes1();
        getTimes2();
        // This runs after both requests are queued, so they are sent even when offline and can
        // fail into showRetry while this snackbar is also showing.
        checkConnection();
    }

    private void initItems() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar = findViewById(R.id.progressBar);
        btnSubmit = findViewById(R.id.btnSubmit);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("انتخاب زمان");
            G.toolbarFont(mToolbar);
        }
        time1Models = new ArrayList<>();
        time2Models = new ArrayList<>();
        day1Models = new ArrayList<>();
        day2Models = new ArrayList<>();

        rvTime1 = findViewById(R.id.rvTime1);
        rvTime2 = findViewById(R.id.rvTime2);
        rvDay1 = findViewById(R.id.rvDay1);
        rvDay2 = findViewById(R.id.rvDay2);
        t1Adapter = new Time1Adapter(this, time1Models);
        // Each list gets its own LinearLayoutManager because one layout manager can be attached to
        // only one RecyclerView. All four lists scroll horizontally.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvTime1.setLayoutManager(mLayoutManager);
        rvTime1.setItemAnimator(new DefaultItemAnimator());
        rvTime1.setAdapter(t1Adapter);
        rvTime1.setNestedScrollingEnabled(false);

        t2Adapter = new Time2Adapter(this, time2Models);
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvTime2.setLayoutManager(mLayoutManager2);
        rvTime2.setItemAnimator(new DefaultItemAnimator());
        rvTime2.setAdapter(t2Adapter);
        rvTime2.setNestedScrollingEnabled(false);

        day1Adapter = new Day1Adapter(this, day1Models);
        RecyclerView.LayoutManager mLayoutManager4 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvDay1.setLayoutManager(mLayoutManager4);
        rvDay1.setItemAnimator(new DefaultItemAnimator());
        rvDay1.setAdapter(day1Adapter);
        rvDay1.setNestedScrollingEnabled(false);

        day2Adapter = new Day2Adapter(this, day2Models);
        RecyclerView.LayoutManager mLayoutManager3 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvDay2.setLayoutManager(mLayoutManager3);
        rvDay2.setItemAnimator(new DefaultItemAnimator());
        rvDay2.setAdapter(day2Adapter);
        rvDay2.setNestedScrollingEnabled(false);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });
    }

    private void validateForm() {
        // Every check runs instead of stopping at the first failure, so with nothing chosen the
        // user gets four messages, in the order date1, time1, date2, time2.
        boolean Problem = false;
        if (TextUtils.isEmpty(Order.date1)) {
            G.vToast("لطفا تاریخ مراجعه سرویس را وارد کنید!");
            Problem = true;
        }
        if (TextUtils.isEmpty(Order.time1)) {
            G.vToast("لطفا ساعت مراجعه سرویس را وارد کنید!");
            Problem = true;
        }
        if (TextUtils.isEmpty(Order.date2)) {
            G.vToast("لطفا تاریخ تحویل را وارد کنید!");
            Problem = true;
        }
        if (TextUtils.isEmpty(Order.time2)) {
            G.vToast("لطفا ساعت تحویل را وارد کنید!");
            Problem = true;
        }

        if (!Problem) {
            onTimesChosen();
        }
    }

    /**
     * Runs once all four choices are made; ExpressActivity places its order here instead.
     */
    void onTimesChosen() {
        Intent intent = new Intent(G.context, SelectAddressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Replaces the first time list with the Times of day number dayNumber in day1Models, making
     * one TimeModel per entry from its toString. For example, if that day's Times is
     * ["9-12","16-19"], two items result. The list is cleared before the lookup, so an
     * out-of-range index, such as 0 while day1Models is still empty, throws inside the try, leaves
     * the list empty and reaches only the log call.
     */
    public static void setTimes1(int dayNumber) {
        try {
            time1Models.clear();
            JSONArray times = day1Models.get(dayNumber).getTime();
            for (int i = 0; i < times.length(); i++) {
                time1Models.add(new TimeModel(times.get(i).toString()));
            }
            t1Adapter.notifyDataSetChanged();
        } catch (Exception e) {
            G.vLog(e.toString());
        }
    }

    /**
     * Works like setTimes1, using day2Models, time2Models and t2Adapter.
     */
    public static void setTimes2(int dayNumber) {
        try {
            time2Models.clear();
            JSONArray times = day2Models.get(dayNumber).getTime();
            for (int i = 0; i < times.length(); i++) {
                time2Models.add(new TimeModel(times.get(i).toString()));
            }
            t2Adapter.notifyDataSetChanged();
        } catch (Exception e) {
            G.vLog(e.toString());
        }
    }

    /**
     * Expects {"Result":"Ok","Response":[{"Date":...,"Times":[...]}]}. Any other Result shows
     * ErrorMsg instead. The days are cleared first, so a reply to an earlier creation of this
     * screen, which fills the same static list, does not show them twice.
     */
    private void getTimes1() {
        String url = "https://www.shop-backend.example/api/receipt-weekday";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Api Result", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            String result = obj.getString("Result");
                            if (result.equals("Ok")) {
                                JSONArray arr = obj.getJSONArray("Response");
                                day1Models.clear();
                                // A JSONException, such as an element with no Date, stops this
                                // loop. Days added before it stay in the list, but the adapter is
                                // not notified and no times are loaded.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject o = arr.getJSONObject(i);
                                    day1Models.add(new DayModel(o.getString("Date"), o.getJSONArray("Times")));
                                }
                                day1Adapter.notifyDataSetChanged();
                                // Shows the first day's times at once. If Response is empty, index
                                // 0 is out of range and setTimes1 catches the error.
                                setTimes1(0);
                            } else {
                                // A reply whose Result is not Ok shows only this message, with no
                                // retry snackbar, and leaves the day list as it was.
                                G.vToast(obj.getString("ErrorMsg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showRetry();
            }
        });
        // A 20000 ms timeout with 0 retries gives a single attempt. After that, the error listener
        // offers a manual retry through showRetry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(stringRequest, "Initialize Application");
    }

    /**
     * Sends the same kind of request as getTimes1 to the delivery endpoint and handles the reply
     * the same way, filling day2Models and loading the first day's times through setTimes2.
     */
    private void getTimes2() {
        String url = "https://www.shop-backend.example/api/delivery-weekday";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Api Result", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            String result = obj.getString("Result");
                            if (result.equals("Ok")) {
                                JSONArray arr = obj.getJSONArray("Response");
                                day2Models.clear();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject o = arr.getJSONObject(i);
                                    day2Models.add(new DayModel(o.getString("Date"), o.getJSONArray("Times")));
                                }
                                day2Adapter.notifyDataSetChanged();
                                setTimes2(0);
                            } else {
                                G.vToast(obj.getString("ErrorMsg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showRetry();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(stringRequest, "Initialize Application");
    }

    /**
     * A day request failed. One snackbar serves both requests, so its retry asks again for
     * whichever days are still missing.
     */
    private void showRetry() {
        Snackbar.make(coordinatorLayout, R.string.request_error, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.try_again, view -> {
                    // A list counts as missing whenever it is empty. That is also true after an Ok
                    // reply with no days or a reply whose Result is not Ok, so those days are
                    // requested again too.
                    if (day1Models.isEmpty())
                        getTimes1();
                    if (day2Models.isEmpty())
                        getTimes2();
                }).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context sends view inflation for this screen through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void checkConnection() {
        // Tapping the action dismisses the snackbar and checks again. If still offline, a new
        // snackbar is shown; once online nothing more happens, because the day requests are not
        // sent again from here.
        if (!ConnectivityReceiver.isConnected()) {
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
        // Home is the up arrow enabled in initItems, and it behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
