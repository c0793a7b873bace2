// Stand-in for the makeapp utility library's ImageViewUtil: written from this app's calls.
package com.makeapp.android.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

public class ImageViewUtil {
    public static void setViewBackgroundResource(Activity activity, int id, int resId) {
        activity.findViewById(id).setBackgroundResource(resId);
    }

    public static void setImageSrcId(View parent, int id, int resId) {
        ((ImageView) parent.findViewById(id)).setImageResource(resId);
    }
}
