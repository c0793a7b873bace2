/*
 * Calls View.postOnAnimation, available from API level 16, to run the runnable on the next
 * animation frame.
 */
package com.zendeza.app.customer.ui.photo.zoom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
