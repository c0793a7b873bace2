/*
 * Lets the user create an audio or video conference from a title and password, look one up by
 * number, or join one, through MtcConf calls whose results come back later as local broadcasts.
 * The receivers set up in registerReceivers parse the JSON in each broadcast's "extra_info" extra
 * and update the shared fields confUri, confTitle and isVideoConf. onJoinConf and the invite
 * dialog need confUri, which is set only by a create-ok, query-ok or invite broadcast. A
 * successful join builds the participant list and starts MeetingActivity, then clears confUri, so
 * the next join needs a fresh create, query or invite.
 */
package com.zendeza.app.customer.thirdparty.justalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.justalk.cloud.lemon.MtcConf;
import com.justalk.cloud.lemon.MtcUser;
import com.zendeza.app.customer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConferenceActivity extends Activity {

	/**
	 * Each receiver handles one notification name, as set up in registerReceivers, and lives from
	 * onCreate to onDestroy.
	 */
	private BroadcastReceiver mCreateConfOkReceiver;
	private BroadcastReceiver mCreateConfFailReceiver;
	private BroadcastReceiver mJoinConfOkReceiver;
	private BroadcastReceiver mJoinConfFailReceiver;
	private BroadcastReceiver mQueryConfOkReceiver;
	private BroadcastReceiver mQueryConfFailReceiver;
	private BroadcastReceiver mConfInviteReceiver;
	
	private EditText editTextConfTitle, editTextConfPassword, editTextConfnumber;
	private TextView textViewConfNo;
	private ProgressDialog mProgressDialog;

	/**
	 * confUri is the join target, and the create-ok, query-ok and invite receivers overwrite it;
	 * confTitle and isVideoConf are forwarded to MeetingActivity and used in the invite prompt.
	 */
	private String confUri, confTitle;
	/**
	 * Holds the value returned by the latest Mtc_ConfJoin call, which the join-ok receiver
	 * forwards as "extra_confId".
	 */
	private int confId;
	private boolean isVideoConf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.justalk_activity_conference);
		
		textViewConfNo = (TextView)findViewById(R.id.tv_conf_number);
		editTextConfTitle = (EditText)findViewById(R.id.et_conf_title);
		editTextConfPassword = (EditText)findViewById(R.id.et_conf_password);		
		editTextConfnumber = (EditText)findViewById(R.id.et_conf_query);
		
		// Receivers are registered here and unregistered in onDestroy, so results arriving while
		// this activity exists reach the handlers below.
		registerReceivers();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceivers();
		
		super.onDestroy();
	}
	
	/**
	 * Both title and password must be non-empty, otherwise only a toast is shown. isVideoConf is
	 * set before the request so the later join-ok broadcast forwards the right mode. The keyboard
	 * is toggled on both paths.
	 */
	private void createConf(boolean isVideo) {
		
		// Assigned to the field before validation, so a rejected attempt still replaces the
		// previous title.
		confTitle = editTextConfTitle.getText().toString();
		String password = editTextConfPassword.getText().toString();
		if(confTitle.length() > 0 && password.length() > 0) {
			isVideoConf = isVideo;
			int ret = MtcConf.Mtc_ConfCreate(0, confTitle, password, isVideo);
			// The progress dialog appears only on a zero return; the create-ok or create-fail
			// receiver dismisses it.
			if(ret == 0) {
				mProgressDialog = ProgressDialog.show(this, null, "Create Conf ...");
			}
		}else {
			Toast.makeText(this, "You must enter conference title and password", Toast.LENGTH_SHORT).show();
		}
		
		InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void onAudioConf(View view) {
		
		createConf(false);
	}
	
	public void onVideoConf(View view) {
		
		createConf(true);
	}
	
	/**
	 * The number field must hold a decimal integer; empty or non-numeric text only shows a toast.
	 * A successful query refills confUri, confTitle and isVideoConf.
	 */
	public void onQueryConf(View view) {
		
		int number;
		try {
			number = Integer.parseInt(editTextConfnumber.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(this, "You must enter conference number", Toast.LENGTH_SHORT).show();
			return;
		}
		// parseInt does not trim, so " 42" fails like "abc", and so does any value outside the int
		// range; a zero return from the query shows a dialog that the query receivers dismiss.
		int ret = MtcConf.Mtc_ConfQuery(0, number);
		if(ret == 0) {
			mProgressDialog = ProgressDialog.show(this, null, "Query Conf ...");
		}
		
		InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Needs a non-empty confUri from an earlier create, query or invite; no progress dialog is
	 * shown, and the outcome arrives as a join-ok or join-fail broadcast.
	 */
	public void onJoinConf(View view) {
		
		if(confUri != null && confUri.length() > 0) {	
			confId = MtcConf.Mtc_ConfJoin(confUri, 0);
		}else {
			Toast.makeText(this, "You must create conference firstly", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Prompts after an invite; isVideoConf and confUri were set by the invite receiver just before
	 * this runs. Cancel leaves confUri set, so onJoinConf can still join the same conference
	 * later.
	 */
	private void receivedConf(String userUri) {
		
		String username = MtcUser.Mtc_UserGetId(userUri);
		String msg = String.format(Locale.getDefault(), "Received %s conference from %s, join to the conference?", 
				isVideoConf ? "video" : "voice", username);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {           
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // confUri is read when OK is pressed, so a broadcast that changes it while the
                // dialog is open redirects the join.
                confId = MtcConf.Mtc_ConfJoin(confUri, 0);
            }
        });
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void registerReceivers() {
		
		mCreateConfOkReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Starts empty so a parse failure still shows a label; if only MtcConfNumberKey is
				// missing, confUri is already updated and the label reads "ConfNo: " alone.
				String confNo = "";
				try {
					String extra_info = intent.getStringExtra("extra_info");
					// extra_info must be the text of a JSON object for this cast to hold.
					JSONObject json = (JSONObject)new JSONTokener(extra_info).nextValue();
					confUri = json.getString("MtcConfUriKey");
					confNo = json.getString("MtcConfNumberKey");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				textViewConfNo.setText("ConfNo: " + confNo);
				mProgressDialog.dismiss();
				Toast.makeText(context, "Create Conference OK", Toast.LENGTH_SHORT).show();
			}
		};
		
		mCreateConfFailReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				mProgressDialog.dismiss();
				Toast.makeText(context, "Create Conference Fail", Toast.LENGTH_SHORT).show();
			}
		};
		
		mJoinConfOkReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// One ParticipantModel per entry of MtcConfPartpLstKey, given fixed starting
				// picture size, frame rate, volume and sent flag. A JSONException stops the loop
				// but keeps entries already added: a failure on the third entry forwards two.
				List<ParticipantModel> mList = new ArrayList<ParticipantModel>();
				try {
					String extra_info = intent.getStringExtra("extra_info");
					JSONObject json = (JSONObject)new JSONTokener(extra_info).nextValue();
					JSONArray array = json.getJSONArray("MtcConfPartpLstKey");
					if(array.length() != 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObj = array.getJSONObject(i);
							ParticipantModel info = new ParticipantModel();
							info.setUserUri(jsonObj.getString("MtcConfUserUriKey"));
							String username = MtcUser.Mtc_UserGetId(info.getUserUri());
							info.setUsername(username);
							info.setConfState(jsonObj.getInt("MtcConfStateKey"));
							info.setPicSize(512);
							info.setFrameRate(15);
							info.setVolume(30);
							info.setIsSended(0);
							mList.add(info);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Toast.makeText(context, "Join Conference OK", Toast.LENGTH_SHORT).show();
				
				Intent intentMeetingActivity = new Intent(context, MeetingActivity.class);
				Bundle bundle = new Bundle();
				// The cast holds because mList was created as an ArrayList.
				bundle.putParcelableArrayList("extra_list", (ArrayList<ParticipantModel>)mList);
		        intentMeetingActivity.putExtras(bundle);
		        
		        intentMeetingActivity.putExtra("extra_confId", confId);
		        intentMeetingActivity.putExtra("extra_confTitle", confTitle);
		        intentMeetingActivity.putExtra("extra_isVideo", isVideoConf);
		        
				startActivity(intentMeetingActivity);
				
				// Clearing confUri to "" makes onJoinConf refuse until a new create, query or
				// invite supplies one.
				textViewConfNo.setText(null);
				confUri = "";
			}
		};
		
		mJoinConfFailReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// Joining shows no progress dialog of its own, so this may be null or an earlier,
				// already dismissed dialog.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(context, "Join Conference Fail", Toast.LENGTH_SHORT).show();
			}
		};
		
		mQueryConfOkReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// Fields are assigned in key order, so a missing later key keeps earlier updates:
				// without MtcConfIsVideoKey, uri and title change while isVideoConf keeps its old
				// value.
				try {
					String extra_info = intent.getStringExtra("extra_info");
					JSONObject json = (JSONObject)new JSONTokener(extra_info).nextValue();
					confUri = json.getString("MtcConfUriKey");
					confTitle = json.getString("MtcConfTitleKey");
					isVideoConf = json.getBoolean("MtcConfIsVideoKey");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mProgressDialog.dismiss();
				Toast.makeText(context, "Query Conference OK", Toast.LENGTH_SHORT).show();
			}
		};
		
		mQueryConfFailReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				mProgressDialog.dismiss();
				Toast.makeText(context, "Query Conference Fail", Toast.LENGTH_SHORT).show();
			}
		};
		
		mConfInviteReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Stays "" if parsing fails before MtcConfUserUriKey is read; the join prompt is
				// shown either way.
				String userUri = "";
				try {					
					String extra_info = intent.getStringExtra("extra_info");
					JSONObject json = (JSONObject)new JSONTokener(extra_info).nextValue();
					confUri = json.getString("MtcConfUriKey");
					confTitle = json.getString("MtcConfTitleKey");
					isVideoConf = json.getBoolean("MtcConfIsVideoKey");
					userUri = json.getString("MtcConfUserUriKey");
				} catch (JSONException e) {
					e.printStackTrace();
				}		
				
				receivedConf(userUri);
			}
		};
		
		// Broadcasts through LocalBroadcastManager stay inside this app process; each filter
		// matches exactly one action name.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		
		broadcastManager.registerReceiver(mCreateConfOkReceiver,
				new IntentFilter("MtcConfCreateOkNotification"));
		broadcastManager.registerReceiver(mCreateConfFailReceiver,
				new IntentFilter("MtcConfCreateDidFailNotification"));
		broadcastManager.registerReceiver(mJoinConfOkReceiver,
				new IntentFilter("MtcConfJoinOkNotification"));
		broadcastManager.registerReceiver(mJoinConfFailReceiver,
				new IntentFilter("MtcConfJoinDidFailNotification"));
		broadcastManager.registerReceiver(mQueryConfOkReceiver, 
				new IntentFilter("MtcConfQueryOkNotification"));
		broadcastManager.registerReceiver(mQueryConfFailReceiver, 
				new IntentFilter("MtcConfQueryDidFailNotification"));
		broadcastManager.registerReceiver(mConfInviteReceiver, 
				new IntentFilter("MtcConfInviteReceivedNotification"));
	}

	/**
	 * Must use the same instances that were registered; the fields are nulled afterwards.
	 */
	private void unregisterReceivers() {
		
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		
		broadcastManager.unregisterReceiver(mCreateConfOkReceiver);
		broadcastManager.unregisterReceiver(mCreateConfFailReceiver);
		broadcastManager.unregisterReceiver(mJoinConfOkReceiver);
		broadcastManager.unregisterReceiver(mJoinConfFailReceiver);
		broadcastManager.unregisterReceiver(mQueryConfOkReceiver);
		broadcastManager.unregisterReceiver(mQueryConfFailReceiver);
		broadcastManager.unregisterReceiver(mConfInviteReceiver);
		
		mCreateConfOkReceiver = null;
		mCreateConfFailReceiver = null;
		mJoinConfOkReceiver = null;
		mJoinConfFailReceiver = null;
		mQueryConfOkReceiver = null;
		mQueryConfFailReceiver = null;
		mConfInviteReceiver = null;
	}
}
