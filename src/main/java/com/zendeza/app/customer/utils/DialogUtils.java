/*
 * Builds the app's bottom dialogs and the two photo source pickers. Each picker starts the camera
 * or an image picker for a result on the given activity, so that activity's onActivityResult must
 * handle the matching request codes. The grid popup's album choice goes through AlbumFragment
 * instead.
 */
package com.zendeza.app.customer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zendeza.app.customer.R;
import com.zendeza.app.customer.ui.photo.activity.AlbumFragment;

import java.io.File;

public class DialogUtils {

    /**
     * 底部弹出的对话框
     */
    public static Dialog createBottomDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context, R.style.style_dialog_full_screen);
        setBottomDialog(dialog, context, layoutId);
        return dialog;
    }

    /**
     * Content is set before the window is adjusted; the window then sits at the bottom, full width
     * and only as tall as its content.
     */
    public static void setBottomDialog(Dialog dialog, Context context, int layoutId) {
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 拍照(返回码 257，写入返回的文件)或从相册选择(返回码 258)
     */
    public static File showImageDialog(final Activity activity) {
        // The target file is named by the current millisecond before the user chooses. Returning
        // it lets the caller read the photo once request 257 comes back, since the camera writes
        // there instead of into the result data.
        final File file = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        final Dialog dialog = createBottomDialog(activity, R.layout.setting_dialog_bottom);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses first; the cancel button matches neither id, so it only
                // closes the dialog.
                dialog.dismiss();
                if (v.getId() == R.id.dialog_btn_top) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    activity.startActivityForResult(intent, 257);
                } else if (v.getId() == R.id.dialog_btn_bottom) {
                    // For request 258 the picker returns the chosen image uri in the result data.
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 258);
                }
            }
        };
        ((Button) dialog.findViewById(R.id.dialog_btn_top)).setText("拍照");
        ((Button) dialog.findViewById(R.id.dialog_btn_bottom)).setText("从相册选择");
        dialog.findViewById(R.id.dialog_btn_top).setOnClickListener(listener);
        dialog.findViewById(R.id.dialog_btn_bottom).setOnClickListener(listener);
        dialog.findViewById(R.id.dialog_btn_cancer).setOnClickListener(listener);
        dialog.show();
        return file;
    }

    /**
     * 图片网格的拍照(返回码 1，存为 SD 卡根目录 temp.jpg)和相册(返回码 2)弹窗
     */
    public static PopupWindow initPhotoOrCameraDialog(final Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_photo_or_camera, null);
        // The popup fills the screen and takes focus; a background drawable, even a transparent
        // one, is needed for outside touches and the back key to dismiss it.
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                if (v.getId() == R.id.dialog_btn_top) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The photo goes to a fixed path, so every capture overwrites the previous
                    // temp.jpg.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                    activity.startActivityForResult(intent, 1);
                } else if (v.getId() == R.id.dialog_btn_bottom) {
                    // 相册的选择先由 AlbumFragment 放进 Bimp.tempSelectBitmap，再以返回码 2 交给页面
                    FragmentManager fm = activity.getFragmentManager();
                    // The fragment is reused by tag, and executePendingTransactions attaches a new
                    // one right away, since a fragment that is not attached cannot start an
                    // activity.
                    AlbumFragment album = (AlbumFragment) fm.findFragmentByTag("album");
                    if (album == null) {
                        album = new AlbumFragment();
                        fm.beginTransaction().add(album, "album").commit();
                        fm.executePendingTransactions();
                    }
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    // Allowing multiple selection lets the picker return ClipData, which
                    // AlbumFragment iterates.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    album.startActivityForResult(intent, 2);
                }
            }
        };
        // Tapping the root outside the buttons matches neither id and just dismisses the popup.
        view.setOnClickListener(listener);
        view.findViewById(R.id.dialog_btn_top).setOnClickListener(listener);
        view.findViewById(R.id.dialog_btn_bottom).setOnClickListener(listener);
        view.findViewById(R.id.dialog_btn_cancer).setOnClickListener(listener);
        // The popup is returned without being shown; the caller decides where to display it.
        return pop;
    }
}
