// Stand-in for the makeapp utility library's HandlerUtil: written from this app's calls.
package com.makeapp.android.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    public static void postMainDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
