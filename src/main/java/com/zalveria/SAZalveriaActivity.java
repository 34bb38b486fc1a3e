/*
 * Runs the sign-in flow in one activity: the login form, a WaitingScreen dialog while
 * SANetworkManager logs in, then an SAWebView on the server home page. Results arrive as
 * broadcasts to mReceiver, which is registered only between onResume and onPause. For login and
 * request-failed results it closes the waiting dialog and either switches to the web view through
 * setUserIsLogged or shows an error dialog. Stored credentials start a login from onCreate, and
 * every screen change goes through showScreen so the network progress bar stays on top.
 */
package com.zalveria;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalveria.c2dm.C2DMConfig;
import com.zalveria.network.SANetworkManager;
import com.zalveria.network.SAStatusCodes;

/**
 * The launcher: the login screen, the WaitingScreen while a login runs, then the server's home
 * page in one SAWebView.
 */
public class SAZalveriaActivity extends FragmentActivity {

	public static final String SERVER_HOME_PAGE = "mobile/Home.jsp";

	private static final String ACTION_LOGIN_FINISHED = "com.zalveria.mdm.LOGIN_FINISHED";
	private static final String ACTION_REQUEST_FAILED = "com.zalveria.mdm.REQUEST_FAILED";

	/**
	 * Set in onCreate and never cleared here, so getInstance gives the most recently created
	 * activity, or null before any.
	 */
	private static SAZalveriaActivity mInstance = null;

