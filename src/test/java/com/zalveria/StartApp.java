/*
 * The single test builds the activity through its full lifecycle with setup() and prints its
 * screen. Only when the url property is set does it fill the three login fields and click Login.
 * It then polls until the screen becomes an SAWebView or an alert dialog appears, and prints
 * again. print either fetches the web page itself with the app's session cookie or lists the
 * form's direct EditText and Button children, and then adds any dialog still showing.
 */
package com.zalveria;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zalveria.network.SANetworkManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in its host, Robolectric, as the launcher does, and prints what the screen
 * shows. Given -Durl=, -Duser= and -Dpassword=, it types them in, taps Login and prints the page
 * or the dialog that follows. Not run by the plain test command: see the README.
 */
@RunWith(AppHarness.Runner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		SAZalveriaActivity activity = Robolectric.buildActivity(SAZalveriaActivity.class).setup().get();
		print(activity);
		if (System.getProperty("url") == null) {
			return;
		}
		((EditText) activity.findViewById(R.id.url_text_field)).setText(System.getProperty("url"));
		((EditText) activity.findViewById(R.id.username_text_field)).setText(System.getProperty("user"));
		((EditText) activity.findViewById(R.id.password_text_field)).setText(System.getProperty("password"));
		System.out.println("-- Login tapped");
		activity.findViewById(R.id.login_button).performClick();
		// Each pass idles the main looper so posted results are handled, then sleeps 20 ms; 1500
		// passes cap the wait at about 30 seconds plus the idling.
		for (int i = 0; i < 1500 && !(AppHarness.screen(activity) instanceof SAWebView) && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		print(activity);
	}

	private static void print(SAZalveriaActivity activity) throws Exception {
		View screen = AppHarness.screen(activity);
		if (screen instanceof SAWebView) {
			String url = shadowOf((SAWebView) screen).getLastLoadedUrl();
			System.out.println("Page " + url + ":");
			URLConnection page = new URL(url).openConnection();
			// Only the name=value part of the cookie is sent: JSESSIONID=abc; Path=/ becomes
			// JSESSIONID=abc.
			page.setRequestProperty("Cookie", SANetworkManager.getInstance().getCookie().split(";")[0]);
			try (InputStream in = page.getInputStream()) {
				System.out.println(new String(in.readAllBytes(), "UTF-8"));
			}
		} else {
			// Only direct children are listed, so fields nested in another layout inside the
			// screen are not printed.
			ViewGroup fields = (ViewGroup) screen;
			for (int i = 0; i < fields.getChildCount(); i++) {
				View field = fields.getChildAt(i);
				if (field instanceof EditText) {
					System.out.println("[" + ((EditText) field).getHint() + ": " + ((EditText) field).getText() + "]");
				} else if (field instanceof Button) {
					System.out.println("(" + ((Button) field).getText() + ")");
				}
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may already be dismissed, so it is printed only while it is showing.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
	}
}
