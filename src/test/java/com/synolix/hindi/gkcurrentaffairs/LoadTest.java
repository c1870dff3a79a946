/*
 * Checks how the study package screen reacts to each outcome of loading: several packages shown as
 * a grid, an empty catalogue offering the store, an unreachable store offering refresh, the single
 * automatic retry, and no connection. Tests read the screen through the view flipper, the grid and
 * the two prompt buttons. They advance the main looper's clock to trigger timed work.
 */
package com.synolix.hindi.gkcurrentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolix.hindi.gkcurrentaffairs.activity.WebViewActivity;
import com.synolix.hindi.gkcurrentaffairs.studypackage.StudyPackageListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadTest extends AppRunner {
    /** Whether the flipper shows the prompt with the given button alone. */
    private boolean prompts(int buttonId, int otherButtonId) {
        // Child 1 of the flipper is the prompt, and exactly one of the two buttons must be
        // visible.
        return ((ViewFlipper) view(R.id.study_package_view_flipper)).getDisplayedChild() == 1
                && view(buttonId).getVisibility() == View.VISIBLE && view(otherButtonId).getVisibility() == View.GONE;
    }

    private boolean promptsRefresh() {
        return prompts(R.id.study_package_refresh_button, R.id.study_package_explore_button);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void severalPackagesShowAsAGridInTableOrderWhoseCellsOpenTheirPages() throws Exception {
        // Inserted as 1, 2, 3 with orders_count 30, 10 and 20; the expected order 2, 3, 1 follows
        // ascending orders_count.
        startStore(studyPackage("1", "", 0, 30), studyPackage("2", "₹500", 0, 10), studyPackage("3", "", 0, 20));
        launch();
        waitFor(() -> packagesShown() instanceof StudyPackageListFragment);
        assertEquals(View.GONE, view(R.id.study_package_progress_view).getVisibility());

        RecyclerView grid = view(R.id.study_package_listing_recycler_view);
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        String[] order = {"2", "3", "1"};
        for (int i = 0; i < 3; i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("Package " + order[i], text(cell, R.id.study_package_list_name_text_view));
            // Only package 2 has a second price; the others show ₹900 from price_1 in the price 2
            // view.
            assertEquals(i == 0 ? "₹500" : "₹900", text(cell, R.id.study_package_list_price_2_text_view));
        }
        // Cell 0 is package 2, whose price 1 view shows ₹900 next to ₹500.
        assertEquals("₹900", text(grid.getChildAt(0), R.id.study_package_list_price_1_text_view));

        // Position 1 holds package 3, so its href ends with product_id=3.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://www.store.example/index.php?route=product/product&product_id=3",
                shadowOf(activity).getNextStartedActivity().getStringExtra("web_url"));

        store.stop();
        // The store is down, so after recreation the three cells must come from the stored rows.
        activity = controller.recreate().get();
        waitFor(() -> ((RecyclerView) view(R.id.study_package_listing_recycler_view)).getAdapter().getItemCount() == 3);
    }

    @Test
    public void noPackagesOfferTheStore() throws Exception {
        // An empty catalogue yields a count of 0, which brings up the explore prompt rather than
        // refresh.
        startStore();
        launch();
        waitFor(() -> prompts(R.id.study_package_explore_button, R.id.study_package_refresh_button));

        view(R.id.study_package_explore_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Explore opens the store's home page in WebViewActivity.
        assertEquals("https://www.store.example/", intent.getStringExtra("web_url"));
    }

    @Test
    public void storeDownOffersRefreshWhichLoadsOnceItIsUp() throws Exception {
        // No store is running yet, so the first load fails and refresh is offered.
        launch();
        waitFor(this::promptsRefresh);
        startStore(studyPackage("7", "", 0, 1));
        view(R.id.study_package_refresh_button).performClick();
        // The progress view shows as soon as refresh is tapped, before the request ends.
        assertEquals(View.VISIBLE, view(R.id.study_package_progress_view).getVisibility());
        waitFor(() -> packagesShown() != null);
    }

    @Test
    public void oneAutomaticRetryFollowsFourSecondsAfterALoad() throws Exception {
        launch();
        waitFor(this::promptsRefresh);
        startStore(studyPackage("7", "", 0, 1));
        // Pausing and stopping the activity checks that the retry fires even with the screen in
        // the background.
        controller.pause().stop();
        // Four seconds of looper time reach the single automatic retry, which now finds the store
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> packagesShown() != null);
    }

    @Test
    public void noSecondAutomaticRetry() throws Exception {
        launch();
        waitFor(this::promptsRefresh);
        // The one retry runs here while the store is still down, and the sleep lets its request
        // fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(500);
        waitFor(this::promptsRefresh);

        startStore(studyPackage("7", "", 0, 1));
        // Ten more seconds with the store up bring no further attempt, so nothing is loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(1000);
        waitFor(this::promptsRefresh);
        assertNull(packagesShown());
    }

    @Test
    public void withNoConnectionRefreshTellsSo() throws Exception {
        // The network is removed before launch, so both the first load and the refresh see no
        // connection.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        waitFor(this::promptsRefresh);
        view(R.id.study_package_refresh_button).performClick();
        // Refresh with no connection shows the no-internet toast.
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}
