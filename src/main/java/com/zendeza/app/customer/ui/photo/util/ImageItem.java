/*
 * Holds one picked image: AlbumFragment stores the content uri string as the path together with
 * the decoded bitmap; isFinish can be set directly or through setFinish.
 */
package com.zendeza.app.customer.ui.photo.util;

import android.graphics.Bitmap;

/**
 * 一张待上传的图片：本地路径、位图，isFinish 表示是否已上传。
 */
public class ImageItem {
    private String imagePath;
    public boolean isFinish;
    private Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }
}
