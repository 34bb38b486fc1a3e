/*
 * A WebView that loads the app's server pages: the home page is the saved server URL plus this
 * view's suffix. Every loadUrl first copies the network manager's cookie for the server URL and
 * shows the activity's network indicator, which the inner client hides when a page finishes or
 * fails. setViewAsDisplayed drives loading: showing the view loads the shared pending URL once or
 * else the home page, and hiding it stops loading. The client records the started URL, answers
 * HTTP auth with saved credentials for the configured host, and makes one login attempt before
 * reporting bad links. The Back key returns to the home page from any other page.
 */
package com.zalveria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalveria.handler.IRequestFinishedListener;
import com.zalveria.network.SANetworkManager;
import com.zalveria.network.SAStatusCodes;
import com.zalveria.utils.Log;

public class SAWebView extends WebView {

	/**
	 * Held only by setViewAsDisplayed, so one show or hide transition finishes its load or stop
	 * before another starts.
	 */
	private final Object _lock = new Object();

	/**
	 * Set by onPageStarted and cleared on hide; getUrl falls back to it while the WebView has no
	 * original URL yet.
	 */
	private String _lastLoadedUrl = null;
	/**
	 * Appended to the server URL to build the home page, and matched against the current URL by
	 * the Back key to tell whether the home page is shown.
	 */
	private String _urlSuffix = null;

	/**
	 * Cleared when a page starts and set when it finishes.
	 */
	protected boolean mPageFinished = false;
	protected boolean mFirstLoad = true;
	/**
	 * Set by goBack and cleared in onPageFinished.
	 */
	private boolean mGoBack = false;

	private static final String TAG = "SAWebView";
	/**
	 * Shared by every instance: the next view made visible loads it instead of its home page and
	 * then clears it, so it is used at most once.
	 */
	public static String urlForRefresh = null;

	public static final String SERVER_REMOTE_CONTROL_PAGE = "RCWin.jsp";

