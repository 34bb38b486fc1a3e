/*
 * Serves as the base for the Robolectric tests. Before each test it takes the application and
 * starts a ZalveriaServer with port 0 and the credentials alice:secret. After each test it kills
 * the keep-alive and stops that server and every server made by serve. Helpers start the activity,
 * fill the login form, read the current screen, the waiting dialog and the latest alert, collect
 * sent broadcasts and reach private fields by reflection. Network results are handled on the main
 * looper, so tests call waitFor, which idles that looper and polls until a condition holds.
 */
package com.zalveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalveria.network.SANetworkManager;
import com.zalveria.network.SAStatusCodes;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;

import zalveria.ZalveriaServer;

/**
 * The app under Robolectric with the server stand-in (user alice, password secret) on 127.0.0.1.
 */
@RunWith(AppHarness.Runner.class)
public abstract class AppHarness {

	/**
	 * Robolectric takes org.apache.http from android-all, whose SSLSocketFactory HttpClient 4.5
	 * can't use: this runner leaves the package to the class path.
	 */
	public static class Runner extends RobolectricTestRunner {

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Wraps Robolectric's default configuration and only adds the exclusion of the
			// org.apache.http package.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	/**
	 * The same action strings as the private constants in SAZalveriaActivity; tests filter
	 * recorded broadcasts by them.
	 */
	protected static final String LOGIN_FINISHED = "com.zalveria.mdm.LOGIN_FINISHED";
	protected static final String REQUEST_FAILED = "com.zalveria.mdm.REQUEST_FAILED";

	protected Application app;
	protected ZalveriaServer server;
	/**
	 * Filled by serve and stopped after each test with no delay.
	 */
	private final List<HttpServer> mOtherServers = new ArrayList<>();

	@Before
	public void startServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
		server = new ZalveriaServer(0, null, "alice:secret");
	}

	@After
	public void stopServers() {
		// The keep-alive is killed before the servers stop, so the network manager's timer does
		// not outlive the test.
		SANetworkManager.getInstance().killKeepAlive();
		server.stop();
		for (HttpServer other : mOtherServers) {
			other.stop(0);
		}
	}

	/**
	 * Holds the controller from the last start(), so lifecycle calls such as
	 * pause().stop().destroy() act on that activity.
	 */
	protected ActivityController<SAZalveriaActivity> controller;

	protected SAZalveriaActivity start() {
		// setup() runs create, start, post-create, resume and visible, so mReceiver is registered
		// when this returns.
		controller = Robolectric.buildActivity(SAZalveriaActivity.class).setup();
		return controller.get();
	}

	protected static void type(SAZalveriaActivity activity, String url, String userName, String password) {
		((EditText) activity.findViewById(R.id.url_text_field)).setText(url);
		((EditText) activity.findViewById(R.id.username_text_field)).setText(userName);
		((EditText) activity.findViewById(R.id.password_text_field)).setText(password);
	}

	protected static View screen(SAZalveriaActivity activity) {
		// The first child of the content frame is the view given to setContentView; showScreen
		// adds the network indicator after it.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected static DialogFragment waitingScreen(SAZalveriaActivity activity) {
		// Looked up by the tag "waiting" that showWaitingScreen uses; null while no waiting dialog
		// is shown.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("waiting");
	}

	protected SAZalveriaActivity logIn(SAZalveriaActivity activity) throws Exception {
		type(activity, server.getUrl(), "alice", "secret");
		activity.findViewById(R.id.login_button).performClick();
		waitFor(() -> screen(activity) instanceof SAWebView);
		return activity;
	}

	protected SAZalveriaActivity loggedIn() throws Exception {
		return logIn(start());
	}

	protected static void assertDialog(int title, String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
	}

	/** A server on 127.0.0.1 whose answers come from the handler; gives its URL */
	protected String serve(HttpHandler handler) throws IOException {
		// Port 0 lets the system choose a free port, which getAddress reads back to build the URL.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", handler);
		other.start();
		mOtherServers.add(other);
		return "http://127.0.0.1:" + other.getAddress().getPort();
	}

	protected static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		// An empty body sends -1, meaning no body, because 0 would mean chunked encoding;
		// otherwise the exact byte length is declared.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Uses the same keys and values as the Bundle that SAZalveriaActivity.login hands to
	 * SANetworkManager.
	 */
	protected static Bundle loginData(String url, String userName, String password) {
		Bundle b = new Bundle();
		b.putString(SAStatusCodes.DATA_KEY_URL, url);
		b.putString(SAStatusCodes.DATA_KEY_USERNAME, userName);
		b.putString(SAStatusCodes.DATA_KEY_PASSWORD, password);
		b.putBoolean(SAStatusCodes.DATA_KEY_MANUAL_LOGIN, true);
		return b;
	}

	/** Runs the main looper, where the app's results arrive, until the condition holds */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 30 seconds by failing an assertion; between polls it sleeps 20 ms so the
		// network thread can make progress.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// The looper is idled before each check, so queued results are handled even when the
			// condition is checked only once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		// Scans a copy of the recorded broadcasts in the order they were sent and keeps those with
		// a matching action.
		for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	/** The first broadcast with the action, once it is sent */
	protected Intent waitForBroadcast(String action) throws Exception {
		waitFor(() -> !broadcasts(action).isEmpty());
		return broadcasts(action).get(0);
	}

	protected static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's runtime class, so a field declared in a
		// superclass is not found.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	protected static void setField(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}
}
