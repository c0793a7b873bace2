/*
 * Signs a customer in by phone number and SMS code, then logs the same identity into JusTalk's
 * MtcApi and Easemob before opening the main screen. A login tap checks terms agreement, the phone
 * number and the code, saves the phone number, and runs UserVerifyCodeLogin. That task's result
 * supplies the API token, a user name built from the customer id, and a secret that becomes the
 * password for both SDKs. LoginJustalk and then LoginEaseMob run in that order, and only Easemob's
 * success callback stores the credentials and starts MainActivity. Requesting a code starts a
 * handler countdown that keeps the resend button disabled, and the test button uses loginType to
 * chain code sending straight into login.
 */
package com.zendeza.app.customer.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.justalk.cloud.lemon.MtcApi;
import com.makeapp.android.util.ActivityUtil;
import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.PreferencesUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.thirdparty.easemob.chatuidemo.utils.CommonUtils;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.MainActivity;
import com.zendeza.app.customer.ui.home.WebViewActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页登录
 */
public class AccountLoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AccountLoginActivity";
    /**
     * 手机号码
     **/
    private EditText userPhoneView;
    /**
     * 验证码
     **/
    private EditText verifyCodeView;
    private Button login, loginTest, getVerifyCode;
    private ToggleButton agreeBtn;
    private TextView policyText;
    /**
     * 上下文支持
     **/
    private AccountLoginActivity mActivity;
    //记录获取验证码时间
    private int mReSendTime = TIMES;
    /**
     * 0 for the normal flow and 1 for the test button. SendCustomerVerifyCode reads this to decide
     * whether a sent code goes straight on to login.
     */
    private int loginType = 0;

    /**
     * Each message lowers the count and reposts itself one second later. Starting from 100, the
     * button shows 99 down to 1. The message that finds 1 resets the count to 100 and re-enables
     * the button, so it stays disabled for about 99 seconds.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mReSendTime > 1) {
                mReSendTime--;
                getVerifyCode.setEnabled(false);
                getVerifyCode.setText("重发(" + mReSendTime + ")");
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                mReSendTime = TIMES;
                getVerifyCode.setEnabled(true);
                getVerifyCode.setText("重    发");
            }
        }
    };
    /**
     * Used by the initialiser of mReSendTime above even though it is declared below. This is legal
     * because it is a static compile-time constant.
     */
    private static final int TIMES = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_login);
        mActivity = this;
        initView();
        initEvent();
    }

    protected void initView() {
        userPhoneView = (EditText) ViewUtil.findViewById(this, R.id.et_user_phone);
        verifyCodeView = (EditText) ViewUtil.findViewById(this, R.id.et_verify_code);

        // Prefills the phone number saved by the last login attempt, or an empty field the first
        // time.
        userPhoneView.setText(PreferencesUtil.getString(mActivity, "login_username", ""));

        login = (Button) ViewUtil.findViewById(this, R.id.btn_login);
        loginTest = (Button) ViewUtil.findViewById(this, R.id.btn_login_test);
        getVerifyCode = (Button) ViewUtil.findViewById(this, R.id.click_get_verify_code);

        agreeBtn = (ToggleButton) ViewUtil.findViewById(this, R.id.agree_btn);

        policyText = (TextView) ViewUtil.findViewById(this, R.id.policy_text);
        policyText.setText(Html.fromHtml("<u>是否同意此服务条款</u>"));

        agreeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                agreeBtn.setChecked(isChecked);
            }
        });

    }

    protected void initEvent() {
        login.setOnClickListener(this);
        loginTest.setOnClickListener(this);
        getVerifyCode.setOnClickListener(this);
        policyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String number = userPhoneView.getText().toString().trim();
                String verify = verifyCodeView.getText().toString().trim();
                // The checks run in order: terms, empty phone, phone format, code. The first
                // failure shows a toast and stops. The code check rejects input that is empty or
                // shorter than six characters, so longer input passes.
                if (!agreeBtn.isChecked()) {
                    ToastUtil.show(mActivity, "需要同意服务条款!");
                    break;
                }
                if (StringUtil.isInvalid(number)) {
                    ToastUtil.show(mActivity, "请输入手机号码");
                    break;
                }
                if (!StringUtil.isPhoneNumber(number)) {
                    ToastUtil.show(this, "手机格式不正确");
                    break;
                }
                if (StringUtil.isInvalid(verify) || verify.length() < 6) {
                    ToastUtil.show(mActivity, "请输入6位验证码");
                    break;
                }
                // The phone number is saved before the request, so it is remembered even if login
                // fails.
                PreferencesUtil.put(mActivity, "login_username", number);
                loginType = 0;
                new UserVerifyCodeLogin(number, verify).execute();
                break;
            case R.id.click_get_verify_code:
                String userPhone = userPhoneView.getText().toString().trim();
                if (StringUtil.isInvalid(userPhone)) {
                    ToastUtil.show(this, "请输入手机号码");
                    break;
                }
                if (!StringUtil.isPhoneNumber(userPhone)) {
                    ToastUtil.show(this, "手机格式不正确");
                    break;
                }
                // The first message disables the button, so repeated taps cannot start parallel
                // countdown chains.
                handler.sendEmptyMessage(0);
                loginType = 0;
                new SendCustomerVerifyCode("reg", userPhone).execute();
                break;
            case R.id.policy_text:
                WebViewActivity.startActivity(mActivity, "file:///android_asset/policy.html", "assets");
                break;
            case R.id.btn_login_test:
                loginType = 1;
                // Fixed test credentials are written into the fields. SendCustomerVerifyCode later
                // reads the code field back to log in.
                String testMobile = "13900000000";
                userPhoneView.setText(testMobile);
                verifyCodeView.setText("111111");
                //session or token exit
                MtcApi.logout();
                EMChatManager.getInstance().logout();
                new SendCustomerVerifyCode("reg", testMobile).execute();
                break;
        }
    }

    class SendCustomerVerifyCode extends BaseAsyncTask<String, Map> {

        private String type;
        private String username;

        public SendCustomerVerifyCode(String type, String username) {
            this.type = type;
            this.username = username;
        }

        @Override
        protected void onPreExecute() {
            // dialog is the field inherited from BaseAsyncTask, and onPostExecute dismisses it.
            dialog = ProgressDialog.show(mActivity, null, "正在发送验证码...");
            dialog.setCancelable(true);
        }

        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().sendVerifyCode(type, username);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            DialogUtil.dismiss(dialog);
            // On status 200 with non-null data, the test flow (loginType 1) logs in right away and
            // the normal flow only shows a toast. With status 200 and null data nothing happens.
            // Any other status shows a toast with the server's errorMessage appended.
            if (MapUtil.getInt(map, "status") == 200) {
                Map data = (Map) map.get("data");
                if (data != null) {
                    if (loginType == 1) {
                        // Reads the code field on the main thread at this moment, which holds the
                        // test code written when the test button was tapped.
                        new UserVerifyCodeLogin(username, verifyCodeView.getText().toString().trim()).execute();
                    } else {
                        ToastUtil.show(mActivity, "验证码发送成功");
                    }
                }
            } else {
                ToastUtil.show(mActivity, "验证码发送失败" + MapUtil.getString(map, "errorMessage"));
            }
        }
    }

    class UserVerifyCodeLogin extends BaseAsyncTask<String, Map> {

        private String code;
        private String mobile;

        public UserVerifyCodeLogin(String mobile, String code) {
            this.code = code;
            this.mobile = mobile;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(mActivity, null, "");
            dialog.setCancelable(true);
        }

        @Override
        protected Map doInBackground(String... strings) {
            // The client takes the code first and the mobile number second, while this task's
            // constructor takes them in the opposite order.
            return RestClient.getZytClient().vclogin(code, mobile);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200) {
                Map data = (Map) map.get("data");
                if (data != null) {
                    // The token goes into the shared static field that other screens pass to
                    // RestClient.
                    DoctorApplication.token = MapUtil.getString(data, "token");
                    Map customer = (Map) data.get("customer");
                    // The SDK user name is U plus the customer id, so customer id 42 becomes U42.
                    // The secret becomes the password for both SDKs.
                    String mUserName = "U" + MapUtil.getString(customer, "id");
                    String mPassword = MapUtil.getString(data, "secret");

                    LoginJustalk(mUserName, mPassword);
                }
            } else {
                // Only a non-200 status shows this toast. A 200 response without data ends
                // silently.
                ToastUtil.show(mActivity, "登陆失败");
            }
        }

        @Override
        protected void onException(Throwable e) {
            super.onException(e);
            // Covers exceptions reported by BaseAsyncTask, which are shown as a network problem.
            ToastUtil.show(AccountLoginActivity.this, "网络异常,请检查网络");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件按钮
        // Back is consumed (returns true) and handed to ActivityUtil.gotoHome instead of closing
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtil.gotoHome(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void LoginJustalk(String mUserName, String mPassword) {
        System.out.println("AccountLoginActivity:login justalk begin");
        // Registered on the local broadcast manager for MtcLoginOkNotification, but onReceive is
        // empty. The chain continues only through the return value of MtcApi.login below.
        BroadcastReceiver mLoginOkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(this);
        broadcastManager.registerReceiver(mLoginOkReceiver, new IntentFilter(
                "MtcLoginOkNotification"));
        // Two server entries are separated by a semicolon. Any JSONException while building info
        // is only printed.
        String server = "sudp:203.0.113.1:9851;sudp:203.0.113.2:9851";
        JSONObject info = new JSONObject();
        try {
            info.put("key_server_address", server);
            info.put("key_password", mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Ends the current JusTalk session before signing in the new user.
        MtcApi.logout();
        // A return of 0 continues to Easemob. Any other value stops the chain without a message.
        if (MtcApi.login(mUserName, info) == 0) {
            System.out.println("AccountLoginActivity:login justalk success");
            LoginEaseMob(mUserName, mPassword);
        }

    }

    public void LoginEaseMob(final String mUserName, final String mPassword) {
        System.out.println("AccountLoginActivity:login easemob begin");
        // 调用sdk登陆方法登陆聊天服务器
        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        } else {
            EMChatManager.getInstance().logout();

        }

        long start = System.currentTimeMillis();
        // The result arrives through the callback, so this method returns before login finishes.
        EMChatManager.getInstance().login(mUserName, mPassword,
                new EMCallBack() {
                    //  登陆
                    @Override
                    public void onSuccess() {
                        // Keeps the name and password in the application and in preferences along
                        // with the token, then opens MainActivity on its home tab.
                        DoctorApplication.getInstance().setUserName(mUserName);
                        DoctorApplication.getInstance().setPassword(mPassword);
                        System.out.println("AccountLoginActivity:login easemob success");
                        PreferencesUtil.put(mActivity, "token", DoctorApplication.token);
                        PreferencesUtil.put(mActivity, "mUserName", mUserName);
                        PreferencesUtil.put(mActivity, "mPassword", mPassword);

                        Intent intent = new Intent(mActivity, MainActivity.class);
                        intent.putExtra("curIndex", "home");
                        startActivity(intent);

                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, final String message) {
                        // Posted with runOnUiThread so the toast is shown from the main thread,
                        // whichever thread reports the error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        getApplicationContext(),  getString(R.string.Login_failed) + message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });

    }
}
