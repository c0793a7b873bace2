/*
 * Collects a number and starts CallActivity with it as "extra_number" and "extra_video" set to
 * false for audio or true for video. The text is passed unchecked, so an empty field is forwarded
 * as "".
 */
package com.zendeza.app.customer.thirdparty.justalk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zendeza.app.customer.R;

public class DialActivity extends Activity {

	private EditText mEditTextNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.justalk_activity_dial);
		
		mEditTextNumber = (EditText)findViewById(R.id.et_phone_number);
	}
	
	public void onDialAudio(View view) {
		
		Intent intent = new Intent(this, CallActivity.class);
		intent.putExtra("extra_video", false);
		// The same extras as onDialVideo; only the video flag differs.
		intent.putExtra("extra_number", mEditTextNumber.getText().toString());
		startActivity(intent);
	}
	
	public void onDialVideo(View view) {
		
		Intent intent = new Intent(this, CallActivity.class);
		intent.putExtra("extra_video", true);
		intent.putExtra("extra_number", mEditTextNumber.getText().toString());
		startActivity(intent);
	}
}
