/*
 * Both fields are static, so every screen shares one selection list.
 */
package com.zendeza.app.customer.ui.photo.util;

import java.util.ArrayList;

/**
 * 相册选图的共享状态：已选的图片和已选数量。
 */
public class Bimp {
    public static int max = 0;
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
