package com.dordelin.almas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.activities.AddressActivity;
import com.dordelin.almas.activities.MainActivity;
import com.dordelin.almas.activities.SelectAddressActivity;
import com.dordelin.almas.activities.SelectTimeActivity;
import com.dordelin.almas.activities.SubmitCartActivity;
import com.dordelin.almas.app.G;
import com.dordelin.almas.app.Order;
import com.dordelin.almas.models.CartModel;
import com.dordelin.almas.models.WorkModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderFlowTest extends AppTest {

    /** A cart line of a service with its works, as ServiceDetailActivity adds it. */
    private static void addLine(int serviceId, String title, WorkModel... works) {
        // The works are copied into an ArrayList because Arrays.asList is fixed-size, and the cart
        // code may need to change the list.
        Order.cart.add(new CartModel(serviceId, title, "", new ArrayList<>(Arrays.asList(works)), "", "", "", ""));
    }

    /** Service 1: washing ×2 (90,000), ironing ×0; payable with delivery 105,000. */
    private static void suitCart() {
        // Only washing counts: 2 × 45,000 = 90,000 as the total, plus 15,000 delivery gives the
        // 105,000 payable the submit tests wait for.
        addLine(1, "کت و شلوار", new WorkModel(1, "شستشو", 45000, "دست", 2), new WorkModel(2, "اتو", 20000, "دست", 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void choose(RecyclerView rv, int position) {
        // Rows listen on their root view; the idle afterwards lets the adapter redraw the chosen
        // row and store the choice.
        rv.getChildAt(position).findViewById(R.id.vRoot).performClick();
        waitFor(() -> true);
    }

    private static String dialogText() {
        // All texts under the dialog's content view, joined with spaces, so tests can match the
        // start of a message.
        return texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.content));
    }

    /** Clicks the index-th Button (one per addButton, in order) of the latest CFAlertDialog. */
    private static void clickDialogButton(int index) {
        pressDialogButton(index);
        waitFor(() -> true);
    }

    /** The same click, leaving the answers it asks for unhandled until the test waits. */
    private static void pressDialogButton(int index) {
        // Buttons are found among the decor view's touchables in their order, so index 0 is the
        // first Button added to the dialog.
        ArrayList<View> found = ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables();
        found.removeIf(v -> !(v instanceof Button));
        found.get(index).performClick();
    }

    private static void chooseAllTimes(SelectTimeActivity time) {
        RecyclerView d1 = time.findViewById(R.id.rvDay1), t1 = time.findViewById(R.id.rvTime1),
                d2 = time.findViewById(R.id.rvDay2), t2 = time.findViewById(R.id.rvTime2);
        // The screen shows five days and four time slots in each of its two list pairs; choosing
        // before they fill would miss rows.
        waitFor(() -> d1.getChildCount() == 5 && t1.getChildCount() == 4 && d2.getChildCount() == 5 && t2.getChildCount() == 4);
        // These picks give the first time "14-16" and the second "16-18", as later asserted
        // against Order and the placed order.
        choose(d1, 1);
        choose(t1, 2);
        choose(d2, 0);
        choose(t2, 3);
    }

    @Test
    public void cartShowsLinePricesAndDeleteUpdatesListBadgeAndEmptyView() {
        suitCart();
        // The second work has a price of -1, which makes that line's total show as a word rather
        // than a sum.
        addLine(4, "فرش ماشینی", new WorkModel(8, "شستشو", 30000, "متر", 1), new WorkModel(9, "لکه گیری", -1, "متر", 1));
        MainActivity main = start(MainActivity.class);
        // Tab 1 is the cart; its fragment views exist only after the switch has been laid out.
        MainActivity.bottomNavigation.setCurrentItem(1, true);
        waitFor(() -> main.findViewById(R.id.rvCart) != null);
        RecyclerView rv = main.findViewById(R.id.rvCart);
        View cartTab = ((ViewGroup) MainActivity.bottomNavigation).getChildAt(1);
        waitFor(() -> rv.getChildCount() == 2);
        // The cart tab's label carries the number of cart lines, and drops the number when the
        // cart is empty.
        assertEquals("سبد 2", texts(cartTab));
        assertTrue(rows(rv).get(0), rows(rv).get(0).contains("شستشو | 2 دست | 45,000 تومان"));
        assertTrue(rows(rv).get(0).endsWith("90,000 تومان"));
        // A work with quantity 0 is left out of its line.
        assertFalse(rows(rv).get(0).contains("اتو"));
        assertTrue(rows(rv).get(1), rows(rv).get(1).endsWith("توافقی"));

        main.findViewById(R.id.btnNext).performClick();
        assertEquals(SelectTimeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Deleting updates the list, the tab count and Order.cart; deleting the last line swaps
        // the cart view for the empty view.
        rv.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        waitFor(() -> rv.getChildCount() == 1);
        assertTrue(rows(rv).get(0).startsWith("فرش ماشینی"));
        assertEquals("سبد 1", texts(cartTab));
        rv.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        // With no row left there is nothing to wait for, so one idle lets the delete take effect.
        waitFor(() -> true);
        assertTrue(Order.cart.isEmpty());
        assertEquals("سبد", texts(cartTab));
        assertEquals(View.GONE, main.findViewById(R.id.viewCart).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewEmpty).getVisibility());
    }

    @Test
    public void timesToastPerMissingChoiceAndAllFourOpenAddresses() {
        SelectTimeActivity time = start(SelectTimeActivity.class);
        RecyclerView d1 = time.findViewById(R.id.rvDay1), t1 = time.findViewById(R.id.rvTime1);
        waitFor(() -> d1.getChildCount() == 5 && t1.getChildCount() == 4);
        // Nothing chosen gives four toasts, one per missing day or time.
        time.findViewById(R.id.btnSubmit).performClick();
        assertEquals(4, ShadowToast.shownToastCount());
        choose(d1, 1);
        choose(t1, 2);
        // With the first day and time chosen, only the two delivery choices are missing, so the
        // count grows by two to 6, and no screen is opened.
        time.findViewById(R.id.btnSubmit).performClick();
        assertEquals(6, ShadowToast.shownToastCount());
        assertEquals("لطفا ساعت تحویل را وارد کنید!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());

        // Chooses all four again; the first two picks repeat the earlier ones, and submitting now
        // adds no toast and opens the address list.
        chooseAllTimes(time);
        time.findViewById(R.id.btnSubmit).performClick();
        assertEquals(6, ShadowToast.shownToastCount());
        assertEquals(SelectAddressActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The chosen day is stored as the text shown in its row.
        assertEquals(rows(d1).get(1), Order.date1);
        assertEquals("14-16", Order.time1);
        assertEquals("16-18", Order.time2);
    }

    @Test
    public void failedDaysOfferOneRetryForBothLists() {
        // One retry must refill both day lists, not only the first request that failed.
        SelectTimeActivity time = failThenRetry(SelectTimeActivity.class);
        RecyclerView d1 = time.findViewById(R.id.rvDay1), d2 = time.findViewById(R.id.rvDay2);
        waitFor(() -> d1.getChildCount() == 5 && d2.getChildCount() == 5);
    }

    @Test
    public void addressListRetriesReadsEmptyCoordinatesAndTakesQuickDeletes() throws Exception {
        // The addresses are added straight to the backend with empty coordinates, which the list
        // must read without failing.
        String token = loginAs("09121234567");
        for (String title : new String[] {"خانه", "محل کار", "باغ"})
            post("/api/address/add", "{\"Title\":\"" + title + "\",\"Address\":\"تهران\",\"Phone\":\"021\",\"GoogleMapX\":\"\",\"GoogleMapY\":\"\"}", token);
        SelectAddressActivity list = failThenRetry(SelectAddressActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() == 3);

        // two deletes before either answer comes: each answer takes its own row
        rv.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        // No idle between the two deletes, so both requests are out before either answer is
        // handled; each answer must then remove its own row, leaving the third address.
        pressDialogButton(0);
        rv.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        pressDialogButton(0);
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals(1, post("/api/address", "", token).getJSONArray("Response").length());
        assertTrue(rows(rv).get(0), rows(rv).get(0).startsWith("باغ"));
    }

    @Test
    public void addressesAddEditPickAndDelete() throws Exception {
        String token = loginAs("09121234567");
        post("/api/address/add", "{\"Title\":\"خانه\",\"Address\":\"تهران، خیابان اول\",\"Phone\":\"02122222222\",\"GoogleMapX\":\"35.7\",\"GoogleMapY\":\"51.4\"}", token);
        // The controller is kept so that pause and resume can stand in for coming back from the
        // address form.
        ActivityController<SelectAddressActivity> c = Robolectric.buildActivity(SelectAddressActivity.class).setup();
        SelectAddressActivity list = c.get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() == 1);
        // With no address chosen, the next button only shows a toast.
        list.findViewById(R.id.btnNext).performClick();
        assertEquals("آدرس خود را انتخاب کنید", ShadowToast.getTextOfLatestToast());

        // add: every empty field toasts, then the filled form is posted and the list shows it on return
        list.findViewById(R.id.btnAddAddress).performClick();
        Intent add = nextStarted();
        // Type 1 opens the form for a new address; editing sends Type 2.
        assertEquals(1, add.getIntExtra("Type", 0));
        AddressActivity form = start(add, AddressActivity.class);
        form.findViewById(R.id.btnSubmit).performClick();
        // Submitting an empty form shows one toast per empty field, four in all.
        assertEquals(4, ShadowToast.shownToastCount());
        ((EditText) form.findViewById(R.id.edtTitle)).setText("محل کار");
        ((EditText) form.findViewById(R.id.edtAddress)).setText("تهران، خیابان دوم");
        ((EditText) form.findViewById(R.id.edtPhone)).setText("02133333333");
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);
        // The list is reloaded on resume, which is why it shows the new address only after this.
        c.pause().resume();
        waitFor(() -> rv.getChildCount() == 2);
        // A row's text joins title, address and the labels of its edit and delete buttons.
        assertEquals("محل کار تهران، خیابان دوم ویرایش حذف", rows(rv).get(1));

        // edit the first: fields filled in, coordinates kept
        rv.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        Intent edit = nextStarted();
        assertEquals(2, edit.getIntExtra("Type", 0));
        form = start(edit, AddressActivity.class);
        assertEquals("تهران، خیابان اول", text(form, R.id.edtAddress));
        assertEquals("02122222222", text(form, R.id.edtPhone));
        ((EditText) form.findViewById(R.id.edtTitle)).setText("منزل");
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);
        c.pause().resume();
        // Editing changes the title only; the coordinates stored with the first address must come
        // back unchanged from the backend.
        waitFor(() -> rows(rv).size() == 2 && rows(rv).get(0).startsWith("منزل تهران، خیابان اول"));
        JSONObject first = post("/api/address", "", token).getJSONArray("Response").getJSONObject(0);
        assertEquals("35.7", first.getString("GoogleMapX"));
        assertEquals("51.4", first.getString("GoogleMapY"));

        // pick the second, then delete the first after confirming
        choose(rv, 1);
        JSONObject second = post("/api/address", "", token).getJSONArray("Response").getJSONObject(1);
        assertEquals(second.getInt("Id"), Order.address);
        list.findViewById(R.id.btnNext).performClick();
        assertEquals(SubmitCartActivity.class.getName(), nextStarted().getComponent().getClassName());
        rv.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        // Button 0 confirms the delete; only after that is the row removed from the list and the
        // backend.
        clickDialogButton(0);
        waitFor(() -> rv.getChildCount() == 1);
        assertTrue(rows(rv).get(0).startsWith("محل کار"));
        assertEquals(1, post("/api/address", "", token).getJSONArray("Response").length());
    }

    @Test
    public void discountCodeLowersPayableAndUnknownCodeShowsError() throws Exception {
        loginAs("09121234567");
        suitCart();
        SubmitCartActivity submit = start(SubmitCartActivity.class);
        // Waits for the post message card as well, since it comes from a separate answer than the
        // prices.
        waitFor(() -> text(submit, R.id.txtPayable).equals("105,000 تومان")
                && submit.findViewById(R.id.cardPostMsg).getVisibility() == View.VISIBLE);
        assertEquals("90,000 تومان", text(submit, R.id.txtTotal));
        assertEquals("ندارد", text(submit, R.id.txtDiscount));
        assertEquals("15,000 تومان", text(submit, R.id.txtDelivery));
        assertTrue(text(submit, R.id.txtPostMsg).startsWith("سفارش‌های ثبت‌شده"));

        // An empty code is refused locally with a toast, without asking the backend.
        submit.findViewById(R.id.btnDiscount).performClick();
        assertEquals("کد تخفیف را وارد کنید", ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.edtCode)).setText("OFF10");
        submit.findViewById(R.id.btnDiscount).performClick();
        // The discount of 9,000 is a tenth of the 90,000 total, so the payable drops from 105,000
        // to 96,000.
        waitFor(() -> text(submit, R.id.txtPayable).equals("96,000 تومان"));
        assertEquals("9,000 تومان", text(submit, R.id.txtDiscount));
        assertTrue(dialogText().startsWith("مبلغ 9,000 تومان تخفیف روی سفارش شما اعمال شد"));
        // Closing the dialog leaves the accepted code in Order.discountCode for the order request.
        clickDialogButton(0);
        assertEquals("OFF10", Order.discountCode);

        ((EditText) submit.findViewById(R.id.edtCode)).setText("BAD");
        submit.findViewById(R.id.btnDiscount).performClick();
        // A refused code shows a toast and leaves the earlier discount and payable as they were.
        waitFor(() -> "کد تخفیف معتبر نیست".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("96,000 تومان", text(submit, R.id.txtPayable));
    }

    @Test
    public void cashOrderIsPlacedAndFlowCloses() throws Exception {
        // Runs the real chain of screens, each started from the intent the previous one fired.
        String token = loginAs("09121234567");
        post("/api/address/add", "{\"Title\":\"خانه\",\"Address\":\"تهران، خیابان اول\",\"Phone\":\"021\",\"GoogleMapX\":\"0\",\"GoogleMapY\":\"0\"}", token);
        suitCart();
        SelectTimeActivity time = start(SelectTimeActivity.class);
        chooseAllTimes(time);
        time.findViewById(R.id.btnSubmit).performClick();
        SelectAddressActivity address = start(nextStarted(), SelectAddressActivity.class);
        RecyclerView rv = address.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() == 1);
        choose(rv, 0);
        address.findViewById(R.id.btnNext).performClick();
        SubmitCartActivity submit = start(nextStarted(), SubmitCartActivity.class);
        waitFor(() -> text(submit, R.id.txtPayable).equals("105,000 تومان"));
        ((EditText) submit.findViewById(R.id.edtCode)).setText("OFF20");
        submit.findViewById(R.id.btnDiscount).performClick();
        // With this code the payable is 105,000 − 18,000 = 87,000, the discount being a fifth of
        // the 90,000 total.
        waitFor(() -> text(submit, R.id.txtPayable).equals("87,000 تومان"));
        clickDialogButton(0);

        submit.findViewById(R.id.btnCash).performClick();
        submit.findViewById(R.id.btnSubmit).performClick();
        // Placing a cash order closes the whole flow: the time and address screens finish too, the
        // cart is emptied and the address choice reset to -1.
        waitFor(submit::isFinishing);
        assertEquals("سفارش شما با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
        assertTrue(time.isFinishing());
        assertTrue(address.isFinishing());
        assertTrue(Order.cart.isEmpty());
        assertEquals(-1, Order.address);

        JSONArray orders = post("/api/orderlist", "", token).getJSONArray("Response");
        assertEquals(1, orders.length());
        JSONObject order = orders.getJSONObject(0);
        // The backend returns the final price written in Persian digits.
        assertEquals("۸۷۰۰۰", order.getString("FinalPrice"));
        assertEquals("پرداخت در محل", order.getString("PayType"));
        assertEquals(Order.date1, order.getString("ReceiptDate"));
        assertEquals("16-18", order.getString("DeliveryTime"));
        assertEquals(2, order.getJSONArray("OrderItems").getJSONObject(0).getInt("Count"));
        JSONObject sent = new JSONObject(server.lastBody("/api/formorder")).getJSONArray("orderItems").getJSONObject(0);
        assertEquals("1-2", sent.getString("serviceGroupIdAndCount"));
    }

    @Test
    public void submitGivesTheButtonBackAfterFailedOrRefusedRequests() throws Exception {
        loginAs("09121234567");
        suitCart();
        // The controller lets pause and resume re-run the screen's loading under each backend
        // state below.
        ActivityController<SubmitCartActivity> c = Robolectric.buildActivity(SubmitCartActivity.class).setup();
        SubmitCartActivity submit = c.get();
        View btnSubmit = submit.findViewById(R.id.btnSubmit);
        waitFor(() -> text(submit, R.id.txtPayable).equals("105,000 تومان") && btnSubmit.getVisibility() == View.VISIBLE);

        server.stop();
        // With the backend down, reloading shows the request error and must not leave the submit
        // button hidden.
        c.pause().resume();
        waitFor(() -> submit.getString(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, btnSubmit.getVisibility());
        submit.findViewById(R.id.btnCredit).performClick();
        // A credit order with the backend down asks for confirmation first; after it fails, a
        // second toast appears and the button is usable again.
        btnSubmit.performClick();
        clickDialogButton(0);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(View.VISIBLE, btnSubmit.getVisibility());

        restartServer();
        // Clearing the preferences drops the stored token, so the next reload is refused as not
        // logged in, and the button must still come back.
        RuntimeEnvironment.getApplication().getSharedPreferences(G.PREFS, 0).edit().clear().commit();
        c.pause().resume();
        waitFor(() -> "لطفا ابتدا وارد حساب کاربری خود شوید".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, btnSubmit.getVisibility());
    }

    @Test
    public void creditAboveStockOpensPaymentPageInsteadOfOrdering() throws Exception {
        String token = loginAs("09121234567");
        suitCart();
        SubmitCartActivity submit = start(SubmitCartActivity.class);
        waitFor(() -> text(submit, R.id.txtPayable).equals("105,000 تومان"));
        submit.findViewById(R.id.btnCredit).performClick();
        submit.findViewById(R.id.btnSubmit).performClick();
        // The payable exceeds the user's credit, so the dialog offers to pay the 105000 before
        // ordering.
        assertTrue(dialogText().contains("105000"));
        clickDialogButton(0);
        // A one-element array lets the lambda store the intent it takes off the queue, since a
        // lambda cannot assign a local variable.
        Intent[] pay = new Intent[1];
        waitFor(() -> (pay[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, pay[0].getAction());
        assertTrue(pay[0].getDataString(), pay[0].getDataString().matches(Pattern.quote(base) + "/pay/\\d+"));
        assertFalse(submit.isFinishing());
        assertEquals(0, post("/api/orderlist", "", token).getJSONArray("Response").length());
    }
}
