/*
 * Opens the detail screen for a single package from the store and checks what it shows and what
 * its buy button does. Each test calls show, which serves package 5 with a chosen second price and
 * feature count, launches the app and waits for the buy button. Later steps stop or restart the
 * store to test content kept in the local database, a refusal from the store, and buying with no
 * connection.
 */
package com.synolix.hindi.gkcurrentaffairs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synolix.hindi.gkcurrentaffairs.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import store.StoreStub;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppRunner {
    /**
     * The buy button appearing is the sign that the detail screen has been built from the loaded
     * package.
     */
    private void show(String price2, int featureCount) throws Exception {
        startStore(studyPackage("5", price2, featureCount, 1));
        launch();
        waitFor(() -> view(R.id.buy_study_package_detailed_button) != null);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    @Test
    public void showsThePackageWithFeaturesInPagesOfFour() throws Exception {
        show("₹500", 9);
        assertEquals("Package 5", text(R.id.study_package_detailed_name_text_view));
        assertEquals("₹900", text(R.id.study_package_detailed_price_1_text_view));
        assertEquals("₹500", text(R.id.study_package_detailed_price_2_text_view));
        // "40" comes from studyPackage, which sets it because the second price is not empty.
        assertEquals("Up to 40% off", text(R.id.study_package_detailed_save_percent_text_view));
        RecyclerView descriptions = view(R.id.study_package_detailed_descriptions_recycler_view);
        // The two li items in description_for_tag give two rows, the first one bulleted.
        assertEquals(2, descriptions.getAdapter().getItemCount());
        assertEquals("• Mock tests", ((TextView) descriptions.getChildAt(0)).getText().toString());

        ViewPager pager = view(R.id.study_package_detailed_features_view_pager);
        // Nine features split into pages of four give three pages, holding 4, 4 and 1.
        waitFor(() -> pager.getChildCount() == 3);
        int[] pagesOfSize = new int[5];
        for (int i = 0; i < 3; i++) {
            // Counts pages by tile count: index 4 reaches 2 and index 1 reaches 1, so the expected
            // histogram is {0, 1, 0, 0, 2}.
            pagesOfSize[((ViewGroup) pager.getChildAt(i)).getChildCount()]++;
        }
        assertArrayEquals(new int[]{0, 1, 0, 0, 2}, pagesOfSize);
        // There is one dot per page, and the dots show when there is more than one page.
        assertEquals(3, ((TabLayout) view(R.id.study_package_detailed_features_dots_tab_layout)).getTabCount());
        assertEquals(View.VISIBLE, visibility(R.id.study_package_detailed_features_dots_tab_layout));
    }

    @Test
    public void withoutSecondPriceOrSecondPage() throws Exception {
        show("", 4);
        // Detaching and attaching rebuilds the fragment's view; four features still make exactly
        // one page.
        activity.getSupportFragmentManager().beginTransaction().detach(packagesShown()).attach(packagesShown()).commitNow();
        assertEquals(1, ((ViewPager) view(R.id.study_package_detailed_features_view_pager)).getAdapter().getCount());
        // With the store stopped, the recreated screen can only come from what was stored in
        // recommendations2.
        store.stop();
        activity = controller.recreate().get();
        // An empty second price hides price 1, moves ₹900 into the price 2 view and hides the
        // discount.
        assertEquals(View.GONE, visibility(R.id.study_package_detailed_price_1_text_view));
        assertEquals("₹900", text(R.id.study_package_detailed_price_2_text_view));
        assertEquals(View.GONE, visibility(R.id.study_package_detailed_save_percent_text_view));
        assertEquals(1, ((ViewPager) view(R.id.study_package_detailed_features_view_pager)).getAdapter().getCount());
        // A single page shows no dots.
        assertEquals(View.GONE, visibility(R.id.study_package_detailed_features_dots_tab_layout));
    }

    @Test
    public void buyTappedTwiceAddsOnceAndOpensTheCart() throws Exception {
        show("", 0);
        View buy = view(R.id.buy_study_package_detailed_button);
        // The second tap lands while the first request is under way and must not add the package
        // again.
        buy.performClick();
        buy.performClick();
        assertEquals(activity.getString(R.string.adding_to_the_cart), text(R.id.buy_study_package_detailed_button));

        // The label returns to buy once the request ends, and by then the cart page has been
        // opened.
        waitFor(() -> text(R.id.buy_study_package_detailed_button).equals(activity.getString(R.string.buy)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(StoreStub.CART_PAGE, intent.getStringExtra("web_url"));
        // Exactly one entry, "5", shows that the second tap added nothing.
        assertEquals(Arrays.asList("5"), store.cart(CUSTOMER_ID));
    }

    @Test
    public void aRefusalShowsTheStoresMessage() throws Exception {
        show("", 0);
        store.stop();
        // The restarted store knows only package 6, so buying package 5 is refused and the store's
        // message appears in a dialog.
        startStore(studyPackage("6", "", 0, 1));
        view(R.id.buy_study_package_detailed_button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This product is not in the store.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void buyWithNoConnectionTellsSo() throws Exception {
        show("", 0);
        // Removing the active network makes isInternetAvailable false before the tap.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        view(R.id.buy_study_package_detailed_button).performClick();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Nothing reached the store, so the cart stays empty.
        assertEquals(0, store.cart(CUSTOMER_ID).size());
    }
}
