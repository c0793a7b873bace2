/*
 * Tests ImageWebPreviewActivity, a full-screen pager of pictures taken from web addresses or local
 * file paths. The static startActivity launches it for a result from a host activity, and the
 * tests replay that captured intent. Each page holds a zoomable PhotoView: page() finds the one on
 * screen, and touch() builds the taps and drags. The first test covers the start position, the
 * counter, web and local loading, double-tap zoom and tap-to-close. The second checks that an
 * https address also goes through the web loader.
 */
package com.zendeza.app.customer.ui.photo.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.ui.photo.zoom.PhotoView;
import com.zendeza.app.customer.ui.photo.zoom.ViewPagerFixed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageWebPreviewActivityTest {

    /** Sends one touch event a step (10 ms apart) at the given x positions, y fixed; first down, last up. */
    static void touch(View v, long start, float... xs) {
        for (int i = 0; i < xs.length; i++) {
            // With two positions this yields just down then up, a tap; more positions add moves in
            // between.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, action, xs[i], 200, 0));
        }
    }

    /**
     * The main looper is idled first so pending layout runs. The pager lays pages side by side, so
     * the current page's child starts at currentItem times width; item 1 in a 480-pixel pager sits
     * at left 480. Returns null if no child sits there.
     */
    static PhotoView page(ViewPagerFixed pager) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (PhotoView) pager.getChildAt(i).findViewById(R.id.iv_show1);
            }
        }
        return null;
    }

    @Test
    public void pagesFromPositionShowsWebAndLocalPicturesZoomsAndTapCloses() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File local = new File(host.getCacheDir(), "local.png");
        FileOutputStream out = new FileOutputStream(local);
        // A real 60x40 PNG in the cache makes the second entry a readable local path.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Start position 1 is zero-based, so the counter reads "2/3".
        ImageWebPreviewActivity.startActivity(host, 1, new ArrayList<String>(Arrays.asList(
                "http://api.service.example:8181/img/w1.png", local.getPath(), "http://api.service.example:8181/img/w3.png")));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ImageWebPreviewActivity.REQUEST_CODE_PHOTO_SCAN, started.requestCode);
        final ImageWebPreviewActivity preview = Robolectric.buildActivity(ImageWebPreviewActivity.class, started.intent).setup().get();
        final TextView counter = (TextView) preview.findViewById(R.id.text);
        final ViewPagerFixed pager = (ViewPagerFixed) preview.findViewById(R.id.view_pager);
        assertEquals("2/3", counter.getText().toString());
        // Position 1 is the local file, so its picture is present without waiting for a download.
        assertNotNull(page(pager).getDrawable());

        // swipe right: back to the first, a web picture
        touch(pager, SystemClock.uptimeMillis(), 100, 120, 160, 220, 280, 300);
        // The drag runs from x 100 to 300, rightward, back to the first web picture. The wait ends
        // when the counter, the downloaded drawable and the hidden progress bar pb all agree.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1/3".equals(counter.getText().toString()) && page(pager).getDrawable() != null
                        && preview.findViewById(R.id.pb).getVisibility() == View.GONE;
            }
        });

        // double tap zooms in
        PhotoView photo = page(pager);
        // Two taps 150 ms apart at the same point form a double tap; idling 500 ms lets the zoom
        // reach scale 2 before it is read.
        long t = SystemClock.uptimeMillis();
        touch(photo, t, 150, 150);
        touch(photo, t + 150, 150, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2f, photo.getScale(), 0.01f);
        assertFalse(preview.isFinishing());

        // a single tap closes
        touch(photo, SystemClock.uptimeMillis(), 150, 150);
        // A lone tap closes the screen only after idling past the double-tap window, during which
        // a second tap could still turn it into a zoom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(preview.isFinishing());
    }

    // A secure web address goes to the web loader as well (no TLS server here: its failure toast shows).
    @Test
    public void secureWebAddressIsLoadedFromTheWeb() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageWebPreviewActivity.startActivity(host, 0, new ArrayList<String>(Arrays.asList("https://api.service.example/img/w1.png")));
        Robolectric.buildActivity(ImageWebPreviewActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup();
        // The failure toast shows that a web download was attempted for the https address.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "图片获取失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
