// Stand-in for the makeapp utility library's EditTextUtil: written from this app's calls.
package com.makeapp.android.util;

import android.app.Activity;
import android.widget.EditText;

public class EditTextUtil {
    public static void setText(Activity activity, int id, CharSequence text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
