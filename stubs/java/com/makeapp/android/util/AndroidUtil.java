// Stand-in for the makeapp utility library's AndroidUtil: written from this app's calls.
package com.makeapp.android.util;

import android.content.Context;

import java.io.File;

public class AndroidUtil {
    public static File getApplicationTempFile(Context context, String name, String ext) {
        return new File(context.getExternalCacheDir(), name + "." + ext);
    }
}
