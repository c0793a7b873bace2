// Stand-in for the makeapp utility library's TextViewUtil: written from this app's calls.
package com.makeapp.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

public class TextViewUtil {
    public static void setText(Activity activity, int id, CharSequence text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void setText(View parent, int id, CharSequence text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    public static void setText(Dialog dialog, int id, CharSequence text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    public static void setTextColorResource(View parent, int id, int colorResId) {
        TextView view = (TextView) parent.findViewById(id);
        view.setTextColor(view.getResources().getColor(colorResId));
    }

    public static void setViewVisibility(Activity activity, int id, int visibility) {
        activity.findViewById(id).setVisibility(visibility);
    }

    public static void setViewVisibility(View parent, int id, int visibility) {
        parent.findViewById(id).setVisibility(visibility);
    }
}
