/*
 * Logs a user in or out through MtcApi and switches the screen between those two states. login and
 * logout only start a request and show a progress dialog when the call returns zero. The outcome
 * arrives as a local broadcast, and the receivers forward it to loginOk, loginFailed, logoutOk,
 * logouted or promptPassword. mLogined decides what the login button does, and updateLoginState
 * keeps it in step with the enabled inputs and the visible Dial and Conference buttons. A
 * successful login stores the username in the "SP" preferences.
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
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.justalk.cloud.lemon.MtcApi;
import com.zendeza.app.customer.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private EditText mEditTextUserName, mEditTextServerAddr, mEditTextPassword;
	private Button mButtonChooseServer, mButtonLogin, mButtonDial, mButtonConf;
	private ProgressDialog mProgressDialog;

	private BroadcastReceiver mLoginOkReceiver;
	private BroadcastReceiver mLoginDidFailedReceiver;
	private BroadcastReceiver mDidLogoutReceiver;
	private BroadcastReceiver mLogoutedReceiver;
	private BroadcastReceiver mPasswordReceiver;

	/**
	 * Changed only by updateLoginState; starting false makes the first button press log in.
	 */
	private boolean mLogined = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.justalk_activity_login);

		mEditTextUserName = (EditText) findViewById(R.id.et_username);
		mEditTextServerAddr = (EditText) findViewById(R.id.et_server);
		mEditTextPassword = (EditText) findViewById(R.id.et_password);
		mButtonChooseServer = (Button) findViewById(R.id.btn_chooseServer);
		mButtonLogin = (Button) findViewById(R.id.btn_login);
		mButtonDial = (Button) findViewById(R.id.btn_dial);
		mButtonConf = (Button) findViewById(R.id.btn_conference);

		registerReceivers();
	}

	@Override
	protected void onDestroy() {
		unregisterReceivers();

		super.onDestroy();
	}

	public void onLogin(View view) {

		if (mLogined) {
			logout();
		} else {
			login();
		}
	}

	public void onDial(View view) {

		Intent intent = new Intent(this, DialActivity.class);
		// With CLEAR_TOP, an existing DialActivity in the task is brought forward and the
		// activities above it are closed, instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Item 0 and item 1 each fill one address, and any other index fills the last one; the field
	 * stays editable, so the choice is only a preset.
	 */
	public void onChooseServer(View view) {

		final CharSequence[] items = { "Intranet",
				"Experimental", "Development" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Server");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					mEditTextServerAddr.setText("sudp:192.168.0.243:9901");
				} else if (item == 1) {
					mEditTextServerAddr.setText("sudp:203.0.113.10:9851");
				} else {
					mEditTextServerAddr.setText("sudp:203.0.113.11:9851;sudp:203.0.113.12:9851");
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void onConference(View view) {
		
		Intent intent = new Intent(this, ConferenceActivity.class);
		startActivity(intent);
	}

	/**
	 * The username goes as a separate argument; the server address and password go inside the JSON
	 * options.
	 */
	private void login() {

		String user = mEditTextUserName.getText().toString();
		String password = mEditTextPassword.getText().toString();
		String server = mEditTextServerAddr.getText().toString();

		JSONObject json = new JSONObject();
		try {
			json.put("key_server_address", server);
			json.put("key_password", password);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		// A nonzero return leaves no dialog and no further feedback here.
		if (MtcApi.login(user, json) == 0) {
			mProgressDialog = ProgressDialog.show(this, null,
					getString(R.string.logging_in));
		}
	}

	private void logout() {

		if (MtcApi.logout() == 0) {
			mProgressDialog = ProgressDialog.show(this, null,
					getString(R.string.logging_out));
		}
	}

	/**
	 * The null check covers the case where no dialog was created; commit writes the preferences
	 * synchronously before returning.
	 */
	private void loginOk() {

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		updateLoginState(true);

		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString("username", mEditTextUserName.getText().toString());
		e.commit();
	}

	private void loginFailed() {

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
	}

	private void logoutOk() {

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		Toast.makeText(this, R.string.logout_ok, Toast.LENGTH_LONG).show();

		updateLoginState(false);
	}

	/**
	 * Unlike logoutOk, no dialog is dismissed. CLEAR_TOP with SINGLE_TOP closes the activities
	 * above this one, such as the dial or conference screens, and reuses the existing instance
	 * rather than creating a new one.
	 */
	private void logouted() {

		Toast.makeText(this, R.string.logouted, Toast.LENGTH_LONG).show();

		updateLoginState(false);

		Intent i = new Intent(this, LoginActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}

	/**
	 * This is the only writer of mLogined. Logged in disables all inputs and the server chooser
	 * and shows Dial and Conference; logged out reverses each of these.
	 */
	private void updateLoginState(boolean login) {

		mLogined = login;
		if (login) {
			mButtonLogin.setText(R.string.logout);
			mButtonDial.setVisibility(View.VISIBLE);
			mButtonConf.setVisibility(View.VISIBLE);
			mEditTextUserName.setEnabled(false);
			mEditTextPassword.setEnabled(false);
			mEditTextServerAddr.setEnabled(false);
			mButtonChooseServer.setEnabled(false);
		} else {
			mButtonLogin.setText(R.string.login);
			mButtonDial.setVisibility(View.GONE);
			mButtonConf.setVisibility(View.GONE);
			mEditTextUserName.setEnabled(true);
			mEditTextPassword.setEnabled(true);
			mEditTextServerAddr.setEnabled(true);
			mButtonChooseServer.setEnabled(true);
		}
	}

	/**
	 * Shows a plain text field; OK sends its content through MtcApi.loginPassword, and Cancel
	 * sends an empty string instead.
	 */
	private void promptPassword() {

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.enter_verify_code);

		final EditText passwordEditText = new EditText(this);
		b.setView(passwordEditText);
		b.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						MtcApi.loginPassword(passwordEditText.getText()
								.toString());
					}
				});
		b.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						MtcApi.loginPassword("");
					}
				});
		b.create().show();
	}

	/**
	 * Each receiver forwards one notification to one handler method, with no use of the intent's
	 * extras.
	 */
	private void registerReceivers() {

		mLoginOkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				loginOk();
			}
		};

		mLoginDidFailedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				loginFailed();
			}
		};

		mDidLogoutReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				logoutOk();
			}
		};

		mLogoutedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				logouted();
			}
		};

		mPasswordReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				promptPassword();
			}
		};

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mLoginOkReceiver,
				new IntentFilter("MtcLoginOkNotification"));
		broadcastManager.registerReceiver(mLoginDidFailedReceiver,
				new IntentFilter("MtcLoginDidFailNotification"));
		broadcastManager.registerReceiver(mDidLogoutReceiver,
				new IntentFilter("MtcDidLogoutNotification"));
		broadcastManager.registerReceiver(mLogoutedReceiver,
				new IntentFilter("MtcLogoutedNotification"));
		broadcastManager.registerReceiver(mPasswordReceiver,
				new IntentFilter("MtcLoginPasswordNotification"));
	}

	/**
	 * Unregisters the same instances registered in onCreate, then drops the references.
	 */
	private void unregisterReceivers() {

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.unregisterReceiver(mPasswordReceiver);
		broadcastManager.unregisterReceiver(mLogoutedReceiver);
		broadcastManager.unregisterReceiver(mDidLogoutReceiver);
		broadcastManager.unregisterReceiver(mLoginDidFailedReceiver);
		broadcastManager.unregisterReceiver(mLoginOkReceiver);

		mPasswordReceiver = null;
		mLogoutedReceiver = null;
		mDidLogoutReceiver = null;
		mLoginDidFailedReceiver = null;
		mLoginOkReceiver = null;
	}
}
