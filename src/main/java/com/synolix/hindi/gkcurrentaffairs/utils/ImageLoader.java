/*
 * Each loadImage call starts its own AsyncTask. The download and decode run on a pool thread, and
 * the bitmap is set on the main thread.
 */
package com.synolix.hindi.gkcurrentaffairs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image off the main thread and sets it on its view.
 */
public class ImageLoader {
    public void loadImage(final String url, final ImageView imageView) {
        // The thread pool lets several images download at once instead of queuing on AsyncTask's
        // serial default.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A failed download or undecodable data gives null, so the view keeps whatever it
                // showed.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
