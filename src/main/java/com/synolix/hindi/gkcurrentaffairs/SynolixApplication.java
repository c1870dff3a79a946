/*
 * Keeps the running Application in a static field so other code can reach it through getInstance,
 * and loads study packages on request. loadStudyPackages checks connectivity first.
 * LoadPackagesTask then posts to the store's recommendations route off the main thread and writes
 * the returned products array into recommendations2. It reports back on the main thread through
 * the PackageLoadListener set beforehand. With no connection the listener is called at once to
 * show a refresh button, so a listener must be set before loadStudyPackages is called.
 */
package com.synolix.hindi.gkcurrentaffairs;

import android.app.Application;
import android.os.AsyncTask;

import com.synolix.hindi.gkcurrentaffairs.data.LocalDatabase;
import com.synolix.hindi.gkcurrentaffairs.interfaces.PackageLoadListener;
import com.synolix.hindi.gkcurrentaffairs.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application: loads the store's study packages into the table recommendations2.
 */
public class SynolixApplication extends Application {
    private static SynolixApplication instance;
    private PackageLoadListener packageLoadListener;

    public static SynolixApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set only here, so getInstance returns null until Application.onCreate has
        // run.
        instance = this;
    }

    public void setPackageLoadListener(PackageLoadListener packageLoadListener) {
        this.packageLoadListener = packageLoadListener;
    }

    public void loadStudyPackages() {
        if (AppUtils.isInternetAvailable(this)) {
            new LoadPackagesTask().execute();
        } else {
            packageLoadListener.showRefreshButton();
        }
    }

    /** Results in the number of packages stored, or null when the store's answer is missing or broken. */
    private class LoadPackagesTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                String response = AppUtils.postData(SynolixApplication.this,
                        "https://www.store.example/index.php?route=bossthemes/product/recommendations", "");
                JSONArray packages = new JSONObject(response).getJSONArray("products");
                if (packages.length() > 0) {
                    // An empty products array leaves the rows already stored untouched instead of
                    // clearing the table.
                    LocalDatabase.getInstance(SynolixApplication.this).replaceRows("recommendations2", packages);
                }
                return packages.length();
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer packageCount) {
            // With no listener set, the result is dropped.
            if (packageLoadListener == null) {
                return;
            }
            if (packageCount == null) {
                packageLoadListener.showRefreshButton();
            } else {
                // A count of 0 passes false and any positive count passes true; for example, three
                // products give true.
                packageLoadListener.loadRecommendations(packageCount > 0);
            }
        }
    }
}
