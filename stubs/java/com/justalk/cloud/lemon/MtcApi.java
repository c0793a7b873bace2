// Stand-in for the JusTalk Cloud SDK's sign-in API: answers come as local broadcasts, written from this app's calls.
package com.justalk.cloud.lemon;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;

/**
 * Sign-in is settled at once from the arguments, with no server reached, unlike the JusTalk Cloud
 * SDK, whose sign-in depends on its server's answer.
 */
public class MtcApi {
    private static Context context;
    static String user;
    private static String pendingUser;

    public static void init(Context context) {
        MtcApi.context = context.getApplicationContext();
    }

    // An empty password asks for a verify code (MtcLoginPasswordNotification) that loginPassword answers.
    public static int login(String user, JSONObject info) {
        if (user == null || user.length() == 0 || info.optString("key_server_address").length() == 0) {
            notify("MtcLoginDidFailNotification", null);
        } else if (info.optString("key_password").length() == 0) {
            pendingUser = user;
            notify("MtcLoginPasswordNotification", null);
        } else {
            MtcApi.user = user;
            notify("MtcLoginOkNotification", null);
        }
        return 0;
    }

    public static int loginPassword(String password) {
        if (pendingUser != null && password.length() > 0) {
            user = pendingUser;
            notify("MtcLoginOkNotification", null);
        } else {
            notify("MtcLoginDidFailNotification", null);
        }
        pendingUser = null;
        return 0;
    }

    public static int logout() {
        pendingUser = null;
        if (user == null) {
            return 1;
        }
        user = null;
        notify("MtcDidLogoutNotification", null);
        return 0;
    }

    static void notify(String name, JSONObject info) {
        Intent intent = new Intent(name);
        if (info != null) {
            intent.putExtra("extra_info", info.toString());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
