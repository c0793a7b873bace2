/*
 * Decodes an image file downscaled by a power of two. A bounds-only pass reads the size, then the
 * real decode uses the largest factor that keeps both sides at or above the requested size.
 */
package com.zendeza.app.customer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils {

    /**
     * 按不小于 width x height 的最大缩小倍数读取图片，文件无效时返回 null
     */
    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        int sample = 1;
        // For a 4000x3000 image and 800x600: factors 2 and 4 pass, and 8 gives 500 < 800, so
        // sample is 4 and the bitmap is 1000x750.
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    }
}
