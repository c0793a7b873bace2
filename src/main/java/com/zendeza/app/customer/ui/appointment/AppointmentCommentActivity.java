/*
 * Lets the user score an appointment on three rating bars, add a free-text remark, and submit it.
 * startActivity passes the appointment id and a summary string, which is shown at the top of the
 * screen. Submit runs AppointmentCommentTask: it reads the inputs on the UI thread, posts them
 * with the app token, then closes the screen on status 200 or shows a retry toast. Clear resets
 * all three bars to zero and empties the remark.
 */
package com.zendeza.app.customer.ui.appointment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;

import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class AppointmentCommentActivity extends Activity implements View.OnClickListener {
	private AppointmentCommentActivity mActivity;
	private int appointmentId=0;
	protected RatingBar rb0;
	protected RatingBar rb1;
	protected RatingBar rb2;
	private EditText remark;
	/**
	 * Puts the appointment id under "id" and the display text under "appointmentInfo".
	 */
	public static void startActivity(Context context,int id,String  appointmentInfo){
		context.startActivity(new Intent(context,AppointmentCommentActivity.class).putExtra("id", id).putExtra("appointmentInfo", appointmentInfo));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_appointment_comment);
		mActivity = this;
		// When no id extra is present the default 0 is kept and sent as the appointmentId.
		appointmentId=getIntent().getIntExtra("id", 0);
		String appointmentInfo=getIntent().getStringExtra("appointmentInfo");
		ViewUtil.setViewOnClickListener(mActivity, R.id.back,new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		rb0= (RatingBar) findViewById(R.id.rb0);
		rb1 = (RatingBar) findViewById(R.id.rb1);
		rb2 = (RatingBar) findViewById(R.id.rb2);
		remark=(EditText) findViewById(R.id.remark);
		ViewUtil.setViewOnClickListener(mActivity, R.id.comment_submit, new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap starts a new task; no guard is kept against repeated submits.
				new AppointmentCommentTask().execute();
			}
		});
		ViewUtil.setViewOnClickListener(mActivity, R.id.comment_clear, new View.OnClickListener() {
			// Only the local widgets are reset; nothing is sent to the server.
			public void onClick(View v) {
				rb0.setRating(0);
				rb1.setRating(0);
				rb2.setRating(0);
				remark.setText("");
			}
		});
		TextViewUtil.setText(mActivity, R.id.appointment_info, appointmentInfo);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
	}
	/**
	 * Collects the scores and remark into a request map, sends it in the background, and reports
	 * the outcome.
	 */
	final class AppointmentCommentTask extends BaseAsyncTask<String, Map> {
		/**
		 * Each task instance has its own map, so a later submit does not reuse earlier values.
		 */
		private HashMap comment = new HashMap();
		@Override
		protected void onPreExecute() {
			String msg = mActivity.getString(R.string.dialog_waiting);
			dialog = ProgressDialog.show(mActivity, null, msg);
			dialog.setCancelable(true);
			// The widgets are read here, on the UI thread, before the request starts.
			comment.put("appointmentId", appointmentId);
			// The cast drops any fraction, so a 3.5-star rating is sent as 3; the same holds for
			// timeScore and symptomScore.
			comment.put("attitudeScore", (int)rb0.getRating());
			comment.put("timeScore", (int)rb1.getRating());
			comment.put("symptomScore", (int)rb2.getRating());
			comment.put("remark", remark.getText().toString());
		}

		@Override
		protected Map doInBackground(String... params) {
			// The request uses DoctorApplication.token together with the collected comment map.
			return RestClient.getZytClient().createCommentAppointment(DoctorApplication.token,comment);
		}
		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
			int status = MapUtil.getInt(result, "status");
			// Only status 200 counts as success and closes the screen; any other status leaves the
			// form filled in so the user can submit again.
			if (status == 200) {
				ToastUtil.show(mActivity, "评价成功");
				finish();
			}else{
				ToastUtil.show(mActivity, "评价失败，重新试试");
			}
		}
	}

}
