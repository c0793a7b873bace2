// Stand-in for the Tencent XG push SDK's receiver base: turns a push broadcast into the matching callback.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Action "com.tencent.android.tpush.action.PUSH_MESSAGE" calls onTextMessage (extras title,
 * content, customContent). Action "com.tencent.android.tpush.action.FEEDBACK" calls the callback
 * named by the extra "type": "register" (errorCode, token), "unregister" (errorCode), "setTag"
 * and "deleteTag" (errorCode, tagName), "showed" (customContent) or "clicked"
 * (title, content, customContent, actionType as a long).
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.tencent.android.tpush.action.PUSH_MESSAGE".equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent));
            return;
        }
        String type = intent.getStringExtra("type");
        int errorCode = intent.getIntExtra("errorCode", 0);
        if ("register".equals(type)) {
            onRegisterResult(context, errorCode, new XGPushRegisterResult(intent));
        } else if ("unregister".equals(type)) {
            onUnregisterResult(context, errorCode);
        } else if ("setTag".equals(type)) {
            onSetTagResult(context, errorCode, intent.getStringExtra("tagName"));
        } else if ("deleteTag".equals(type)) {
            onDeleteTagResult(context, errorCode, intent.getStringExtra("tagName"));
        } else if ("showed".equals(type)) {
            onNotifactionShowedResult(context, new XGPushShowedResult(intent));
        } else if ("clicked".equals(type)) {
            onNotifactionClickedResult(context, new XGPushClickedResult(intent));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
