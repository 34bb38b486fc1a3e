/*
 * Exercises the app's C2DM push handling: the register button must start the REGISTER service, and
 * REGISTRATION broadcasts save or clear the device id, each change leading to a new login.
 * Registration errors show a dialog, and RECEIVE messages raise a notification. fromC2dm imitates
 * the service by broadcasting its intents, while start, logIn and assertDialog come from
 * AppHarness.
 */
package com.zalveria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalveria.c2dm.C2DMConfig;

import org.junit.Test;

public class PushTest extends AppHarness {

	/** What Google's C2DM service would send the app */
	private void fromC2dm(String action, String extra, String value) throws Exception {
		// The action is appended to the c2dm intent prefix and the category com.gardavan is added,
		// which the receiving intent filter must list for the broadcast to reach it.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent." + action).addCategory("com.gardavan").putExtra(extra, value));
		waitFor(() -> true);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void theDeviceIdIsRegisteredAndSentWithTheNextLogin() throws Exception {
		SAZalveriaActivity activity = start();
		activity.findViewById(R.id.pushRegiseterButton).performClick();
		// The click is checked through the service intent it starts: aimed at the
		// com.google.android.gsf package, with the sender from resources and a PendingIntent that
		// identifies the app.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals(app.getString(R.string.c2dm_sender), register.getStringExtra("sender"));
		assertTrue(register.getParcelableExtra("app") instanceof PendingIntent);

		logIn(activity);
		// The id arrives after login, so it is saved and a further login goes out with enablePush
		// on, which the server logs with deviceId=device-1.
		fromC2dm("REGISTRATION", "registration_id", "device-1");
		assertEquals("device-1", SAPreferences.getInstance(app).getRegistrationId());
		waitFor(() -> server.requests.contains("GET /mobile/Login.jsp alice deviceId=device-1"));

		// Unregistering clears the id and logs in again without it; the plain login count reaches
		// two, counting the first one from logIn.
		fromC2dm("REGISTRATION", "unregistered", "true");
		assertNull(SAPreferences.getInstance(app).getRegistrationId());
		waitFor(() -> server.requests.stream().filter("GET /mobile/Login.jsp alice"::equals).count() == 2);
	}

	@Test
	public void eachRegistrationErrorShowsItsMessage() throws Exception {
		start();
		// errors and messages are parallel arrays; the unknown SOMETHING_NEW must fall back to the
		// phone registration message, and no error may leave a registration id stored.
		String[] errors = { C2DMConfig.C2DM_REG_ERROR_SERVICE_NOT_AVAILABLE, C2DMConfig.C2DM_REG_ERROR_ACCOUNT_MISSING,
				C2DMConfig.C2DM_REG_ERROR_AUTHENTICATION_FAILED, C2DMConfig.C2DM_REG_ERROR_TOO_MANY_REGISTRATIONS,
				C2DMConfig.C2DM_REG_ERROR_INVALID_SENDER, C2DMConfig.C2DM_REG_ERROR_PHONE_REGISTRATION_ERROR, "SOMETHING_NEW" };
		int[] messages = { R.string.c2dm_err_service_not_available, R.string.c2dm_err_account_missing,
				R.string.c2dm_err_authentication_failed, R.string.c2dm_err_too_many_registrations,
				R.string.c2dm_err_invalid_sender, R.string.c2dm_err_phone_registration_error, R.string.c2dm_err_phone_registration_error };
		for (int i = 0; i < errors.length; i++) {
			fromC2dm("REGISTRATION", "error", errors[i]);
			assertDialog(R.string.c2dm_err_title, app.getString(messages[i]));
		}
		assertNull(SAPreferences.getInstance(app).getRegistrationId());
	}

	@Test
	public void aPushedMessageShowsANotificationThatOpensTheApp() throws Exception {
		// An empty message must raise no notification at all.
		fromC2dm("RECEIVE", C2DMConfig.C2DM_MESSAGE_EXTRA, "");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		fromC2dm("RECEIVE", C2DMConfig.C2DM_MESSAGE_EXTRA, "Ticket 42 was updated");
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.notification_ticker_text), notification.tickerText.toString());
		assertEquals(app.getString(R.string.notification_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Ticket 42 was updated", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Android reads the pattern as alternating off and on times in milliseconds: no delay, 250
		// ms on, 100 ms off, 500 ms on.
		assertArrayEquals(new long[] { 0, 250, 100, 500 }, notification.vibrate);
		assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
		// The content intent, read back from the PendingIntent's shadow, must name
		// SAZalveriaActivity, so tapping the notification opens the app.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SAZalveriaActivity.class.getName(), opens.getComponent().getClassName());
	}
}
