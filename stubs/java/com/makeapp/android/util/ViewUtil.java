// Stand-in for the makeapp utility library's ViewUtil: written from this app's calls.
package com.makeapp.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class ViewUtil {
    public static View findViewById(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static void setViewOnClickListener(Activity activity, int id, View.OnClickListener listener) {
        activity.findViewById(id).setOnClickListener(listener);
    }

    public static void setViewOnClickListener(View parent, int id, View.OnClickListener listener) {
        parent.findViewById(id).setOnClickListener(listener);
    }

    public static void setViewOnClickListener(Dialog dialog, int id, View.OnClickListener listener) {
        dialog.findViewById(id).setOnClickListener(listener);
    }

    public static void setViewTag(Activity activity, int id, Object tag) {
        activity.findViewById(id).setTag(tag);
    }

    public static void setViewVisibility(Activity activity, int id, int visibility) {
        activity.findViewById(id).setVisibility(visibility);
    }

    public static void setViewVisibility(View parent, int id, int visibility) {
        parent.findViewById(id).setVisibility(visibility);
    }
}