	private SAWebView mWebView = null;
	private WaitingScreen mWaitingScreen = null;
	private ProgressBar mNetworkIndicator = null;
	/**
	 * Decides whether Back navigates inside the page, whether a push registration success starts a
	 * new login, and whether onDestroy logs out.
	 */
	private boolean mUserIsLogged = false;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (C2DMConfig.C2DM_ERROR_REGISTRATION.equals(action)) {
				showDialog(0, R.string.c2dm_err_title, intent.getStringExtra(C2DMConfig.C2DM_MESSAGE_EXTRA));
			} else if (C2DMConfig.C2DM_REGISTRATION_SUCCESS.equals(action)) {
				// Logging in again tells the server the new device id
				if (mUserIsLogged) {
					SANetworkManager.getInstance().login(true);
				}
			} else {
				// Given the filter built in onResume, an action reaching this branch is
				// ACTION_LOGIN_FINISHED or ACTION_REQUEST_FAILED, and either one ends the wait.
				dismissWaitingScreen();
				if (ACTION_REQUEST_FAILED.equals(action)) {
					showDialog(0, R.string.alert_connection_error_title, getRequestFailedMessage(intent));
				} else if (intent.getBooleanExtra(SAStatusCodes.RESPONSE_KEY_OK, false)) {
					setUserIsLogged(true);
				} else {
					showDialog(0, R.string.alert_login_error_title, intent.getStringExtra(SAStatusCodes.RESPONSE_KEY_ERROR));
				}
			}
		}
	};

	public static SAZalveriaActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		// Created before showLoginScreen because showScreen attaches this indicator to every
		// screen it shows.
		mNetworkIndicator = new ProgressBar(this);
		mNetworkIndicator.setVisibility(View.GONE);
		showLoginScreen();

		SAPreferences pref = SAPreferences.getInstance(this);
		// All three stored values must be non-empty; getPassword returns null when decryption
		// fails, which also skips the automatic login.
		if (!TextUtils.isEmpty(pref.getServerUrl()) && !TextUtils.isEmpty(pref.getUserName()) && !TextUtils.isEmpty(pref.getPassword())) {
			showWaitingScreen();
			SANetworkManager.getInstance().login(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(ACTION_LOGIN_FINISHED);
		filter.addAction(ACTION_REQUEST_FAILED);
		filter.addAction(C2DMConfig.C2DM_ERROR_REGISTRATION);
		filter.addAction(C2DMConfig.C2DM_REGISTRATION_SUCCESS);
		// Paired with unregisterReceiver in onPause, so results are handled only while the
		// activity is resumed.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the app ends the session
		if (mUserIsLogged) {
			SANetworkManager.getInstance().logout();
		}
		// Runs whether or not the user was logged in, so every destroy asks the network thread to
		// stop.
		SANetworkManager.getInstance().stopThread();
	}

	@Override
	public void onBackPressed() {
		// mWebView exists only after a login, and the mUserIsLogged check comes first, so the null
		// web view is never touched before then.
		if (mUserIsLogged && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Still null on the login screen before any login, when there is no page to tell about the
		// new orientation.
		if (mWebView != null) {
			mWebView.updateOrientation();
		}
	}

	public void showNetworkActivityIndicator() {
		mNetworkIndicator.setVisibility(View.VISIBLE);
	}

	public void hideNetworkActivityIndicator() {
		mNetworkIndicator.setVisibility(View.GONE);
	}

	public void setSupportsLandscape(boolean supportsLandscape) {
		// Unspecified lets the system pick the orientation; false locks the activity to portrait.
		setRequestedOrientation(supportsLandscape ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Logged in, the server's home page shows; logged out, the login screen.
	 */
	public void setUserIsLogged(boolean isLogged) {
		mUserIsLogged = isLogged;
		if (!isLogged) {
			showLoginScreen();
			return;
		}
		// Built once and reused by later logins, so logging out and in again shows the same web
		// view.
		if (mWebView == null) {
			mWebView = new SAWebView(this, SERVER_HOME_PAGE);
		}
		showScreen(mWebView);
		mWebView.setViewAsDisplayed(true);
	}

	public void showDialog(int iconId, int titleRes, String message) {
		// Icon id 0 shows no icon, and every caller here passes 0; the only button closes the
		// dialog.
		new AlertDialog.Builder(this)
				.setIcon(iconId)
				.setTitle(titleRes)
				.setMessage(message)
				.setPositiveButton(R.string.alert_dialog_dismiss, null)
				.show();
	}

	/**
	 * Called when the WaitingScreen is cancelled: the login in flight is dropped.
	 */
	public void cancel() {
		// Cleared first, so a later dismissWaitingScreen does not try to dismiss the cancelled
		// dialog again.
		mWaitingScreen = null;
		SANetworkManager.getInstance().cancelLogin();
	}

	private void showScreen(View screen) {
		setContentView(screen);
		// setContentView took the indicator off; it goes back on top of the new screen
		addContentView(mNetworkIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	private void showLoginScreen() {
		// A fresh view is inflated on each call, so the three click listeners are set again every
		// time.
		showScreen(getLayoutInflater().inflate(R.layout.settings, null));

		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		findViewById(R.id.send_log_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SALog.submitLog(SAZalveriaActivity.this);
			}
		});

		findViewById(R.id.pushRegiseterButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerForPush();
			}
		});
	}

	private void login() {
		String url = getFieldText(R.id.url_text_field);
		String userName = getFieldText(R.id.username_text_field);
		String password = getFieldText(R.id.password_text_field);

		// Zero means nothing is missing; otherwise the first empty field in the order url, user
		// name, password picks the message, so an empty url and an empty password ask only for the
		// url.
		int missing = 0;
		if (url.length() == 0) {
			missing = R.string.alert_login_missing_url;
		} else if (userName.length() == 0) {
			missing = R.string.alert_login_missing_username;
		} else if (password.length() == 0) {
			missing = R.string.alert_login_missing_password;
		}
		if (missing != 0) {
			showDialog(0, R.string.alert_login_title, getString(missing));
			return;
		}

		Bundle b = new Bundle();
		b.putString(SAStatusCodes.DATA_KEY_URL, url);
		b.putString(SAStatusCodes.DATA_KEY_USERNAME, userName);
		b.putString(SAStatusCodes.DATA_KEY_PASSWORD, password);
		// Marks the login as typed by the user, unlike the automatic login in onCreate, which
		// calls login(true).
		b.putBoolean(SAStatusCodes.DATA_KEY_MANUAL_LOGIN, true);

		showWaitingScreen();
		SANetworkManager.getInstance().login(b);
	}

	private void registerForPush() {
		// Starts the push registration service; the PendingIntent built on an empty Intent goes in
		// the app extra, and the sender comes from the c2dm_sender resource. mReceiver handles the
		// C2DM error and success actions.
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", getString(R.string.c2dm_sender));
		startService(registrationIntent);
	}

	private String getFieldText(int fieldId) {
		// Trimmed, so a field that holds only spaces counts as empty in login().
		return ((EditText) findViewById(fieldId)).getText().toString().trim();
	}

	private String getRequestFailedMessage(Intent intent) {
		// The flags are tested in this order and the first true one wins; with none set, the
		// generic connection message is used.
		if (intent.getBooleanExtra("NoNetwork", false)) {
			return getString(R.string.error_connection_unavailable);
		} else if (intent.getBooleanExtra("NetworkError", false)) {
			return getString(R.string.error_connection_http_general);
		} else if (intent.getBooleanExtra("NoData", false)) {
			return getString(R.string.error_login_connection);
		} else if (intent.getBooleanExtra("SSLError", false)) {
			// The url extra fills the format argument of the SSL message.
			return getString(R.string.ssl_error_msg, intent.getStringExtra("url"));
		}
		return getString(R.string.error_connection_exception);
	}

	private void showWaitingScreen() {
		// The null check keeps the automatic login and a manual login from stacking two dialogs.
		if (mWaitingScreen == null) {
			mWaitingScreen = WaitingScreen.newInstance();
			mWaitingScreen.show(getSupportFragmentManager(), "waiting");
		}
	}

	private void dismissWaitingScreen() {
		if (mWaitingScreen != null) {
			mWaitingScreen.dismiss();
			mWaitingScreen = null;
		}
	}
}
