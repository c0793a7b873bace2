/*
 * Handles callbacks from the XG push service. Registration, unregistration and tag results only
 * build a log line and write it at debug level, returning early when context is null. Notification
 * shown and clicked both pass the message's custom content to updateMessageStatus, with status 0
 * and 7 respectively; a click also opens MessageActivity carrying that content.
 * updateMessageStatus parses the content as JSON and builds a map of actionArg and status inside a
 * BaseAsyncTask.
 */
package com.zendeza.app.customer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.message.MessageActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentReceiverPush extends XGPushBaseReceiver {

	public static final String LogTag = "TPushReceiver";

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		String customContent = notifiShowedRlt.getCustomContent();
		updateMessageStatus(context, customContent, 0);
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// Only a failure code is appended to the text; the tag callbacks below follow the same
		// pattern.
		if (errorCode == 0) {
			text = text + "";
		} else {
			text = text + "" + errorCode;
		}
		Log.d(LogTag, text);

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "";
		} else {
			text = "\"" + tagName + "" + errorCode;
		}
		Log.d(LogTag, text);
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "";
		} else {
			text = "\"" + tagName + "" + errorCode;
		}
		Log.d(LogTag, text);

	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action types other than 0 and 1 leave text empty, so an empty line is logged.
		if (message.getActionType() == 0L) {
			text = "" + message;
		} else if (message.getActionType() == 1L) {
			text = "" + message;
		}
		String customContent = message.getCustomContent();
		Intent intent = new Intent();
		intent.setClass(context, MessageActivity.class);
		// Calling startActivity from a context that is not an Activity needs this flag, or Android
		// throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("customContent", customContent);
		context.startActivity(intent);
		// The activity is started before the status update, so content that fails to parse still
		// opens it.
		updateMessageStatus(context, customContent, 7);

		Log.d(LogTag, text);
	}

	public void updateMessageStatus(Context context, String customContent,
			int status) {
		try {
			// Content that is not valid JSON throws here; the catch below only prints the trace,
			// and no task runs.
			final JSONObject jsonObject = new JSONObject(customContent);

			new BaseAsyncTask<Integer, Integer>(context) {
				@Override
				protected Integer doInBackground(Integer... params) {
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap
							.put("actionArg", jsonObject.optInt("actionArg"));
					paramsMap.put("status", status);
					return null;
				}
			}.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "";
			String token = message.getToken();
		} else {
			text = message + "" + errorCode;
		}
		Log.d(LogTag, text);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "" + message.toString();

		message.getCustomContent();
		Log.d(LogTag, text);
	}

}
