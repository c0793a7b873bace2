/*
 * Bottom-sheet dialog for writing a text reply, in which tag picks the target. With tag 1 the text
 * is posted as a comment on message dataId. With tag 2 it is posted as a follow-up on appointment
 * dataId. Send rejects blank trimmed text, dismisses the dialog and starts the matching task. On
 * success the task toasts, calls the refresh method on the host activity (cast to the type that
 * tag implies) and clears the input. The camera and gallery buttons start activities on the host.
 * The host must pass the results back to showImage() or showImage(Uri), which load a thumbnail
 * preview and track its path.
 */
package com.zendeza.app.customer.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeapp.android.util.BitmapUtil;
import com.makeapp.android.util.ContentUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.javase.file.FileUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.appointment.AppointmentTraceActivity;
import com.zendeza.app.customer.ui.forum.MessageDetailActivity;
import com.zendeza.app.customer.utils.DialogUtils;
import com.zendeza.app.customer.utils.MainUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CommentDialog {
    /**
     * Id of the forum message or appointment, depending on tag.
     */
    private int dataId;
    /**
     * 1 selects the comment task and 2 the follow-up task. Any other value sends nothing.
     */
    private int tag;
    // 页面父亲
    private Activity parent;
    private Dialog dialog;
    private TextView replyView;
    private EditText contentView;
    private ImageView imageView;
    private View deleteView;
    private String content;
    private String postId = "0";
    private String title;
    /**
     * Camera output target. It is replaced on every camera tap, so showImage() reads the latest
     * capture.
     */
    private File file;
    /**
     * Path of the image currently previewed, or null when no preview is shown.
     */
    private String imagePath;
    private String attitude;

    private OnCommentCompleteListener onCommentCompleteListener;

    public CommentDialog(final Activity context, int dataId, int tag) {
        this.parent = context;
        this.dataId = dataId;
        this.tag    = tag;
        dialog = DialogUtils.createBottomDialog(context, R.layout.parenting_dialog_comment);
        replyView   = (TextView) dialog.findViewById(R.id.reply);
        contentView = (EditText) dialog.findViewById(R.id.edit);
        imageView = (ImageView) dialog.findViewById(R.id.image);
        deleteView = dialog.findViewById(R.id.btn_delete);
        // Filters emoji out of typed text before it reaches the field.
        contentView.setFilters(new InputFilter[] { MainUtils.emojiFilter() });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves three buttons, branching on the clicked view's id.
                switch (v.getId()) {
                    case R.id.btn_camera:
                        // 拍照存入 file，宿主收到 257 后调用 showImage()
                        file = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
                        context.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), 257);
                        break;
                    case R.id.btn_picture:
                        // 相册选图，宿主收到 258 后调用 showImage(uri)
                        context.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 258);
                        break;
                    case R.id.btn_delete:
                        // Clears the tracked path along with the preview, so the state matches the
                        // hidden thumbnail.
                        imagePath = null;
                        imageView.setVisibility(View.GONE);
                        deleteView.setVisibility(View.GONE);
                        break;
                }
            }
        };

        dialog.findViewById(R.id.btn_camera).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_picture).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_delete).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Trimming makes whitespace-only input count as empty. The value is kept in a
                    // field because loginCompleteSubmit reads it from there.
                    content = contentView.getText().toString().trim();

                if (StringUtil.isInvalid(content)) {
                    ToastUtil.show(context, "请输入评论内容");
                } else {
                    //提交评论
                    loginCompleteSubmit();
                }
            }
        });
    }

    public void setOnCommentCompleteListener(
            OnCommentCompleteListener onCommentCompleteListener) {
        this.onCommentCompleteListener = onCommentCompleteListener;
    }

    /**
     * 登陆后提交
     */
    public void loginCompleteSubmit() {
        // 增加评论
        dialog.dismiss();
        // The dialog is already dismissed here, so with any other tag it closes without sending.
        // The typed text stays in the field until a successful reply clears it. After a failure,
        // reopening the dialog shows the same text.
        if (tag == 1) {
            new CreateCommentTask(dataId, content).execute();
        }
        else if (tag == 2) {
            new CreateTraceTask(dataId, content).execute();
        }
    }

    /**
     * 创建追问的异步任务
     */
    final class CreateTraceTask extends BaseAsyncTask<String, Map> {
        /**
         * Copies of the outer values made at creation, so the request uses the id and text from
         * the moment Send was tapped.
         */
        private int dataId;
        private String remark;
        public CreateTraceTask(int id, String remark) {
            this.dataId  = id;
            this.remark = remark;
        }
        @Override
        protected Map doInBackground(String... strings) {
            Map<String, Object> map = new HashMap<String, Object>();
            // The appointment id is boxed into the request map, and the reply text goes under
            // "remark".
            map.put("appointmentId", dataId);
            map.put("remark", remark);
            System.out.println("CreateCommentTask id==" + dataId + ",remark==" + remark);
            return RestClient.getZytClient().traceAppointment(DoctorApplication.token, map);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200) {
                ToastUtil.show(parent, "追问发布成功");
                // The host passed to the constructor must be an AppointmentTraceActivity, or this
                // cast throws ClassCastException.
                AppointmentTraceActivity traceActivity = (AppointmentTraceActivity) parent;
                traceActivity.refreshTraceList();
                contentView.setText("");
            }
            else {
                ToastUtil.show(parent, "追问发布失败，请重新试试看");
            }
        }
    }

    /**
     * 创建评论的异步任务
     */
    final class CreateCommentTask extends BaseAsyncTask<String, Map> {
        private int dataId;
        private String remark;

        public CreateCommentTask(int id, String remark) {
            this.dataId  = id;
            this.remark = remark;
        }

        @Override
        protected Map doInBackground(String... strings) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("messageId", dataId);
            map.put("remark", remark);
            System.out.println("CreateCommentTask id==" + dataId + ",remark==" + remark);
            return RestClient.getZytClient().createComment(DoctorApplication.token, map);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200) {
                ToastUtil.show(parent, "评论发布成功");
                // For tag 1 the host must be a MessageDetailActivity, or this cast throws
                // ClassCastException.
                MessageDetailActivity detailActivity = (MessageDetailActivity) parent;
                detailActivity.refreshCommentList();
                contentView.setText("");
            }
            else {
                ToastUtil.show(parent, "评论发布失败，请重新试试看");
            }
        }
    }

    /**
     * Shows the dialog built in the constructor, with whatever text and preview remain from
     * earlier use.
     */
    public void show(String pid, String title, String attitude) {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 显示图片
     */
    public void showImage() {
        // When the capture file is not valid, the preview and path are left as they were.
        if (FileUtil.isValid(file)) {
            imagePath = file.getAbsolutePath();
            Bitmap bitmap = BitmapUtil.getThumbnails(imagePath);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.VISIBLE);
            } else {
                // If the thumbnail cannot be decoded, the path is dropped so no stale path remains
                // without a visible preview.
                imagePath = null;
                imageView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示图片
     */
    public void showImage(Uri uri) {
        // Resolves the gallery uri to a file path. A failed thumbnail clears the path and hides
        // the preview, as in showImage().
        imagePath = ContentUtil.getFilePath(parent, uri);
        Bitmap bitmap = BitmapUtil.getThumbnails(imagePath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            imagePath = null;
            imageView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * 重置输入
     */
    private void reset() {
        // Clears both the fields and the widgets, so the next opening starts empty.
        content = null;
        imagePath = null;
        contentView.setText(null);
        imageView.setVisibility(View.GONE);
        deleteView.setVisibility(View.GONE);
    }

    /**
     * Single callback slot that a host can register through setOnCommentCompleteListener.
     */
    public interface OnCommentCompleteListener {
        void onComplete();
    }
}
