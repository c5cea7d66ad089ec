package com.dordelin.almas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.activities.ExpressActivity;
import com.dordelin.almas.activities.MainActivity;
import com.dordelin.almas.activities.SearchActivity;
import com.dordelin.almas.activities.ServiceDetailActivity;
import com.dordelin.almas.adapters.DiscountAdapter;
import com.dordelin.almas.app.Order;
import com.dordelin.almas.fragments.CategoryFragment;
import com.dordelin.almas.models.TopModel;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTest {

    /** Starts MainActivity (tab 0 Home) and waits until the main page has filled the discount list. */
    private static MainActivity home() {
        MainActivity main = start(MainActivity.class);
        RecyclerView rvDiscount = main.findViewById(R.id.rvDiscount);
        waitFor(() -> rvDiscount.getChildCount() == 2);
        return main;
    }

    /**
     * Reads the plain default colour of a row's image card; the chosen group shows colorAccent and
     * the others lightblue.
     */
    private static int cardColor(RecyclerView rv, int row) {
        return ((CardView) rv.getChildAt(row).findViewById(R.id.cardImg)).getCardBackgroundColor().getDefaultColor();
    }

    /**
     * Takes the next started intent off Robolectric's queue, so each call sees the next screen
     * opened, and fails if it is not the service detail screen.
     */
    private static Intent nextDetail() {
        Intent i = nextStarted();
        assertEquals(ServiceDetailActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Opens the detail screen directly with the Id, Title and Icon extras, without passing through
     * home, and waits until the work list has at least one row.
     */
    private static ServiceDetailActivity detail(int id, String title) {
        Intent intent = new Intent().putExtra("Id", id).putExtra("Title", title).putExtra("Icon", "pic");
        ServiceDetailActivity d = start(intent, ServiceDetailActivity.class);
        RecyclerView rvWork = d.findViewById(R.id.rvWork);
        waitFor(() -> rvWork.getChildCount() > 0);
        return d;
    }

    private static void click(ServiceDetailActivity d, int row, int button) {
        ((RecyclerView) d.findViewById(R.id.rvWork)).getChildAt(row).findViewById(button).performClick();
    }

    /**
     * Quantity as the row shows it, to check the view and not only the model.
     */
    private static String q(ServiceDetailActivity d, int row) {
        return texts(((RecyclerView) d.findViewById(R.id.rvWork)).getChildAt(row).findViewById(R.id.txtQ));
    }

    @Test
    public void homeShowsBannersGroupsCategoriesTopAndDiscounts() {
        MainActivity main = home();
        ViewGroup slider = main.findViewById(R.id.imageSlider);
        // The slider's first child holds one view per banner, so its child count is the number of
        // banners loaded.
        assertEquals(2, ((ViewGroup) slider.getChildAt(0)).getChildCount());

        RecyclerView rvGroup = main.findViewById(R.id.rvGroup);
        assertEquals(List.of("خشکشویی", "خدمات منزل"), rows(rvGroup));
        // Group 0 is highlighted because AppTest resets HomeFragment.activeGroup to 0 before each
        // test.
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), cardColor(rvGroup, 0));
        assertEquals(ContextCompat.getColor(main, R.color.lightblue), cardColor(rvGroup, 1));
        assertEquals(List.of("لباس", "فرش و پتو"), rows(main.findViewById(R.id.rvCategory)));

        List<String> top = rows(main.findViewById(R.id.rvTop));
        assertEquals(3, top.size());
        // The message argument prints the whole row text if the check fails, which helps when the
        // row layout changes.
        assertTrue(top.get(0), top.get(0).contains("کت و شلوار") && top.get(0).contains("20000 - 60000"));
        assertTrue(top.get(1), top.get(1).contains("فرش ماشینی"));
        assertTrue(top.get(2), top.get(2).contains("نظافت منزل"));

        // service 2 (works 15000, 10000) at 20%: old 15000 struck through, new 12000, countdown from 2:15:30
        View disc = ((RecyclerView) main.findViewById(R.id.rvDiscount)).getChildAt(0);
        TextView old = disc.findViewById(R.id.txtPrice);
        assertEquals("پیراهن", texts(disc.findViewById(R.id.txtTitle)));
        assertEquals("15000", texts(old));
        // The old price is struck through by a paint flag rather than by its text, so the flag bit
        // is tested directly.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("12000", texts(disc.findViewById(R.id.txtNewPrice)));
        assertEquals("%20", texts(disc.findViewById(R.id.txtDiscount)));
        // Only the hours and minutes are fixed; the seconds may already have ticked down while the
        // looper was idled.
        assertTrue(texts(disc.findViewById(R.id.txtCountDown)), texts(disc.findViewById(R.id.txtCountDown)).startsWith("02:15:"));
        assertTrue(rows(main.findViewById(R.id.rvDiscount)).get(1).contains("شستشوی مبل"));
    }

    @Test
    public void failedMainPageOffersRetryThatLoadsIt() {
        // After the retry the whole main page must load, not just the list that failed first.
        MainActivity main = failThenRetry(MainActivity.class);
        RecyclerView rvDiscount = main.findViewById(R.id.rvDiscount);
        waitFor(() -> rvDiscount.getChildCount() == 2);
        assertEquals(List.of("لباس", "فرش و پتو"), rows(main.findViewById(R.id.rvCategory)));
    }

    @Test
    public void discountTimerNotOfTheFormHidesOnlyItsCountdown() {
        MainActivity main = home();
        RecyclerView rvDiscount = main.findViewById(R.id.rvDiscount);
        // Swaps in an adapter with hand-made timers: the first has two colon-separated parts after
        // the bar, the second has three.
        rvDiscount.setAdapter(new DiscountAdapter(main, List.of(
                new TopModel(2, "پیراهن", "", "12000", "15000", 20, "2 | 15:30"),
                new TopModel(7, "شستشوی مبل", "", "51000", "60000", 15, "5 | 0:45:0"))));
        waitFor(() -> rvDiscount.getChildCount() == 2);
        // Only the countdown of the odd timer is hidden; its new price is still shown and the
        // other row keeps its countdown.
        assertEquals(View.GONE, rvDiscount.getChildAt(0).findViewById(R.id.txtCountDown).getVisibility());
        assertEquals("12000", texts(rvDiscount.getChildAt(0).findViewById(R.id.txtNewPrice)));
        assertEquals(View.VISIBLE, rvDiscount.getChildAt(1).findViewById(R.id.txtCountDown).getVisibility());
    }

    @Test
    public void categoryLeftFromALongerGroupFallsBackToTheFirst() {
        // Category index 2 does not exist in the first group, which has two categories, so the
        // categories tab must fall back to index 0.
        CategoryFragment.activeCat = 2;
        MainActivity main = home();
        // The navigation bar is static, so it can be switched without the activity; the tab's
        // views appear only after its fragment is laid out, hence the wait for rvService.
        MainActivity.bottomNavigation.setCurrentItem(2, true);
        waitFor(() -> main.findViewById(R.id.rvService) != null);
        RecyclerView rvService = main.findViewById(R.id.rvService);
        waitFor(() -> rvService.getChildCount() == 3);
        // The first category's name is expected in the header, and its three services fill the
        // list.
        assertEquals("لباس", texts(((ViewGroup) rvService.getParent().getParent()).getChildAt(2)));
    }

    @Test
    public void tappingAnotherGroupShowsItsCategories() {
        MainActivity main = home();
        RecyclerView rvGroup = main.findViewById(R.id.rvGroup);
        // A real touch sequence is sent because the group list listens through a
        // RecyclerTouchListener and would ignore performClick.
        tap(rvGroup, 1);
        assertEquals(List.of("نظافت", "پرده"), rows(main.findViewById(R.id.rvCategory)));
        // The highlight moves with the tap: colours of the first and second group swap.
        assertEquals(ContextCompat.getColor(main, R.color.lightblue), cardColor(rvGroup, 0));
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), cardColor(rvGroup, 1));
    }

    @Test
    public void tappingCategoryOpensCategoriesTabOnItAndServiceOpensDetail() {
        MainActivity main = home();
        RecyclerView rvCategory = main.findViewById(R.id.rvCategory);
        // Category rows listen on their root view, so a plain click is enough here, unlike the
        // group list.
        rvCategory.getChildAt(1).findViewById(R.id.vRoot).performClick();
        waitFor(() -> main.findViewById(R.id.rvService) != null);
        RecyclerView rvService = main.findViewById(R.id.rvService);
        waitFor(() -> rvService.getChildCount() == 2);
        // the header under the category strip (the strip's cards hold txtTitle views too)
        assertEquals("فرش و پتو", texts(((ViewGroup) rvService.getParent().getParent()).getChildAt(2)));
        assertTrue(rows(rvService).get(0).contains("فرش ماشینی"));
        assertTrue(rows(rvService).get(1).contains("پتو"));

        // The second service of that category is opened, and its extras carry its Id and title.
        rvService.getChildAt(1).findViewById(R.id.vRoot).performClick();
        Intent d = nextDetail();
        assertEquals(5, d.getIntExtra("Id", 0));
        assertEquals("پتو", d.getStringExtra("Title"));
    }

    @Test
    public void homeButtonsAndItemsOpenTheirScreens() {
        MainActivity main = home();
        main.findViewById(R.id.imgSearch).performClick();
        // Each click is checked at once because nextStarted removes intents in the order they were
        // started.
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.btnExpress).performClick();
        assertEquals(ExpressActivity.class.getName(), nextStarted().getComponent().getClassName());

        ((RecyclerView) main.findViewById(R.id.rvTop)).getChildAt(0).findViewById(R.id.vRoot).performClick();
        Intent top = nextDetail();
        assertEquals(1, top.getIntExtra("Id", 0));
        assertEquals("کت و شلوار", top.getStringExtra("Title"));
        ((RecyclerView) main.findViewById(R.id.rvDiscount)).getChildAt(1).findViewById(R.id.vRoot).performClick();
        Intent disc = nextDetail();
        assertEquals(7, disc.getIntExtra("Id", 0));
        assertEquals("شستشوی مبل", disc.getStringExtra("Title"));

        main.findViewById(R.id.imgTel).performClick();
        // The dial intent may be started after a later looper turn, so it is peeked without
        // removing it until it is there.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getData().toString());
    }

    @Test
    public void searchFindsMatchingServicesAndEmptyTextClears() {
        home();
        SearchActivity search = start(SearchActivity.class);
        EditText edt = search.findViewById(R.id.edtSearch);
        RecyclerView rvSearch = search.findViewById(R.id.rvSearch);
        // One letter matches three services, listed in the asserted order.
        edt.setText("پ");
        waitFor(() -> rvSearch.getChildCount() == 3);
        List<String> found = rows(rvSearch);
        assertTrue(found.get(0), found.get(0).startsWith("پیراهن"));
        assertTrue(found.get(1), found.get(1).startsWith("پتو"));
        assertTrue(found.get(2), found.get(2).startsWith("پرده"));
        // Clearing the text empties the results instead of listing everything.
        edt.setText("");
        waitFor(() -> rvSearch.getChildCount() == 0);
    }

    @Test
    public void plusAndMinusChangeQuantityNotBelowZero() {
        ServiceDetailActivity d = detail(1, "کت و شلوار");
        assertEquals("کت و شلوار", d.getSupportActionBar().getTitle().toString());
        List<String> works = rows(d.findViewById(R.id.rvWork));
        assertEquals(3, works.size());
        // Prices are shown with thousands separators and a currency word, for example 45000 as
        // "45,000".
        assertTrue(works.get(0), works.get(0).contains("شستشو") && works.get(0).contains("45,000 تومان"));

        // Two adds and one subtract give 0 + 1 + 1 - 1 = 1, checked both on screen and in the
        // static workModels list.
        click(d, 0, R.id.btnAdd);
        click(d, 0, R.id.btnAdd);
        click(d, 0, R.id.btnMin);
        assertEquals("1", q(d, 0));
        assertEquals(1, ServiceDetailActivity.workModels.get(0).getQ());
        // Subtracting at zero leaves the quantity at 0, never negative.
        click(d, 1, R.id.btnMin);
        assertEquals("0", q(d, 1));
        assertEquals(0, ServiceDetailActivity.workModels.get(1).getQ());
    }

    @Test
    public void addingPutsOneCartLineAndBadgeReadsOne() {
        // Opening home first creates the static bottomNavigation whose badge is read after adding.
        home();
        ServiceDetailActivity d = detail(1, "کت و شلوار");
        // Chooses one unit of the third work so that the cart line has something to order.
        click(d, 2, R.id.btnAdd);
        d.findViewById(R.id.btnAddCart).performClick();
        assertTrue(d.isFinishing());
        assertEquals(1, Order.cart.size());
        assertEquals("کت و شلوار", Order.cart.get(0).getTitle());
        // The badge is the third child of the cart tab's view.
        TextView badge = (TextView) ((ViewGroup) MainActivity.bottomNavigation.getChildAt(1)).getChildAt(2);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void addingWithNothingChosenOnlyToasts() {
        home();
        ServiceDetailActivity d = detail(1, "کت و شلوار");
        // With every quantity at zero, adding shows a toast, keeps the screen open and leaves the
        // cart empty.
        d.findViewById(R.id.btnAddCart).performClick();
        assertEquals("لطفا تعداد حداقل یک خدمت را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        assertTrue(Order.cart.isEmpty());
    }
}
