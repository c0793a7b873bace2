/*
 * Collects a feedback text and a contact entry, checks the contact against the chosen radio
 * option, and posts the text with SendOpinionTask. The phone and email branches validate locally
 * and send at once, with the contact appended to the text. The QQ branch only checks length here
 * and hands off to checkLinkType, which reads a remote web service on a worker thread and reports
 * back through handler by message code. In that path, code 2 is what sends the feedback.
 * SendOpinionTask posts the content with the stored token and closes the screen on a 200 status.
 */
package com.zendeza.app.customer.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.utils.MainUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 名 称：我的反馈
 */
public class MyFeedBackActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "OpinionFeedBackActivity";
    private MyFeedBackActivity mActivity;

    private EditText opinionContent;
    private EditText opinionLinkType;
    private RadioButton linkQQ;
    private RadioButton linkPhone;
    private RadioButton linkEmail;

 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_opinion);
        onInit();
    }

    /**
     * 初始化
     */
    protected void onInit() {
        mActivity = this;
        opinionContent = (EditText) ViewUtil.findViewById(this, R.id.et_content);
        opinionLinkType = (EditText) ViewUtil.findViewById(this, R.id.et_linktype);

        RadioGroup linkType = (RadioGroup) ViewUtil.findViewById(this, R.id.rg_opinion_type);
        linkQQ = (RadioButton) ViewUtil.findViewById(this, R.id.rb_qq);
        linkPhone = (RadioButton) ViewUtil.findViewById(this, R.id.rb_phone);
        linkEmail = (RadioButton) ViewUtil.findViewById(this, R.id.rb_email);
        // Switching the contact option changes the keyboard type of et_linktype: numbers for QQ, a
        // phone pad for phone, email text for email. The entered text is not cleared, so a value
        // typed under one option stays when another is picked.
        linkType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_qq) {
                    opinionLinkType.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (checkedId == R.id.rb_phone) {
                    opinionLinkType.setInputType(InputType.TYPE_CLASS_PHONE);
                } else if (checkedId == R.id.rb_email) {
                    opinionLinkType.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }
            }
        });

        ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The activity itself handles the submit click, through onClick below.
        ViewUtil.setViewOnClickListener(mActivity, R.id.submit, this);
    }

    @Override
    public void onClick(View view) {
        // Both fields are trimmed, so input made only of spaces reaches the checks below as an
        // empty string.
        String content = opinionContent.getText().toString().trim();
        String lType = opinionLinkType.getText().toString().trim();

        if (StringUtil.isInvalid(content)) {
            ToastUtil.show(this, "请输入反馈内容");
            return;
        }

        if (StringUtil.isInvalid(lType)) {
            ToastUtil.show(this, "请输入联系方式");
            return;
        }

        // The three option checks are separate ifs, and only the checked button's branch does
        // anything. If no option is checked, nothing is sent and no message is shown.
        if (linkQQ.isChecked()) {
            // A QQ entry of up to 12 characters goes on to the remote check; anything longer is
            // rejected here, so 13 digits show the invalid-QQ toast.
            if (lType.length() > 12) {
                ToastUtil.show(this, "请输入有效的QQ");
                return;
            } else {
                checkLinkType(lType);
            }
        }

        if (linkPhone.isChecked()) {
            if (!MainUtils.isPhoneNumber(lType)) {
                ToastUtil.show(this, "手机号码无效");
                return;
            } else {
                // SendOpinionTask's request carries only the content, so the contact reaches the
                // server only through this appended text. For example, "hi" with 13800000000
                // becomes "hi [手机号:13800000000]".
                content += " [手机号:" + lType + "]";
                new SendOpinionTask(content, lType).execute();
            }
        }

        if (linkEmail.isChecked()) {
            if (!StringUtil.isEmailAddress(lType)) {
                ToastUtil.show(this, "邮件地址格式不对");
                return;
            } else {
                content += " [邮箱:" + lType + "]";
                new SendOpinionTask(content, lType).execute();
            }
        }
    }

    /**
     * Runs the lookup on a new thread because Android forbids network access on the main thread,
     * and it touches no views. Results go to handler as message codes: 0 for an invalid QQ, 1 for
     * an I/O failure and 2 to send.
     */
    private void checkLinkType(String lType) {
        String QQUrl = "http://www.webxml.com.cn/webservices/qqOnlineWebService.asmx/qqCheckOnline?qqCode=";
        final String webUrl = QQUrl + lType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url;
                try {
                    url = new URL(webUrl);
                    URLConnection connection = url.openConnection();
                    BufferedReader in;
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String inputLine;
                    String result = "";
                    // Only lines containing the letter E are kept, each followed by a newline; the
                    // marker search below runs over this filtered text.
                    while ((inputLine = in.readLine()) != null) {
                        if (inputLine.contains("E")) {
                            result += inputLine;
                            result += "\n";
                        }
                    }
                    in.close();
                    // The status is the single character right after the first "\">" marker:
                    // index+2 skips the two marker characters and index+3 ends the one-character
                    // substring.
                    int index = result.indexOf("\">");

                    if (index != -1) {
                        String statusCode = result.substring(index + 2, index + 3);
                        if (statusCode.equals("E")) {
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        }
                    } else {
                        // When the filtered text has no marker, message 2 is sent and handler
                        // submits the feedback.
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                } catch (IOException e) {
                    // Any IOException, including MalformedURLException from a bad URL, becomes
                    // message 1.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_qq) {
            linkQQ.setChecked(true);
        } else if (checkedId == R.id.rb_phone) {
            linkPhone.setChecked(true);
        } else if (checkedId == R.id.rb_email) {
            linkEmail.setChecked(true);
        }
    }

    /**
     * This Handler is created on the main thread as the activity is constructed, so handleMessage
     * runs there and can show toasts and start the AsyncTask. Message 2 re-reads both fields when
     * it is handled, so edits made while the lookup ran are what get sent.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                ToastUtil.show(MyFeedBackActivity.this, "请输入有效的QQ");
            } else if (msg.what == 1) {
                ToastUtil.show(MyFeedBackActivity.this, "当前网络故障，请检查网络设置");
            } else if (msg.what == 2) {
                String content = opinionContent.getText().toString().trim();
                String lType = opinionLinkType.getText().toString().trim();
                content += " [QQ::" + lType + "]";
                new SendOpinionTask(content, lType).execute();
            }
        }
    };

    /**
     * Holds the text and contact given at construction. Each instance runs once, since an
     * AsyncTask allows only a single execute.
     */
    final class SendOpinionTask extends BaseAsyncTask<String, Map> {

        private String content;
        private String link;

        public SendOpinionTask(String content, String link) {
            this.content = content;
            this.link = link;
        }
        @Override
        protected void onPreExecute() {
            String msg = getString(R.string.dialog_waiting);
            dialog = ProgressDialog.show(mActivity, null, msg);
            dialog.setCancelable(true);
        }

        @Override
        protected Map doInBackground(String... params) {
            Map<String, Object> map  = new HashMap<String, Object>();
            map.put("content", content);
            return RestClient.getZytClient().createFeedback(DoctorApplication.token, map);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            DialogUtil.dismiss(dialog);
            // On 200 the screen closes; any other status keeps the fields filled so the user can
            // submit again.
            if (MapUtil.getInt(map, "status") == 200) {
                ToastUtil.show(mActivity, "反馈成功");
                finish();
            } else {
                ToastUtil.show(mActivity, "反馈失败，请重新试试看");
            }
        }
    }
}
