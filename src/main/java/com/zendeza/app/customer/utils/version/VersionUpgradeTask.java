/*
 * Downloads one file in the background and then opens it with the system package installer.
 * doInBackground copies the first url to upgrade.apk in the external cache directory, and
 * onPostExecute starts an ACTION_VIEW for that file. onException dismisses the dialog field and
 * shows a failure toast.
 */
package com.zendeza.app.customer.utils.version;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.ToastUtil;
import com.zendeza.app.customer.ui.BaseAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包（参数为下载地址），完成后打开系统安装界面
 */
public class VersionUpgradeTask extends BaseAsyncTask<String, File> {

    public VersionUpgradeTask(Context context) {
        super(context);
    }

    @Override
    protected File doInBackground(String... urls) {
        // A fixed name, so each download overwrites the previous one.
        File file = new File(context.getExternalCacheDir(), "upgrade.apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            // IO failures leave as an unchecked exception, so no file is returned for a failed
            // download.
            throw new RuntimeException(e);
        }
        return file;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is required when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onException(Throwable e) {
        super.onException(e);
        DialogUtil.dismiss(dialog);
        ToastUtil.show(context, "下载失败，请稍后再试");
    }
}
