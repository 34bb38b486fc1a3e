/*
 * Logs in through AppHarness.loggedIn, takes the SAWebView then on screen and its WebViewClient
 * from the Robolectric shadow, and calls the client's callbacks directly. The checks cover the
 * session cookie, credentials for HTTP auth, page errors, link handling, and per-page orientation
 * and zoom. showPage keeps the view and client in fields for the test that called it.
 */
package com.zalveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WebViewTest extends AppHarness {

	private SAWebView mPage;
	private WebViewClient mClient;

	private SAZalveriaActivity showPage() throws Exception {
		SAZalveriaActivity activity = loggedIn();
		mPage = (SAWebView) screen(activity);
		mClient = shadowOf(mPage).getWebViewClient();
		return activity;
	}

	@Test
	public void thePageGetsTheSessionAndTheServerAloneTheCredentials() throws Exception {
		showPage();
		// The login's session must be copied into the WebView's CookieManager for the server URL.
		assertTrue(CookieManager.getInstance().getCookie(server.getUrl()).startsWith("JSESSIONID="));

		List<String> answers = new ArrayList<>();
		HttpAuthHandler handler = new HttpAuthHandler() {
			@Override
			public void proceed(String userName, String password) {
				answers.add(userName + ":" + password);
			}

			@Override
			public void cancel() {
				answers.add("cancel");
			}
		};
		mClient.onReceivedHttpAuthRequest(mPage, handler, "127.0.0.1", "realm");
		mClient.onReceivedHttpAuthRequest(mPage, handler, "other.example", "realm");
		assertEquals(List.of("alice:secret", "cancel"), answers);
	}

	@Test
	public void aPageErrorGoesBackToTheLoginScreen() throws Exception {
		SAZalveriaActivity activity = showPage();
		mClient.onReceivedError(mPage, -2, "no host", "http://127.0.0.1/broken");

		assertNotNull(activity.findViewById(R.id.url_text_field));
		// The message joins the general error text, a space and the URL, a newline, the code
		// label, a space and -2.
		assertDialog(R.string.alert_connection_error_title, app.getString(R.string.error_connection_web_general)
				+ " http://127.0.0.1/broken\n" + app.getString(R.string.error_connection_web_error_code) + " -2");
	}

	@Test
	public void anEmptyLinkLogsInAgainAndReloads() throws Exception {
		showPage();
		mPage.loadUrl(server.getUrl() + "/mobile/Other.jsp");

		// The empty link http:/ is taken over by the client, which logs in again and then loads
		// SERVER_HOME_PAGE; the count of two includes the first login from loggedIn.
		assertTrue(mClient.shouldOverrideUrlLoading(mPage, "http:/"));
		waitFor(() -> shadowOf(mPage).getLastLoadedUrl().endsWith(SAZalveriaActivity.SERVER_HOME_PAGE));
		assertEquals(2, server.requests.stream().filter(line -> line.startsWith("GET /mobile/Login.jsp")).count());
	}

	@Test
	public void theRemoteControlPageAllowsLandscapeAndZoom() throws Exception {
		SAZalveriaActivity activity = showPage();
		mClient.onPageStarted(mPage, server.getUrl() + "/mobile/" + SAWebView.SERVER_REMOTE_CONTROL_PAGE, null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		assertTrue(mPage.getSettings().getBuiltInZoomControls());

		// Any other page sets portrait and turns zoom off again, so the setting follows each page
		// start.
		mClient.onPageStarted(mPage, server.getUrl() + "/mobile/Other.jsp", null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertFalse(mPage.getSettings().getBuiltInZoomControls());
	}
}
