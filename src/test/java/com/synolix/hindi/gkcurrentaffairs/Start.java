/*
 * Runs as a command-line program: the catalogue path passes through a system property into a
 * single JUnit run under Robolectric. That run starts the store and app through the inherited
 * helpers and lets the app run for about three seconds. It then prints each visible non-empty text
 * on screen and saves a PNG of the window.
 */
package com.synolix.hindi.gkcurrentaffairs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start, not a test: LibraryActivity in Robolectric with the catalogue file given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppRunner {
    public static void main(String[] args) {
        // A missing argument throws here, before any test runs; the property carries the path into
        // show(), since JUnit builds the test instance itself.
        System.setProperty("catalogue", args[0]);
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit status is 0 only when show() passed; each failure's trace goes to stderr first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        startStore(System.getProperty("catalogue"));
        launch();
        long end = System.currentTimeMillis() + 3000;
        // The condition stays false until 3000 ms after the line above, so this waits on time
        // rather than on any app state.
        waitFor(() -> System.currentTimeMillis() > end);
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // Android's createBitmap throws if the decor view was never laid out and has zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void printTexts(View view) {
        // isShown() also requires every ancestor to be visible, so returning here skips the whole
        // hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so they print too, in depth-first
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
