package com.zendeza.app.customer.ui.photo.util;

import android.content.Context;

/**
 * 相册模块使用的 Context 持有者。
 */
public class Res {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }
}
