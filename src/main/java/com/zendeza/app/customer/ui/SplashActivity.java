/*
 * Shows a fading splash screen, then after a delay checks the stored token against the server and
 * routes to the main screen or the login screen. A valid token usually opens MainActivity directly
 * on its home tab; when MainUtils.getRandom(3) returns 1, it first logs in again through MtcApi
 * and then the chat service with stored credentials, and only a chain of successes reaches
 * MainActivity. A failed check, a request exception or a failed login step opens
 * AccountLoginActivity.
 */
package com.zendeza.app.customer.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.justalk.cloud.lemon.MtcApi;
import com.makeapp.android.util.HandlerUtil;
import com.makeapp.android.util.PreferencesUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.thirdparty.easemob.chatuidemo.utils.CommonUtils;
import com.zendeza.app.customer.ui.account.AccountLoginActivity;
import com.zendeza.app.customer.utils.MainUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    private SplashActivity mActivity;
    private RelativeLayout rootLayout;
    private TextView versionText;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);
        mActivity = this;
        rootLayout = (RelativeLayout) findViewById(R.id.splash_root);
        versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText(MainUtils.getVersion(this));

        // Fades the root layout from 30% to full opacity over 1.5 seconds.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1500);
        rootLayout.startAnimation(animation);
        // The stored token is loaded into the shared application field, which VerifyToken reads
        // later.
        DoctorApplication.token = PreferencesUtil.getString(mActivity,"token");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so each time the activity starts again a new verification is
        // scheduled 3000 ms later.
        HandlerUtil.postMainDelayed(new Runnable() {
            public void run() {
                System.out.println("SplashActivity token==" + (StringUtil.isValid(DoctorApplication.token) ? "***" : DoctorApplication.token));
                new VerifyToken().execute();
            }
        }, 3000);

    }

    final class VerifyToken extends BaseAsyncTask<String, Map> {

        /**
         * Left empty without calling super, so no progress dialog is shown; the task has no
         * context anyway.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Map doInBackground(String... params) {
            return RestClient.getZytClient().getUserInfo(DoctorApplication.token);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);

            // Both a 200 status and a valid token are required; otherwise the user goes to the
            // login screen.
            if (MapUtil.getInt(map, "status") == 200 && StringUtil.isValid(DoctorApplication.token)) {
                if (MainUtils.getRandom(3) == 1) {
                    String mUserName = PreferencesUtil.getString(mActivity, "mUserName");
                    String mPassword = PreferencesUtil.getString(mActivity, "mPassword");
                    LoginJustalk(mUserName, mPassword);
                }else{
                    // The "home" extra makes MainActivity's onStart select tab 0.
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    intent.putExtra("curIndex", "home");
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(mActivity, AccountLoginActivity.class);
                startActivity(intent);
            }
        }

        @Override
        protected void onException(Throwable e) {
            super.onException(e);
            ToastUtil.show(SplashActivity.this, "网络异常,请检查网络");
            Intent intent = new Intent(mActivity, AccountLoginActivity.class);
            startActivity(intent);
        }


    }

    /**
     * Login JustalkCloud account
     */
    public void LoginJustalk(final String mUserName, final String mPassword) {

        BroadcastReceiver mLoginOkReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            }
        };
        LocalBroadcastManager mLoginOkManager = LocalBroadcastManager.getInstance(this);
        mLoginOkManager.registerReceiver(mLoginOkReceiver, new IntentFilter("MtcLoginOkNotification"));
        String server = "sudp:203.0.113.1:9851;sudp:203.0.113.2:9851";
        JSONObject param = new JSONObject();
        // If building the JSON fails, the error is printed and login still proceeds with whatever
        // fields were set.
        try {
            param.put("key_server_address", server);
            param.put("key_password", mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any existing MtcApi session is logged out first; a return of 0 from login is taken as
        // success and continues to the chat login, any other value opens the login screen.
        MtcApi.logout();
        int ret = MtcApi.login(mUserName, param);
        if (ret == 0) {
            LoginEaseMob(mUserName, mPassword);
        } else {
            startActivity(new Intent(mActivity, AccountLoginActivity.class));
        }

    }

    /**
     * Login chat account
     */
    public void LoginEaseMob(final String mUserName, final String mPassword) {

        // Without a connection the chat login is not attempted; the user gets a toast and the
        // login screen.
        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(mActivity, AccountLoginActivity.class));
            return;
        }
        // The previous chat session is logged out before logging in with the same credentials used
        // for MtcApi.
        EMChatManager.getInstance().logout();
        final long start = System.currentTimeMillis();
        // call login method
        EMChatManager.getInstance().login(mUserName, mPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
                // On success the credentials are kept in the application object and, with the
                // token, saved to preferences so the next splash can reuse them.
                DoctorApplication.getInstance().setUserName(mUserName);
                DoctorApplication.getInstance().setPassword(mPassword);
                PreferencesUtil.put(mActivity,"token",DoctorApplication.token);
                PreferencesUtil.put(mActivity,"mUserName",mUserName);
                PreferencesUtil.put(mActivity,"mPassword",mPassword);
                Intent intent = new Intent(mActivity,MainActivity.class);
                intent.putExtra("curIndex","home");
                startActivity(intent);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(final int code, final String message) {
                // The error toast and navigation are posted to the UI thread; the toast appends
                // the service's message to the Login_failed string.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
                                Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(mActivity, AccountLoginActivity.class));
                    }
                });
            }
        });
    }
}
