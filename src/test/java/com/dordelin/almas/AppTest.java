package com.dordelin.almas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.activities.OrdersActivity;
import com.dordelin.almas.app.G;
import com.dordelin.almas.app.Order;
import com.dordelin.almas.fragments.CategoryFragment;
import com.dordelin.almas.fragments.HomeFragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Base of the screen tests: a fresh stand-in backend per test, with G's almas.api setting
 * pointed at it, and helpers to wait for answers and to work the views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;
    protected String base;

    @Before
    public void startServer() {
        server = new StandInServer();
        base = server.start(0);
        System.setProperty("almas.api", base);
        Order.cart.clear();
        Order.paymentType = 0;
        Order.address = -1;
        Order.discountCode = "";
        HomeFragment.activeGroup = 0;
        CategoryFragment.activeCat = -1;
        OrdersActivity.activeStatus = 1;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** POSTs a JSON body to the stand-in the way the app does, returns the answer. */
    protected JSONObject post(String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null)
            c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs a phone in at the stand-in and keeps its token where LoginActivity keeps it. */
    protected String loginAs(String phone) throws Exception {
        String token = post("/api/login", "{\"phone\":\"" + phone + "\"}", null)
                .getJSONObject("Response").getString("Token");
        RuntimeEnvironment.getApplication().getSharedPreferences(G.PREFS, 0).edit()
                .putString(G.TOKEN, token).commit();
        return token;
    }

    /** Starts the stopped stand-in again on its port, its state kept, as when the network is back. */
    protected void restartServer() {
        server.start(URI.create(base).getPort());
    }

    /**
     * Opens a screen while the stand-in is down, checks that it tells of the failed request and
     * stops its spinner, then brings the stand-in back and taps the snackbar's retry.
     */
    protected <T extends Activity> T failThenRetry(Class<T> screen) {
        server.stop();
        T shown = start(screen);
        waitFor(() -> shown.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(shown.getString(R.string.request_error), texts(shown.findViewById(com.google.android.material.R.id.snackbar_text)));
        assertEquals(View.GONE, shown.findViewById(R.id.progressBar).getVisibility());
        restartServer();
        shown.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        return shown;
    }

    /** The test's own call that marks a payment page paid. */
    protected void markPaid(String payUrl) throws Exception {
        post(new URL(payUrl).getPath() + "/paid", "", null);
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T start(Intent intent, Class<T> screen) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Texts of the TextViews of each laid-out row, one string per row. */
    protected static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            rows.add(texts(rv.getChildAt(i)));
        return rows;
    }

    protected static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
        return sb.toString().trim();
    }

    /** A tap as a finger gives it, for lists that listen with a RecyclerTouchListener. */
    protected static void tap(RecyclerView rv, int position) {
        View child = rv.getChildAt(position);
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }
}
