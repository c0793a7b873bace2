// Stand-in for the makeapp utility library's ActivityUtil: written from this app's calls.
package com.makeapp.android.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtil {
    public static void gotoHome(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
