/*
 * Edits one profile field chosen by the tag extra: nickname or phoneNumber. The tag sets the
 * Chinese label used in the title and the empty-input toast, and it also picks the server key. A
 * save tap sends a one-entry map through UpdateUserInfoTask and closes the screen only on status
 * 200.
 */
package com.zendeza.app.customer.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class AccountUpdateActivity extends Activity implements View.OnClickListener {
	//启动Activity
	public static void startActivity(Context context, String tag) {
	    // Callers pass the tag that onCreate reads back to pick the field.
	    context.startActivity(new Intent(context, AccountUpdateActivity.class)
	    .putExtra("tag", tag));
	}

	/** 上下文支持 **/
	private AccountUpdateActivity mActivity;
	/** 输入 **/
	private EditText etContent;
	/** 保存按钮 **/
	private Button save;
	/**判断进入此Activity 的标识*/
	private String tag;
	/**判断进入此Activity 的中文标识*/
	private String tagCH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_nickname);
		initView();
		initEvent();
		// Assigned after the views are wired and before it is used for the title and back button.
		// The save task also uses it for its progress dialog.
		mActivity = this;

		tag = getIntent().getStringExtra("tag");
		convertTag(tag);
		TextViewUtil.setText(mActivity, R.id.tv_title, "我的"+tagCH);
		ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}
		);
	}
	public void convertTag(String tag){
		// Any other tag leaves tagCH null.
		if(tag.equals("nickname")){
			tagCH="昵称";
		}else if(tag.equals("phoneNumber")){
			tagCH="号码";
		}
	}

	protected void initView() {
		etContent = (EditText) ViewUtil.findViewById(this, R.id.et_content);
		save = (Button) ViewUtil.findViewById(this, R.id.btn_save);
	}

	protected void initEvent() {
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = etContent.getText().toString().trim();
		if (StringUtil.isInvalid(content)) {
			ToastUtil.show(this, "请输入您的"+tagCH);
		} else {
			HashMap<String, Object> userMap = new HashMap<>();
			// A phone number is sent under the name key and a nickname under nickName, the same
			// keys AccountFragment reads to display them.
			userMap.put("phoneNumber".equals(tag) ? "name" : "nickName", content);
			new UpdateUserInfoTask(userMap).execute();
		}
	}
	final class UpdateUserInfoTask extends BaseAsyncTask<String,Map> {
		private Map userMap;

		public UpdateUserInfoTask(Map paramsUserMap) {
			userMap = paramsUserMap;
		}

		@Override
		protected void onPreExecute() {
			String msg = getString(R.string.dialog_submit);
			dialog = ProgressDialog.show(mActivity, null, msg);
			dialog.setCancelable(true);
		}

		@Override
		protected Map doInBackground(String... strings) {
			// Sends the token held in DoctorApplication together with the single changed field.
			return RestClient.getZytClient().update(DoctorApplication.token, userMap);
		}

		@Override
		protected void onPostExecute(Map map) {
			super.onPostExecute(map);
			DialogUtil.dismiss(dialog);
			// Any status other than 200 leaves the screen open with the entered text and shows no
			// message.
			if (MapUtil.getInt(map, "status") == 200) {
				etContent.setText("");
				finish();
			}
		}
	}
}
