/*
 * Static helpers with no state: a network check, a no-internet toast, a logged event, a blocking
 * form POST that returns the body as text, and opening the store's home page in WebViewActivity.
 * postData does its network I/O on the calling thread; the shown caller runs it in
 * LoadPackagesTask's background step.
 */
package com.synolix.hindi.gkcurrentaffairs.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.synolix.hindi.gkcurrentaffairs.R;
import com.synolix.hindi.gkcurrentaffairs.activity.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers the screens share: connectivity, messages, the store's requests and pages.
 */
public class AppUtils {
    public static ImageLoader getImageLoader(Context context) {
        // Each call returns a new ImageLoader; loaders keep no state between loads.
        return new ImageLoader();
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showNoInternetMessage(Context context) {
        Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stand-in for the analytics service, which is not rebuilt here: the event is only logged.
     */
    public static void logEvent(String event, String label, String value) {
        // Writes the three parts, separated by spaces, under the tag Analytics.
        Log.i("Analytics", event + " " + label + " " + value);
    }

    /**
     * Posts a form-encoded body and returns the response's text, or null when the request fails.
     */
    public static String postData(Context context, String url, String data) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // setDoOutput lets the request carry a body; an empty data string is written as zero
            // bytes.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.getBytes("UTF-8"));
            }
            // getInputStream throws for an error status such as 404 or 500, so those responses
            // also end in null.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads in 8 KB chunks until the end of the stream and decodes once at the end.
                // Multi-byte UTF-8 characters split across chunks therefore stay whole.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    response.write(buffer, 0, read);
                }
                return response.toString("UTF-8");
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return null;
    }

    public static void openStore(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("web_url", "https://www.store.example/");
        context.startActivity(intent);
    }
}
