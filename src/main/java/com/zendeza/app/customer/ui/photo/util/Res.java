/*
 * init has an empty body, so calling it changes nothing.
 */
package com.zendeza.app.customer.ui.photo.util;

import android.content.Context;

/**
 * 相册模块的初始化：这里的相册不读资源，无事可做。
 */
public class Res {
    public static void init(Context c) {
    }
}
