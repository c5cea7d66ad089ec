/*
 * Drives the order screens against the test server through the AppTest helpers. Before each test a
 * user logs in and saves one address. Each test then places orders over the API, opens activities
 * and checks what their lists, fields and buttons show. placeOrder always names address 1, and
 * detailIntent reads the order list at call time, so orders must exist before either result is
 * used. The order codes the tests expect rise in placing order: A1001, then A1002 for regular
 * orders, and E1001 for the first express order.
 */
package com.dordelin.almas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.activities.ExpressActivity;
import com.dordelin.almas.activities.OrderDetailActivity;
import com.dordelin.almas.activities.OrderExpressActivity;
import com.dordelin.almas.activities.OrdersActivity;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class OrdersTest extends AppTest {

    /**
     * Token of the user logged in before each test, sent with every post in this class.
     */
    private String token;

    /**
     * Runs before every test. The order body in placeOrder names addressId 1, so this address must
     * be the user's first one.
     */
    @Before
    public void login() throws Exception {
        token = loginAs("09121234567");
        post("/api/address/add", "{\"Title\":\"خانه\",\"Address\":\"تهران، خیابان آزادی\",\"Phone\":\"02155555555\","
                + "\"GoogleMapX\":\"35.7\",\"GoogleMapY\":\"51.4\"}", token);
    }

    /** Places an order through the stand-in; works as "workId-count*…" of one service. */
    private void placeOrder(int serviceId, String works, String payType) throws Exception {
        // The body is joined by hand and works goes between quotes unescaped. For example,
        // "1-2*2-1" asks for work 1 twice and work 2 once, which the detail test sees as the rows
        // washing 2 and ironing 1. payType "1" shows as payment on delivery and "2" as credit
        // payment. Any Result other than "Ok" fails the test here.
        String answer = post("/api/formorder", "{\"addressId\":\"1\",\"receiptDate\":\"1403/01/10\",\"receiptTime\":\"8-10\","
                + "\"deliveryDate\":\"1403/01/12\",\"deliveryTime\":\"14-16\",\"paymentType\":\"" + payType + "\",\"discountCode\":\"\","
                + "\"orderItems\":[{\"serviceId\":" + serviceId + ",\"serviceGroupIdAndCount\":\"" + works + "\"}]}", token).getString("Result");
        assertEquals("Ok", answer);
    }

    /**
     * The id must point at a TextView, or the cast throws.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Index into the Response array of the order list at call time. Every caller places one order
     * first, so index 0 is that order.
     */
    private Intent detailIntent(int index) throws Exception {
        JSONArray orders = post("/api/orderlist", "", token).getJSONArray("Response");
        return new Intent().putExtra("Json", orders.getJSONObject(index).toString());
    }

    @Test
    public void statusTabsFilterTheOrders() throws Exception {
        placeOrder(1, "1-1", "1");
        placeOrder(2, "4-2", "1");
        OrdersActivity orders = start(OrdersActivity.class);
        RecyclerView rvOrders = orders.findViewById(R.id.rvOrders), rvStatus = orders.findViewById(R.id.rvStatus);
        waitFor(() -> rvOrders.getChildCount() == 2);
        List<String> rows = rows(rvOrders);
        // The first row carries code A1001, the receipt date 1403/01/10 and a price of 60000 toman
        // for one of work 1.
        assertTrue(rows.get(0), rows.get(0).contains("A1001") && rows.get(0).contains("دریافت: 1403/01/10")
                && rows.get(0).contains("۶۰۰۰۰ تومان"));
        assertTrue(rows.get(1), rows.get(1).contains("A1002"));
        // The second status tab reads confirmed. Neither new order is listed under it, and tab 0
        // brings both rows back.
        assertEquals("تایید شده", texts(rvStatus.getChildAt(1)));

        rvStatus.getChildAt(1).performClick();
        waitFor(() -> rvOrders.getChildCount() == 0);
        rvStatus.getChildAt(0).performClick();
        waitFor(() -> rvOrders.getChildCount() == 2);

        // an order without a delivery date keeps its row, and the orders after it keep theirs
        OrdersActivity.respons.getJSONObject(0).remove("DeliveryDate");
        rvStatus.getChildAt(0).performClick();
        // The condition is always true, so the count is read right after a single wait.
        waitFor(() -> true);
        assertEquals(2, rvOrders.getAdapter().getItemCount());
        assertTrue(rows(rvOrders).get(1), rows(rvOrders).get(1).contains("A1002"));
    }

    @Test
    public void failedListsOfferRetryAndFailedPaymentLinkGivesTheButtonBack() throws Exception {
        placeOrder(1, "1-1", "1");
        post("/api/order-express", "{\"receiptDate\":\"1403/01/10\",\"receiptTime\":\"8-10\",\"deliveryDate\":\"1403/01/12\",\"deliveryTime\":\"14-16\"}", token);
        // Both list screens go through failThenRetry, and each must then show its one order.
        OrdersActivity orders = failThenRetry(OrdersActivity.class);
        RecyclerView rvOrders = orders.findViewById(R.id.rvOrders);
        waitFor(() -> rvOrders.getChildCount() == 1);
        OrderExpressActivity express = failThenRetry(OrderExpressActivity.class);
        RecyclerView rvExpress = express.findViewById(R.id.recyclerView);
        waitFor(() -> rvExpress.getChildCount() == 1);

        OrderDetailActivity detail = start(detailIntent(0), OrderDetailActivity.class);
        // The server is stopped after the detail screen has its data, so only the payment request
        // fails.
        server.stop();
        detail.findViewById(R.id.btnPayment).performClick();
        waitFor(() -> detail.getString(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the pay button must come back and the progress bar must be hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnPayment).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void tappedOrderOpensItsDetail() throws Exception {
        placeOrder(1, "1-2*2-1", "1");
        OrdersActivity orders = start(OrdersActivity.class);
        RecyclerView rvOrders = orders.findViewById(R.id.rvOrders);
        waitFor(() -> rvOrders.getChildCount() == 1);
        rvOrders.getChildAt(0).performClick();
        Intent started = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());

        OrderDetailActivity detail = start(started, OrderDetailActivity.class);
        assertEquals("A1001", text(detail, R.id.txtCode));
        assertEquals("1403/01/10", text(detail, R.id.txtDate1));
        assertEquals("8-10", text(detail, R.id.txtTime1));
        assertEquals("1403/01/12", text(detail, R.id.txtDate2));
        assertEquals("14-16", text(detail, R.id.txtTime2));
        assertEquals("تهران، خیابان آزادی", text(detail, R.id.txtAddress));
        assertEquals("پرداخت در محل", text(detail, R.id.txtPayType));
        // For this order delivery costs 15000 toman and the total is 125000 toman.
        assertEquals("۱۵۰۰۰ تومان", text(detail, R.id.txtDelivery));
        assertEquals("۱۲۵۰۰۰ تومان", text(detail, R.id.txtPrice));
        assertEquals(List.of("کت و شلوار شستشو ۲", "کت و شلوار اتو ۱"), rows(detail.findViewById(R.id.rvList)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnPayment).getVisibility());
    }

    @Test
    public void walletOrderWithFreeDeliveryHasNoPayButton() throws Exception {
        // The wallet is charged with 300000 by marking the returned payment link paid. The order
        // then uses pay type 2 with four of work 3.
        String charge = post("/api/wallet/charge", "{\"amount\":300000}", token).getString("Response");
        markPaid(charge);
        placeOrder(1, "3-4", "2");
        OrderDetailActivity detail = start(detailIntent(0), OrderDetailActivity.class);
        assertEquals("رایگان", text(detail, R.id.txtDelivery));
        assertEquals("۲۴۰۰۰۰ تومان", text(detail, R.id.txtPrice));
        assertEquals("پرداخت اعتباری", text(detail, R.id.txtPayType));
        assertEquals(View.GONE, detail.findViewById(R.id.btnPayment).getVisibility());
    }

    @Test
    public void payOnlineThenReturnShowsPaid() throws Exception {
        placeOrder(1, "1-1", "1");
        // The controller is kept so the test can pause and resume the screen later.
        ActivityController<OrderDetailActivity> controller =
                Robolectric.buildActivity(OrderDetailActivity.class, detailIntent(0)).setup();
        OrderDetailActivity detail = controller.get();
        View pay = detail.findViewById(R.id.btnPayment);
        pay.performClick();
        // A one-element array, because a lambda can only capture effectively final locals but may
        // still write into an array slot.
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        // The payment page is opened as an ACTION_VIEW intent for base followed by /pay/ and a
        // number.
        assertTrue(page[0].getDataString(), page[0].getDataString().matches(base + "/pay/\\d+"));

        markPaid(page[0].getDataString());
        // Marking the link paid changes nothing on screen until the activity resumes. After that
        // the pay type must read credit payment and the button must be gone.
        controller.pause().resume();
        waitFor(() -> text(detail, R.id.txtPayType).equals("پرداخت اعتباری"));
        assertEquals(View.GONE, pay.getVisibility());
    }

    @Test
    public void expressOrderPlacedAppearsInExpressList() throws Exception {
        ExpressActivity express = start(ExpressActivity.class);
        RecyclerView day1 = express.findViewById(R.id.rvDay1), time1 = express.findViewById(R.id.rvTime1),
                day2 = express.findViewById(R.id.rvDay2), time2 = express.findViewById(R.id.rvTime2);
        // Each day list holds five entries and the first time list holds four.
        waitFor(() -> day1.getChildCount() == 5 && day2.getChildCount() == 5 && time1.getChildCount() == 4);
        express.findViewById(R.id.btnSubmit).performClick();
        // Submitting with nothing chosen gives four toasts, one for each of the four lists, and
        // the screen stays open.
        assertEquals(4, ShadowToast.shownToastCount());
        assertFalse(express.isFinishing());

        day1.getChildAt(1).performClick();
        time1.getChildAt(2).performClick();
        day2.getChildAt(0).performClick();
        time2.getChildAt(3).performClick();
        // The day texts are read before submitting, so they can be compared with the list row
        // afterwards.
        String receipt = texts(day1.getChildAt(1)), delivery = texts(day2.getChildAt(0));
        express.findViewById(R.id.btnSubmit).performClick();
        waitFor(express::isFinishing);
        assertEquals("سفارش اکسپرس شما با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());

        OrderExpressActivity list = start(OrderExpressActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() == 1);
        View row = rv.getChildAt(0);
        assertEquals("E1001", ((TextView) row.findViewById(R.id.txtCode)).getText().toString());
        // Time entry 2 of the first list is saved as 14-16, and entry 3 of the second list is
        // saved as 16-18.
        assertEquals(receipt + " 14-16", texts(row.findViewById(R.id.txtDate1)) + " " + texts(row.findViewById(R.id.txtTime1)));
        assertEquals(delivery + " 16-18", texts(row.findViewById(R.id.txtDate2)) + " " + texts(row.findViewById(R.id.txtTime2)));
    }

    @Test
    public void playButtonOnlyOnRowWithVoiceAndEachTapReleasesTheLastClip() throws Exception {
        String body = "{\"receiptDate\":\"1403/01/10\",\"receiptTime\":\"8-10\",\"deliveryDate\":\"1403/01/12\",\"deliveryTime\":\"14-16\"}";
        post("/api/order-express", body, token);
        post("/api/order-express", body, token);
        // The voice is attached to express order 1, which the list shows in its first row.
        server.setExpressVoice(1, base + "/voices/1.mp3");
        OrderExpressActivity list = start(OrderExpressActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.btnPlay).getVisibility());

        // The clip lasts 1000 ms and has no preparation delay, so it can finish on its own.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/voices/1.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The shadows are recorded in creation order, so index 0 is the player made by the first
        // tap.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        View play = rv.getChildAt(0).findViewById(R.id.btnPlay);
        play.performClick();
        waitFor(() -> players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        play.performClick();
        waitFor(() -> players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        // The second tap creates a new player and the first player must already be released, which
        // ShadowMediaPlayer shows as END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // The second clip runs out after 1000 ms and its player must also be released.
        waitFor(() -> players.get(1).getState() == ShadowMediaPlayer.State.END);
    }
}
