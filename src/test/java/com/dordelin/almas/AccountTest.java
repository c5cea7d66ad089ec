package com.dordelin.almas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.activities.AboutActivity;
import com.dordelin.almas.activities.MsgActivity;
import com.dordelin.almas.activities.RulesActivity;
import com.dordelin.almas.activities.SupportActivity;
import com.dordelin.almas.activities.TarriffsActivity;
import com.dordelin.almas.activities.WalletActivity;
import com.dordelin.almas.app.G;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    private static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imgType)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void walletTopUpOpensPaymentPageAndPaidChargeShowsInStock() throws Exception {
        String token = loginAs("09121234567");
        WalletActivity wallet = start(WalletActivity.class);
        TextView credit = wallet.findViewById(R.id.txtCreditValue);
        View panel = wallet.findViewById(R.id.viewAddCredit);
        EditText edtPrice = wallet.findViewById(R.id.edtPrice);
        waitFor(() -> wallet.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("0", credit.getText().toString());

        wallet.findViewById(R.id.btnAddCredit).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        wallet.findViewById(R.id.btnClose).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        wallet.findViewById(R.id.btnAddCredit).performClick();
        wallet.findViewById(R.id.btnSubmit).performClick();
        assertEquals("لطفا مبلغ را وارد کنید", ShadowToast.getTextOfLatestToast());
        edtPrice.setText("99999999999");
        wallet.findViewById(R.id.btnSubmit).performClick();
        assertEquals("مبلغ وارد شده معتبر نیست", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // the preset is in rials; the server is asked for a tenth of it, in tomans
        wallet.findViewById(R.id.btnPrice2).performClick();
        assertEquals("1000000", edtPrice.getText().toString());
        wallet.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> panel.getVisibility() == View.GONE);
        Intent pay = nextStarted();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(base + "/pay/1", pay.getDataString());

        markPaid(pay.getDataString());
        // a wallet-paid order (45000 + 15000 delivery) records a decrease
        post("/api/address/add", "{\"Title\":\"خانه\",\"Address\":\"تهران\",\"Phone\":\"02100000001\","
                + "\"GoogleMapX\":\"35.7\",\"GoogleMapY\":\"51.4\"}", token);
        post("/api/formorder", "{\"addressId\":1,\"receiptDate\":\"d1\",\"receiptTime\":\"8-10\",\"deliveryDate\":\"d2\","
                + "\"deliveryTime\":\"8-10\",\"paymentType\":\"2\",\"discountCode\":\"\",\"orderItems\":"
                + "[{\"serviceId\":1,\"serviceGroupIdAndCount\":\"1-1\"}]}", token);

        WalletActivity again = start(WalletActivity.class);
        TextView credit2 = again.findViewById(R.id.txtCreditValue);
        RecyclerView rv = again.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("40,000 تومان", credit2.getText().toString());
        List<String> rows = rows(rv);
        assertTrue(rows.get(0), rows.get(0).startsWith("افزایش") && rows.get(0).endsWith("100,000 تومان"));
        assertTrue(rows.get(1), rows.get(1).startsWith("کاهش") && rows.get(1).endsWith("60,000 تومان"));
        assertEquals(R.mipmap.ic_increase, icon(rv.getChildAt(0)));
        assertEquals(R.mipmap.ic_decrease, icon(rv.getChildAt(1)));
    }

    @Test
    public void supportTicketIsStoredAndEmptyFieldsOnlyToast() throws Exception {
        loginAs("09121234567");
        SupportActivity support = start(SupportActivity.class);
        EditText title = support.findViewById(R.id.edtTitle), msg = support.findViewById(R.id.edtMsg);
        View progress = support.findViewById(R.id.progressBar);
        support.findViewById(R.id.btnSubmit).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        title.setText("تاخیر در تحویل");
        support.findViewById(R.id.btnSubmit).performClick();
        assertEquals(View.GONE, progress.getVisibility()); // nothing sent
        waitFor(() -> true);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("لطفا پیام خود را وارد کنید!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.tickets().isEmpty());
        assertFalse(support.isFinishing());

        // WhatsApp: nothing happens without the app, the chat opens with it
        support.findViewById(R.id.btnWhatsApp).performClick();
        assertNull(nextStarted());
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+980000000000&text="))
                .setPackage("com.whatsapp");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.whatsapp";
        ri.activityInfo.name = "com.whatsapp.Conversation";
        shadowOf(support.getPackageManager()).addResolveInfoForIntent(chat, ri);
        support.findViewById(R.id.btnWhatsApp).performClick();
        Intent started = nextStarted();
        assertEquals("com.whatsapp", started.getPackage());
        assertEquals(chat.getData(), started.getData());

        msg.setText("سفارش من دیر رسید");
        support.findViewById(R.id.btnSubmit).performClick();
        waitFor(support::isFinishing);
        assertEquals("درخواست شما با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
        Map<String, Object> ticket = server.tickets().get(0);
        assertEquals("تاخیر در تحویل", ticket.get("Title"));
        assertEquals("سفارش من دیر رسید", ticket.get("description"));
        assertEquals("09121234567", ticket.get("phone"));
    }

    @Test
    public void rulesAndTariffsShowServerHtmlUnderTheirStyle() {
        RulesActivity rules = start(RulesActivity.class);
        WebView rulesWeb = rules.findViewById(R.id.webView);
        waitFor(() -> loaded(rulesWeb) != null);
        assertTrue(loaded(rulesWeb).startsWith("<head><style type='text/css'>@font-face"));
        assertTrue(loaded(rulesWeb).endsWith("</style><h3>حریم خصوصی</h3><p>اطلاعات شما فقط برای ثبت و پیگیری سفارش"
                + " به کار می\u200cرود و در اختیار دیگران قرار نمی\u200cگیرد.</p>"));

        TarriffsActivity tariffs = start(TarriffsActivity.class);
        WebView tariffsWeb = tariffs.findViewById(R.id.webView);
        waitFor(() -> loaded(tariffsWeb) != null);
        assertTrue(loaded(tariffsWeb).contains("direction:rtl"));
        assertTrue(loaded(tariffsWeb).endsWith("</style><h3>تعرفه\u200cها</h3><p>هزینه ارسال ۱۵۰۰۰ تومان است"
                + " و برای سفارش\u200cهای ۲۰۰۰۰۰ تومان و بیشتر رایگان است.</p>"));
    }

    @Test
    public void failedLoadsOfRulesTariffsAndWalletOfferRetry() throws Exception {
        String token = loginAs("09121234567");
        markPaid(post("/api/wallet/charge", "{\"amount\":1000}", token).getString("Response"));
        RulesActivity rules = failThenRetry(RulesActivity.class);
        waitFor(() -> loaded(rules.findViewById(R.id.webView)) != null);
        TarriffsActivity tariffs = failThenRetry(TarriffsActivity.class);
        waitFor(() -> loaded(tariffs.findViewById(R.id.webView)) != null);
        WalletActivity wallet = failThenRetry(WalletActivity.class);
        waitFor(() -> ((TextView) wallet.findViewById(R.id.txtCreditValue)).getText().toString().equals("1,000 تومان"));
    }

    @Test
    public void messagesListWithTheirAges() throws Exception {
        loginAs("09121234567");
        MsgActivity msgs = start(MsgActivity.class);
        RecyclerView rv = msgs.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() == 2);
        View first = rv.getChildAt(0), second = rv.getChildAt(1);
        String age = ((TextView) first.findViewById(R.id.txtDate)).getText().toString();
        assertEquals(G.dateDiff("2023-10-01T10:30:00"), age);
        assertTrue(age, age.matches("[۰-۹]+ (سال|ماه) پیش"));
        assertEquals("تخفیف پاییزه", ((TextView) first.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("با کد OFF10 ده درصد تخفیف بگیرید.",
                ((TextView) first.findViewById(R.id.txtMsg)).getText().toString().trim());
        assertEquals(View.VISIBLE, first.findViewById(R.id.cardImg).getVisibility());
        assertEquals("ساعات کاری", ((TextView) second.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(G.dateDiff("2023-09-15T09:00:00"), ((TextView) second.findViewById(R.id.txtDate)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.cardImg).getVisibility());
    }

    @Test
    public void aboutShowsTextAndSocialLinkOpens() {
        AboutActivity about = start(AboutActivity.class);
        WebView webView = about.findViewById(R.id.webView);
        RecyclerView rvSocial = about.findViewById(R.id.rvSocial);
        waitFor(() -> rvSocial.getChildCount() == 2);
        assertTrue(loaded(webView).endsWith("</style><h3>درباره ما</h3><p>الماس، خدمات خشکشویی و نظافت منزل در محل شما.</p>"));
        rvSocial.getChildAt(1).findViewById(R.id.vRoot).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://t.me/example", open.getDataString());
    }

    @Test
    public void offlineSnackbarRetryLoadsOnceNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        RulesActivity rules = start(RulesActivity.class);
        waitFor(() -> rules.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        TextView text = rules.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(rules.getString(R.string.connection_error), text.getText().toString());
        View retry = rules.findViewById(com.google.android.material.R.id.snackbar_action);
        WebView webView = rules.findViewById(R.id.webView);
        waitFor(() -> true);
        assertNull(loaded(webView));

        shadowOf(cm).setActiveNetworkInfo(network);
        retry.performClick();
        waitFor(() -> loaded(webView) != null);
        assertTrue(loaded(webView).contains("حریم خصوصی"));
    }

    @Test
    public void priceAgeAndDigitRules() {
        assertEquals("توافقی", G.priceFormat(-1));
        assertEquals("0 تومان", G.priceFormat(0));
        assertEquals("1,234,567 تومان", G.priceFormat(1234567));
        assertEquals("کد ۰۱۲۳۴۵۶۷۸۹ A", G.replaceEnglish("کد 0123456789 A"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        assertEquals("لحظاتی پیش", G.dateDiff(f.format(new Date(now - 20_000))));
        assertEquals("۵ دقیقه پیش", G.dateDiff(f.format(new Date(now - 5 * 60_000 - 20_000))));
        assertEquals("۳ ساعت پیش", G.dateDiff(f.format(new Date(now - 3 * 3600_000 - 60_000))));
        assertEquals("۱۲ روز پیش", G.dateDiff(f.format(new Date(now - 12 * 86400_000L - 3600_000))));
    }
}
