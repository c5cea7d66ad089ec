/*
 * Checks the welcome, login and main screens through the AppTest helpers: the support call button,
 * phone login keeping a token, an empty phone number, the categories tab and the profile tab's
 * buttons. Robolectric only records the activities a screen starts. Each test therefore reads the
 * recorded intent with nextStarted and launches the next screen itself with start.
 */
package com.dordelin.almas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.activities.AboutActivity;
import com.dordelin.almas.activities.LoginActivity;
import com.dordelin.almas.activities.MainActivity;
import com.dordelin.almas.activities.MsgActivity;
import com.dordelin.almas.activities.OrderExpressActivity;
import com.dordelin.almas.activities.OrdersActivity;
import com.dordelin.almas.activities.RulesActivity;
import com.dordelin.almas.activities.SupportActivity;
import com.dordelin.almas.activities.TarriffsActivity;
import com.dordelin.almas.activities.WalletActivity;
import com.dordelin.almas.activities.WelcomeActivity;
import com.dordelin.almas.app.G;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void callButtonOpensDialerWithSupportNumber() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        welcome.findViewById(R.id.btnCall).performClick();
        // peekNextStartedActivity leaves the intent in place, so nextStarted can still take it
        // afterwards.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getData().toString());
    }

    @Test
    public void loginKeepsTokenAndOpensMainScreen() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        welcome.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The login screen is started by the test, because the click above only recorded the
        // intent.
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtPhone)).setText("09121234567");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a later request carries the kept token: the stand-in answers the user's own data
        String token = login.getSharedPreferences(G.PREFS, 0).getString(G.TOKEN, "");
        assertEquals("09121234567", post("/api/GetUser", "", token).getJSONObject("Response").getString("Phone"));
        WalletActivity wallet = start(WalletActivity.class);
        TextView credit = wallet.findViewById(R.id.txtCreditValue);
        // A freshly logged-in user's wallet must show a credit of 0.
        waitFor(() -> credit.getText().toString().equals("0"));
    }

    @Test
    public void emptyPhoneOnlyToasts() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> true);
        assertEquals("لطفا شماره موبایل خود را وارد کنید!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // nextStarted gives null here, so the empty phone number started no screen.
        assertEquals(null, nextStarted());
    }

    @Test
    public void categoriesTabShowsActiveGroupCategories() {
        MainActivity main = start(MainActivity.class);
        RecyclerView rvCategory = main.findViewById(R.id.rvCategory);
        waitFor(() -> rvCategory.getChildCount() == 2);
        // bottomNavigation is a static field. Passing true runs the tab listener, which must bring
        // up the categories view with rvService.
        MainActivity.bottomNavigation.setCurrentItem(2, true);
        waitFor(() -> main.findViewById(R.id.rvService) != null);
        RecyclerView rvService = main.findViewById(R.id.rvService);
        waitFor(() -> rvService.getChildCount() == 3);
        // The view two levels above rvService holds the group title as its third child, expected
        // to read clothes.
        assertEquals("لباس", texts(((ViewGroup) rvService.getParent().getParent()).getChildAt(2)));
        assertTrue(rows(rvService).get(0).contains("کت و شلوار"));
    }

    @Test
    public void profileButtonsOpenTheirScreens() {
        MainActivity main = start(MainActivity.class);
        MainActivity.bottomNavigation.setCurrentItem(3, true);
        waitFor(() -> main.findViewById(R.id.btnOrders) != null);
        // buttons and screens are parallel arrays of eight. Button i must start screen i. Each
        // nextStarted takes its intent, so a button that starts nothing gives null and fails at
        // getComponent.
        int[] buttons = {R.id.btnOrders, R.id.btnExpressOrders, R.id.btnWallet, R.id.btnSupport,
                R.id.btnRules, R.id.btnTariffs, R.id.btnMsgs, R.id.btnAbout};
        Class<?>[] screens = {OrdersActivity.class, OrderExpressActivity.class, WalletActivity.class,
                SupportActivity.class, RulesActivity.class, TarriffsActivity.class, MsgActivity.class, AboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }
}
