/*
 * Displays a conference that was already joined. It reads the conference id, participant list,
 * title and video flag from the intent, and feeds the list to a ParticipantsGridViewAdapter shown
 * in a grid. Leaving stops every participant's rendering, leaves the conference by id and
 * finishes.
 */
package com.zendeza.app.customer.thirdparty.justalk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.justalk.cloud.lemon.MtcConf;
import com.zendeza.app.customer.R;

import java.util.List;

/**
 * The joined conference (extras from ConferenceActivity: extra_list, extra_confId,
 * extra_confTitle, extra_isVideo): its title and participants. Leave, or the back key, quits the
 * conference and closes the screen.
 */
public class MeetingActivity extends Activity {

	private int mConfId;
	private List<ParticipantModel> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting);

		// Falls back to -1 when the caller passed no conference id.
		mConfId = getIntent().getIntExtra("extra_confId", -1);
		mList = getIntent().getParcelableArrayListExtra("extra_list");
		((TextView) findViewById(R.id.tv_meeting_title)).setText(getIntent().getStringExtra("extra_confTitle"));

		ParticipantsGridViewAdapter adapter = new ParticipantsGridViewAdapter(this);
		adapter.setVideo(getIntent().getBooleanExtra("extra_isVideo", false));
		adapter.setDataSource(mList);
		((GridView) findViewById(R.id.gv_participants)).setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		// Back does the full leave instead of only closing, so the conference is exited too.
		onLeave(null);
	}

	public void onLeave(View view) {

		for (ParticipantModel part : mList) {
			part.stopRender();
		}
		MtcConf.Mtc_ConfLeave(mConfId);
		finish();
	}
}
