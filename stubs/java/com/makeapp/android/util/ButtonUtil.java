// Stand-in for the makeapp utility library's ButtonUtil: written from this app's calls.
package com.makeapp.android.util;

import android.view.View;

public class ButtonUtil {
    public static void setViewEnabled(View parent, int id, boolean enabled) {
        parent.findViewById(id).setEnabled(enabled);
    }

    public static void setViewOnClickListener(View parent, int id, View.OnClickListener listener) {
        parent.findViewById(id).setOnClickListener(listener);
    }
}
