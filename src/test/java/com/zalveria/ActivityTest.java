/*
 * Drives SAZalveriaActivity under Robolectric against local HTTP servers to check the login flow
 * from start to end. The tests cover the automatic login with stored credentials, the prompts for
 * missing fields, the failure and error dialogs, cancelling the wait, Back and the logout on
 * leaving, and passing a rotation to the page. Each test starts the activity through AppHarness
 * and types into the login form. It then uses waitFor to run the main looper until the broadcasts
 * from the network thread have been handled.
 */
package com.zalveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalveria.network.SANetworkManager;
import com.zalveria.network.SARequestHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ActivityTest extends AppHarness {

	@Test
	public void startShowsTheLoginScreenOrLogsInWithStoredCredentials() throws Exception {
		SAZalveriaActivity activity = start();
		assertNotNull(activity.findViewById(R.id.url_text_field));
		assertNull(waitingScreen(activity));

		CountDownLatch answer = new CountDownLatch(1);
		List<String> asked = new CopyOnWriteArrayList<>();
		// The handler records each query string and blocks on the latch, so the test can see the
		// waiting dialog before any answer arrives.
		String url = serve(exchange -> {
			asked.add(exchange.getRequestURI().getQuery());
			try {
				answer.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			answer(exchange, 200, "OK|5.0");
		});
		SAPreferences pref = SAPreferences.getInstance(app);
		pref.setServerUrl(url);
		pref.setUserName("alice");
		pref.setPassword("secret");
		pref.commit();
		// A new activity reads the committed preferences and starts the login without any typing.
		SAZalveriaActivity again = start();
		assertNotNull(waitingScreen(again));
		answer.countDown();
		waitFor(() -> screen(again) instanceof SAWebView);
		// The password stored encrypted comes back as plain text in the first request's query.
		assertTrue(asked.get(0).startsWith("userName=alice&password=secret&"));
	}

	@Test
	public void loginAsksForEachMissingField() throws Exception {
		SAZalveriaActivity activity = start();
		String[][] fields = { { "", "alice", "secret" }, { "http://x", "", "secret" }, { "http://x", "alice", "" } };
		int[] messages = { R.string.alert_login_missing_url, R.string.alert_login_missing_username, R.string.alert_login_missing_password };
		for (int i = 0; i < fields.length; i++) {
			// Each case stops at the missing-field dialog, so after the loop there is no waiting
			// dialog and the server has seen no request.
			type(activity, fields[i][0], fields[i][1], fields[i][2]);
			activity.findViewById(R.id.login_button).performClick();
			assertDialog(R.string.alert_login_title, app.getString(messages[i]));
		}
		assertNull(waitingScreen(activity));
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void aLoginShowsTheHomePageOrWhatWentWrong() throws Exception {
		SAZalveriaActivity activity = start();
		// The space in the host makes the request fail with none of the flags set, so the dialog
		// shows the generic connection message.
		type(activity, "http://bad host", "alice", "secret");
		activity.findViewById(R.id.login_button).performClick();
		waitFor(() -> !broadcasts(REQUEST_FAILED).isEmpty());
		assertNull(waitingScreen(activity));
		assertDialog(R.string.alert_connection_error_title, app.getString(R.string.error_connection_exception));

		type(activity, server.getUrl(), "alice", "wrong");
		activity.findViewById(R.id.login_button).performClick();
		waitFor(() -> !broadcasts(LOGIN_FINISHED).isEmpty());
		assertNull(waitingScreen(activity));
		// A wrong password still finishes the login, and the dialog carries the server's error
		// text.
		assertDialog(R.string.alert_login_error_title, "Wrong user name or password");

		type(activity, server.getUrl(), "alice", "secret");
		activity.findViewById(R.id.login_button).performClick();
		waitFor(() -> screen(activity) instanceof SAWebView);
		assertNull(waitingScreen(activity));
		assertEquals(server.getUrl() + "/" + SAZalveriaActivity.SERVER_HOME_PAGE, shadowOf((SAWebView) screen(activity)).getLastLoadedUrl());
	}

	@Test
	public void aFailedRequestShowsItsMessage() throws Exception {
		start();
		String[] extras = { "NoNetwork", "NetworkError", "NoData", "SSLError", "" };
		String[] messages = { app.getString(R.string.error_connection_unavailable), app.getString(R.string.error_connection_http_general),
				app.getString(R.string.error_login_connection), app.getString(R.string.ssl_error_msg, "host"),
				app.getString(R.string.error_connection_exception) };
		for (int i = 0; i < extras.length; i++) {
			// The url extra is read only for SSLError; the empty extra name sets none of the known
			// flags.
			app.sendBroadcast(new Intent(REQUEST_FAILED).putExtra(extras[i], true).putExtra("url", "host"));
			// A condition that is already true makes waitFor run the main looper once, so the
			// broadcast reaches mReceiver.
			waitFor(() -> true);
			assertDialog(R.string.alert_connection_error_title, messages[i]);
		}
	}

	@Test
	public void cancellingTheWaitingScreenDropsTheLogin() throws Exception {
		CountDownLatch asked = new CountDownLatch(1);
		String url = serve(exchange -> {
			asked.countDown();
			try {
				// Holding the answer for half a second lets the cancel come first.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			answer(exchange, 200, "OK|5.0");
		});
		SAZalveriaActivity activity = start();
		type(activity, url, "alice", "secret");
		activity.findViewById(R.id.login_button).performClick();
		waitFor(() -> asked.getCount() == 0);
		waitingScreen(activity).getDialog().cancel();
		// Once the request handler's queue is empty, no LOGIN_FINISHED broadcast may have been
		// sent.
		waitFor(() -> ((List<?>) field(SARequestHandler.getInstance(), "mReqQueue")).isEmpty());

		assertTrue(broadcasts(LOGIN_FINISHED).isEmpty());
		assertNull(waitingScreen(activity));
		assertNotNull(activity.findViewById(R.id.url_text_field));
	}

	@Test
	public void backGoesBackInThePageThenLeavingLogsOut() throws Exception {
		SAZalveriaActivity activity = loggedIn();
		SAWebView page = (SAWebView) screen(activity);
		shadowOf(page).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		SARequestHandler requestThread = SARequestHandler.getInstance();
		shadowOf(page).setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Destroying the activity while logged in must send the logout POST, then end the request
		// thread and clear the keep-alive timer.
		controller.pause().stop().destroy();
		waitFor(() -> server.requests.contains("POST /mobile/Logout.jsp alice"));
		requestThread.join(5000);
		assertFalse(requestThread.isAlive());
		assertNull(field(SANetworkManager.getInstance(), "mKeepAliveTimer"));
	}

	@Test
	public void aRotationIsPassedToThePage() throws Exception {
		SAZalveriaActivity activity = loggedIn();
		// The +land qualifier and configurationChange reach onConfigurationChanged, and the page
		// is expected to get the JavaScript call with 90.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();

		assertEquals("javascript:externalOrientationChange(90)", shadowOf((SAWebView) screen(activity)).getLastLoadedUrl());
	}
}
