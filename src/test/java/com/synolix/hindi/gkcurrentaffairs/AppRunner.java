/*
 * Base for the Robolectric tests. A test starts a StoreStub with a catalogue file, then launch
 * stores the customer id in the default shared preferences and builds LibraryActivity through its
 * whole start-up. waitFor alternates running queued main-looper work with short real sleeps,
 * because store requests and image loads run on background threads that idling the looper does not
 * drive. The store is stopped after every test.
 */
package com.synolix.hindi.gkcurrentaffairs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.synolix.hindi.gkcurrentaffairs.activity.LibraryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import store.StoreStub;

/** Runs the store stand-in, signs in as sign-in would and starts LibraryActivity. */
public class AppRunner {
    /**
     * The id whose cart the buy tests inspect through store.cart.
     */
    public static final String CUSTOMER_ID = "1001";
    protected StoreStub store;
    protected ActivityController<LibraryActivity> controller;
    protected LibraryActivity activity;

    @After
    public void stopStore() {
        if (store != null) {
            store.stop();
        }
    }

    /**
     * Writes the packages as one JSON array to a temp file; with no arguments the file holds "[]".
     */
    protected void startStore(JSONObject... packages) throws Exception {
        Path catalogue = Files.createTempFile("catalogue", ".json");
        Files.writeString(catalogue, new JSONArray(packages).toString());
        startStore(catalogue.toString());
    }

    protected void startStore(String cataloguePath) throws Exception {
        store = new StoreStub(cataloguePath);
        store.start();
    }

    protected void launch() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CUSTOMER_ID", CUSTOMER_ID).commit();
        // setup drives create, start, post-create, resume and visible, so the screen is running on
        // return.
        controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        activity = controller.get();
    }

    /** Runs the main thread's due work until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of about 10 ms each, roughly five seconds plus work time, before
        // the final assert fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static JSONObject studyPackage(String id, String price2, int featureCount, int ordersCount) throws Exception {
        JSONArray features = new JSONArray();
        for (int i = 1; i <= featureCount; i++) {
            features.put(new JSONObject().put("title", "Feature " + i).put("image", "https://www.store.example/image/feature.png"));
        }
        return new JSONObject().put("product_id", id).put("name", "Package " + id)
                .put("image", "https://www.store.example/image/package.png").put("price_1", "₹900")
                .put("price_2", price2).put("upto_percent", price2.isEmpty() ? "" : "40")
                .put("href", "https://www.store.example/index.php?route=product/product&product_id=" + id)
                .put("features", features).put("orders_count", ordersCount)
                .put("description_for_tag", "<p>Intro</p><ul><li>Mock tests</li><li>Notes</li></ul>");
    }

    protected Fragment packagesShown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.study_package_content_frame_layout);
    }

    protected <T extends android.view.View> T view(int id) {
        return activity.findViewById(id);
    }
}
