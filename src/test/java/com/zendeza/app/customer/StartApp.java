/*
 * Builds each next activity from the very intent the current one started, so extras pass along as
 * in the app. The chain ends when TestSupport.waitFor gives up after 20 seconds with no new start.
 * NATIVE graphics mode lets the final decor view really draw into the bitmap.
 */
package com.zendeza.app.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendeza.app.customer.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the app from DoctorApplication and SplashActivity as Android does, follows each
 * screen the app itself opens, prints each screen's texts and saves the last one to target/screen.png.
 * Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (true) {
            print(screen);
            // A final copy, so the anonymous Callable can read the current screen.
            final Activity current = screen;
            try {
                TestSupport.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return shadowOf(current).peekNextStartedActivity() != null;
                    }
                });
            } catch (AssertionError settled) {
                // The timeout is the normal stop signal here, not a failure.
                break;
            }
            // Consumes the queued intent from the current screen's shadow.
            Intent next = shadowOf(current).getNextStartedActivity();
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        // createBitmap rejects zero sizes, so a view that has not been laid out still gets a 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved target/screen.png");
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView());
    }

    /**
     * Walks depth first in child order. A hidden view skips its whole subtree, and empty texts are
     * not printed.
     */
    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
