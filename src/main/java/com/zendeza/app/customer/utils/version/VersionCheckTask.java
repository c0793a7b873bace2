/*
 * Background task that asks the server whether a newer build exists for the given type and
 * version, with a cancelable progress dialog shown during the request. On status 200, a "true"
 * update flag with a valid url opens a confirm alert whose positive action starts
 * VersionUpgradeTask with that url. A "false" flag shows an "already latest" toast only when
 * showMessage is set.
 */
package com.zendeza.app.customer.utils.version;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;

import java.util.Map;

public class VersionCheckTask extends BaseAsyncTask<String, Map> {
    private Context context;
    private String  type;
    private String  version;
    /**
     * False by default, so the three-argument constructor gives a silent check that reports only
     * available updates.
     */
    private boolean showMessage = false;

    public VersionCheckTask(Context context, String type, String version) {
        this.context = context;
        this.type    = type;
        this.version = version;
    }

    public VersionCheckTask(Context context, String type, String version, boolean showMessage) {
        this.context     = context;
        this.type        = type;
        this.version     = version;
        this.showMessage = showMessage;
    }

    @Override
    protected void onPreExecute() {
        String msg = context.getString(R.string.dialog_submit);
        // The dialog field is inherited from BaseAsyncTask.
        dialog = ProgressDialog.show(context, null, msg);
        dialog.setCancelable(true);
    }

    @Override
    protected Map doInBackground(String... strings) {
        return RestClient.getZytClient().checkVersion(type, version);
    }

    @Override
    protected void onPostExecute(Map map) {
        super.onPostExecute(map);
        int status = MapUtil.getInt(map, "status");
        // When the reply is null, data is null as well, and the MapUtil lookups below receive
        // null.
        final Map data = map == null ? null : (Map) map.get("data"); //解析逻辑，根据服务器端口返回的数据进行解析，比如状态和数据
        System.out.println("status==" + status + ",data" + data);
        if (status == 200) {
            String isUpdate = MapUtil.getString(data, "update");
               String remark = MapUtil.getString(data, "remark", "");
            System.out.println("remark==" + remark);
            // Falls back to a default note only if the lookup returns null despite the "" default
            // passed above.
            if (remark == null) {
                remark = "修复若干bug";
            }
            System.out.println("remark==" + remark);
            final String url = MapUtil.getString(data, "url");
            // This local shadows the version field, so the alert shows the server's version, not
            // the one sent in the request.
            String version = MapUtil.getString(data, "version");
            System.out.println("isUpdate==" + isUpdate + ",url" + url);
            // Only the exact strings decide the outcome. "true" with a valid url prompts. "false"
            // with showMessage shows a toast. A missing flag or any other spelling, such as
            // "TRUE", does nothing.
            if ("true".equals(isUpdate) && StringUtil.isValid(url)) {
                DialogUtil.showAlert(
                        context, "新版本,是否升级?", "版本号："+version,
                        "取消", "确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The url is final, so the anonymous listener captures it for the
                                // download task.
                                new VersionUpgradeTask(context).execute(url);
                            }
                        });

            }
            else if ("false".equals(isUpdate) && showMessage) {
                ToastUtil.show(context, "当前已是最新版本");
            }
        }
    }
}
