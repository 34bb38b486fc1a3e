/*
 * Handles the two C2DM broadcast actions. Registration results are stored in preferences and
 * passed on as a success or error broadcast carrying a localized message. Received messages with
 * text raise a notification that opens SAZalveriaActivity.
 */
package com.zalveria.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalveria.R;
import com.zalveria.SALog;
import com.zalveria.SAPreferences;
import com.zalveria.SAZalveriaActivity;
import com.zalveria.SAZalveriaApplication;
import com.zalveria.utils.Log;

public class C2DMReceiver extends BroadcastReceiver {

	private static final String TAG = "C2DM";


	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		}
	}

	private void handleRegistration(final Context context, Intent intent) {
		Log.w(TAG, "Registration Receiver called");
		SAPreferences prefs = SAPreferences.getInstance( SAZalveriaApplication.getAppContext() );

		String registration = intent.getStringExtra("registration_id"); 
		String error = intent.getStringExtra("error");
		// An error takes precedence over both the unregistered flag and any registration id in the
		// same intent.
		if (error != null) {
			SALog.e(TAG, "C2DM error received: " + error);

			Log.d(TAG, "registration failed");

			String err;

			if (error.equalsIgnoreCase(C2DMConfig.C2DM_REG_ERROR_SERVICE_NOT_AVAILABLE)) {
				err = context.getString(R.string.c2dm_err_service_not_available);
				Log.d(TAG, C2DMConfig.C2DM_REG_ERROR_SERVICE_NOT_AVAILABLE);
			} else if (error.equalsIgnoreCase(C2DMConfig.C2DM_REG_ERROR_ACCOUNT_MISSING)) {
				err = context.getString(R.string.c2dm_err_account_missing);
				Log.d(TAG, C2DMConfig.C2DM_REG_ERROR_ACCOUNT_MISSING);
			} else if (error.equalsIgnoreCase(C2DMConfig.C2DM_REG_ERROR_AUTHENTICATION_FAILED)) {
				err = context.getString(R.string.c2dm_err_authentication_failed);
				Log.d(TAG, C2DMConfig.C2DM_REG_ERROR_AUTHENTICATION_FAILED);
			} else if (error.equalsIgnoreCase(C2DMConfig.C2DM_REG_ERROR_TOO_MANY_REGISTRATIONS)) {
				err = context.getString(R.string.c2dm_err_too_many_registrations);
				Log.d(TAG, C2DMConfig.C2DM_REG_ERROR_TOO_MANY_REGISTRATIONS);
			} else if (error.equalsIgnoreCase(C2DMConfig.C2DM_REG_ERROR_INVALID_SENDER)) {
				err = context.getString(R.string.c2dm_err_invalid_sender);
				Log.d(TAG, C2DMConfig.C2DM_REG_ERROR_INVALID_SENDER);
			} else if (error.equalsIgnoreCase(C2DMConfig.C2DM_REG_ERROR_PHONE_REGISTRATION_ERROR)) {
				err = context.getString(R.string.c2dm_err_phone_registration_error);
				Log.d(TAG, C2DMConfig.C2DM_REG_ERROR_PHONE_REGISTRATION_ERROR);
			} else {
				err = context.getString(R.string.c2dm_err_phone_registration_error);
			}

			Intent otherIntent = new Intent(C2DMConfig.C2DM_ERROR_REGISTRATION);
			otherIntent.putExtra(C2DMConfig.C2DM_MESSAGE_EXTRA, err);
			context.sendBroadcast(otherIntent);

		} else if (intent.getStringExtra("unregistered") != null) {
			SALog.w(TAG, "C2DM unregistered received.");
			// Unregistration clears the stored id and the fail flag, then sends the same success
			// broadcast as a registration.
			prefs.setRegistrationId(null);
			prefs.setRegistrationFailFlag(false);
			Log.d(TAG, "unregistered");

			Intent otherIntent = new Intent(C2DMConfig.C2DM_REGISTRATION_SUCCESS);
			context.sendBroadcast(otherIntent);
		} else if (registration != null) {
			SALog.w(TAG, "C2DM registered received.");
			Log.w(TAG, "Received registration ID");
			prefs.setRegistrationFailFlag(false);
			prefs.setRegistrationId(registration);
			Intent otherIntent = new Intent(C2DMConfig.C2DM_REGISTRATION_SUCCESS);
			context.sendBroadcast(otherIntent);
		}
		// Commit runs after every branch, including an intent that matches none of them.
		prefs.commit();

	}

	private void handleMessage(Context context, Intent intent) {
		String message = intent.getExtras().getString(C2DMConfig.C2DM_MESSAGE_EXTRA);
		String badge = intent.getExtras().getString(C2DMConfig.C2DM_BADGE_EXTRA);
		Log.w(TAG, "Message Received: " + message + " Badge: " + badge);

		// A null or empty message produces no notification.
		if (message != null && message.length() > 0) {
			showNotification(context, message, badge);
		}
	}

	/*
	 * Show a notification.
	 */
	private void showNotification(Context context,String msg, String badgeText){
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);	
		Intent activityIntnet = new Intent(context, SAZalveriaActivity.class);
		// FLAG_ACTIVITY_SINGLE_TOP lets a running activity receive the intent instead of a new
		// copy, and the extra marks the launch as coming from a notification.
		activityIntnet.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activityIntnet.putExtra(C2DMConfig.C2DM_NOTIFICATION_RECIEVED, true);	
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntnet,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String tickerText = context.getString(R.string.notification_ticker_text);
		Notification notif = new Notification(R.drawable.notification,tickerText, System.currentTimeMillis());
		notif.setLatestEventInfo(context, context.getString(R.string.notification_title), msg, contentIntent);
		// Wait 0 ms, vibrate 250 ms, pause 100 ms, vibrate 500 ms.
		long[] vibratePattern = {0,250,100,500};
		notif.vibrate = vibratePattern;
		notif.defaults |= Notification.DEFAULT_SOUND;
		// The same notification id is used every time, so a new message replaces the previous
		// notification instead of adding one.
		nm.notify( R.string.notification_ticker_text, notif);
	}
}
