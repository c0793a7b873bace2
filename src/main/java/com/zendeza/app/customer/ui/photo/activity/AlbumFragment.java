/*
 * Receives the result of a picker started from this fragment and decodes each picked image at a
 * reduced size into Bimp.tempSelectBitmap. It then hands the host ImageGridBaseActivity request
 * code 2 with the original result code and data.
 */
package com.zendeza.app.customer.ui.photo.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zendeza.app.customer.ui.photo.util.Bimp;
import com.zendeza.app.customer.ui.photo.util.ImageItem;
import com.zendeza.app.customer.ui.photo.util.PublicWay;

import java.io.InputStream;

/**
 * 图片网格页面里不显示的 Fragment，接收相册(可多选)的选择：选中的图片加入 Bimp.tempSelectBitmap
 * (最多 PublicWay.num 张)后，再把返回码 2 交给 ImageGridBaseActivity 的 onActivityResult
 */
public class AlbumFragment extends Fragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result returns here, so the host activity is not called.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ClipData clip = data.getClipData();
        // A single pick arrives through data.getData() with no ClipData, so it counts as one item;
        // the loop stops once PublicWay.num images are selected, dropping further picks.
        int count = clip == null ? 1 : clip.getItemCount();
        for (int i = 0; i < count && Bimp.tempSelectBitmap.size() < PublicWay.num; i++) {
            Uri uri = clip == null ? data.getData() : clip.getItemAt(i).getUri();
            // 先读尺寸，再按 2 的倍数缩小到长边不小于 700 读入，免得大照片占满内存
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decode(uri, opts);
            // A 3000x2000 photo gives 3000/700 = 4 and decodes at about 750x500; a long side under
            // 1400 gives 0 or 1 and is read at full size.
            opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 700);
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = decode(uri, opts);
            if (bitmap != null) {
                ImageItem item = new ImageItem();
                item.setImagePath(uri.toString());
                item.setBitmap(bitmap);
                Bimp.tempSelectBitmap.add(item);
            }
        }
        ((ImageGridBaseActivity) getActivity()).onActivityResult(2, resultCode, data);
    }

    /**
     * Opens a fresh stream on each call, since the bounds pass consumes the first one; any failure
     * is printed and gives null, and a null bitmap is skipped.
     */
    private Bitmap decode(Uri uri, BitmapFactory.Options opts) {
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
