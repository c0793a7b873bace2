package com.zendeza.app.customer.thirdparty.justalk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.justalk.cloud.lemon.MtcCall;
import com.zendeza.app.customer.R;

/**
 * Places the call DialActivity asks for (extras extra_number, extra_video) and shows its number
 * and state. Hang-up ends the call and closes the screen.
 */
public class CallActivity extends Activity {

	private int mSessId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);

		String number = getIntent().getStringExtra("extra_number");
		boolean video = getIntent().getBooleanExtra("extra_video", false);
		((TextView) findViewById(R.id.tv_call_number)).setText(number);

		mSessId = MtcCall.Mtc_Call(number, video);
		((TextView) findViewById(R.id.tv_call_state)).setText(mSessId < 0 ? "呼叫失败"
				: (video ? "视频呼叫中..." : "语音呼叫中..."));
	}

	public void onHangup(View view) {

		if (mSessId >= 0) {
			MtcCall.Mtc_CallTerm(mSessId);
		}
		finish();
	}
}