	@SuppressLint("JavascriptInterface")
	@SuppressWarnings("deprecation")
	public SAWebView(Activity context, String urlSuffix) {
		super(context);

		Log.d(TAG, "SAWebView() Start with suffix: " + urlSuffix);

		_urlSuffix = urlSuffix;

		requestFocus(FOCUS_DOWN);

		// take focus on touch
		OnTouchListener listener = new OnTouchListener() {
			// Setup the listener for the webview
			public boolean onTouch(View v, MotionEvent event) {
				// Down and up both request focus so key input reaches the touched page; returning
				// false leaves the touch to the WebView for scrolling and clicks.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		};
		this.setOnTouchListener(listener);

		//Enable javascript on pages:
		getSettings().setJavaScriptEnabled(true);

		/*
		 * Important - we want to have full control of links clicked inside our
		 * webview
		 */
		setWebViewClient(new SAWebViewClient() {
			/*
			 * Handle SSL Error. Do not load the page.
			 */
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {

				SALog.e(TAG, "onReceivedSslError: " + error.toString());
				// Cancelling the handler on every SSL error means no page is loaded past a
				// certificate problem.
				handler.cancel();
			}
		});

	}

	/**
	 * Passes 90 in landscape and 0 otherwise to the page's externalOrientationChange function; it
	 * calls super.loadUrl, so no cookie is copied and no indicator is shown.
	 */
	public void updateOrientation() {
		String val = "0";
		if (SAZalveriaApplication.isOrientationLandscape()) {
			val = "90";
		}
		super.loadUrl("javascript:externalOrientationChange("+ val +")");
	}

	public String getUrl() {
		String url = super.getOriginalUrl();
		if (url == null) {
			url = _lastLoadedUrl;
		}
		return url;
	}

	/**
	 * The cookie is set before every load, so pages get the session that the network manager
	 * holds; with no cookie, the page loads without setting one.
	 */
	@Override
	public void loadUrl(String url) {
		Log.d(TAG, "loadUrl() with url: " + url);
		String cookie = SANetworkManager.getInstance().getCookie();
		if (cookie != null) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(SAPreferences.getInstance(SAZalveriaApplication.getAppContext()).getServerUrl(), cookie);
		}
		SAZalveriaActivity.getInstance().showNetworkActivityIndicator();
		super.loadUrl(url);
	}

	public String getUrlSuffix() {
		return _urlSuffix;
	}

	public void setViewAsDisplayed(boolean isDisplayed) {
		Log.d(TAG, "setViewAsDisplayed(), Start isDisplayed:" + isDisplayed);

		synchronized (_lock) {
			if (isDisplayed) {
				// A pending refresh URL takes priority and is cleared right after use, so later
				// displays load the home page again.
				if (urlForRefresh != null) {
					loadUrl(urlForRefresh);
					urlForRefresh = null;
				} else {
					loadWebContent();
				}
			} else {
				// Hiding stops the current load and forgets the last URL, so getUrl no longer
				// falls back to a page from before the hide.
				stopLoading();
				_lastLoadedUrl = null;
			}

		}

	}

	private void loadWebContent() {
		Log.d(TAG, "loadWebContent()");
		clearHistory();

		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

		String url = SAPreferences.getInstance(SAZalveriaApplication.getAppContext()).getServerUrl() + "/" + _urlSuffix;
		loadUrl(url);
	}

	/**
	 * Marks the user as logged out and shows the connection-error dialog; the view's context must
	 * be a SAZalveriaActivity, or the cast fails.
	 */
	private void handleGeneralError(String url) {
		SAZalveriaActivity.getInstance().setUserIsLogged(false);

		((SAZalveriaActivity)getContext()).showDialog(0, R.string.alert_connection_error_title,
				url);
	}

	@SuppressLint("SdCardPath")
	private class SAWebViewClient extends WebViewClient {
		/**
		 * Allows one login attempt per client; nothing resets it, so a later bad link goes
		 * straight to the error dialog.
		 */
		boolean _triedToLogin = false;

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			SALog.e(TAG, "Failed Load page with error code: " + errorCode + ", " + description + ", on url: " + failingUrl);

			// handle the error
			Log.d(TAG, "onReceivedError() - " + description);

			handleGeneralError(getString(R.string.error_connection_web_general) + " " + failingUrl + "\n" + getString(R.string.error_connection_web_error_code) + " " + errorCode);

			SAZalveriaActivity.getInstance().hideNetworkActivityIndicator();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted()");
			// Stored before the superclass call so getUrl has a value during the load.
			_lastLoadedUrl = url;
			super.onPageStarted(view, url, favicon);
			// Any URL containing the remote-control page name turns on landscape and zoom; every
			// other page turns them off.
			setDisplaysRemoteControl( url.contains(SERVER_REMOTE_CONTROL_PAGE) );
			mPageFinished = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished(). GoBack = "+ mGoBack);
			// Any exception here is dropped, so if hiding the indicator throws, both flags keep
			// their old values.
			try{
				// The indicator that goBack showed is hidden too, and the flag is reset here.
				SAZalveriaActivity.getInstance().hideNetworkActivityIndicator();
				mGoBack = false;
				mPageFinished = true;	
			}catch (Exception e) {
				// ignored
			}
		}

		/*
		 * Handle HTTP Auth Request. Normally we would display a login&Password
		 * activity, but since we already entered those - just return saved
		 * values.
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler authHandler, String host, String realm) {
			Log.d(TAG, "onReceivedHttpAuthRequest()");
			SAPreferences pref = SAPreferences.getInstance(SAZalveriaApplication.getAppContext());

			String serverHost = getHostOf(pref.getServerUrl());
			// Saved credentials are given only when the requesting host equals the configured
			// server's host, ignoring case; any other host gets the default handling.
			if (serverHost == null || host == null || !serverHost.equalsIgnoreCase(host)) {
				super.onReceivedHttpAuthRequest(view, authHandler, host, realm);
				return;
			}

			String username = pref.getUserName();
			String password = pref.getPassword();

			authHandler.proceed(username, password);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			Log.d(TAG, "shouldOverrideUrlLoading(), " + url);
			mFirstLoad = false;
			// A real link gets the indicator and the superclass decision, so the WebView loads it
			// itself.
			if (url != null && !url.equals("http:/")) { //TODO Take care of links to email client / etc.
				SAZalveriaActivity.getInstance().showNetworkActivityIndicator();
				return super.shouldOverrideUrlLoading(view, url);
			} else if (!_triedToLogin) {
				_triedToLogin = true;
				// The null or "http:/" link triggers a single login: success reloads the home
				// page, failure shows the error with the rejected URL.
				SANetworkManager.getInstance().login(false, new IRequestFinishedListener() {
					@Override
					public void onRequestFinished(Bundle data) {
						boolean logged = data.getBoolean(SAStatusCodes.RESPONSE_KEY_OK, false);
						if (logged) {
							loadWebContent();
						} else {
							handleGeneralError(getString(R.string.error_connection_web_general) + " " + url);
						}
					}
				});
				return true;
			} else {
				handleGeneralError(getString(R.string.error_connection_web_general) + " " + url);
			}

			return true;
		}
	}

	/*
	 * This enables us to hook the back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			setDisplaysRemoteControl(false);

			// When the current URL does not contain the suffix, the home page is reloaded and the
			// key is consumed; a null URL or the home page falls through to default handling.
			if (getUrl() != null && !getUrl().contains(_urlSuffix)) {
				loadWebContent();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void setDisplaysRemoteControl(boolean isRCDisplayed) {
		// Landscape is allowed on tablets or while the remote-control page is shown; zoom controls
		// appear only on that page.
		SAZalveriaActivity.getInstance().setSupportsLandscape( SAPreferences.getInstance( SAZalveriaApplication.getInstance().getApplicationContext() ).getIsTablet() || isRCDisplayed );
		getSettings().setBuiltInZoomControls(isRCDisplayed);
	}

	private static String getString(int id) {
		return SAZalveriaActivity.getInstance().getResources().getString(id);
	}

	private static String getHostOf(String serverUrl) {
		if (serverUrl == null) {
			return null;
		}
		String host = Uri.parse(serverUrl).getHost();
		if (host == null) {
			host = Uri.parse("http://" + serverUrl).getHost();
		}
		return host;
	}

	@Override
	public void goBack() {
		// The indicator shown here is hidden, and mGoBack reset, in onPageFinished.
		SAZalveriaActivity.getInstance().showNetworkActivityIndicator();
		mGoBack = true;		
		super.goBack();
	}
}
