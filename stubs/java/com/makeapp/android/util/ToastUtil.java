// Stand-in for the makeapp utility library's ToastUtil: written from this app's calls.
package com.makeapp.android.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
