// Stand-in for the makeapp utility library's FunctionAndroid hooks: written from this app's calls (plain no-ops).
package com.makeapp.android.extras;

import android.app.Activity;

public class FunctionAndroid {
    public static void doCreate(Activity activity) {
    }

    public static void doResume(Activity activity) {
    }

    public static void doStop(Activity activity) {
    }

    public static void doDestroy(Activity activity) {
    }
}
