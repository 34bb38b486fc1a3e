package com.zalveria.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalveria.SALog;
import com.zalveria.SAZalveriaApplication;
import com.zalveria.network.request.SAHttpRequestBase;
import com.zalveria.utils.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Singleton that owns the HttpClient and the session cookie. Redirects and cookies are left to
 * SARequestHandler, so the client handles neither itself.
 */
public class SAConnectionManager {

	private static final String TAG = "SAConnectionManager";
	private static final int IDLE_CONNECTION_SECONDS = 30;

	private static SAConnectionManager mInstance = null;

	private DefaultHttpClient mHttpClient = null;
	private String mCookie = null;
	private HttpResponse mLastResponse = null;
	private boolean mSSLException = false;

	private SAConnectionManager() { }

	public static synchronized SAConnectionManager getInstance() {
		if (mInstance == null) {
			mInstance = new SAConnectionManager();
		}
		return mInstance;
	}

	public void enableHttpLogging() {
		if (Log.IS_LOGGER_ON) {
			Logger.getLogger("org.apache.http.wire").setLevel(Level.FINEST);
			Logger.getLogger("org.apache.http.headers").setLevel(Level.FINEST);
		}
	}

	public void setCookie(String cookie) {
		mCookie = cookie;
	}

	/**
	 * @return the last Set-Cookie value, as the CookieManager takes it
	 */
	public String getCookie() {
		return mCookie;
	}

	/**
	 * Sends the request with the session cookie.
	 * @return the response, or null when it failed
	 */
	public HttpResponse sendRequset(SAHttpRequestBase req) {
		mSSLException = false;
		try {
			// A body left unread holds the client's one connection; reading it frees the connection
			if (mLastResponse != null) {
				EntityUtils.consumeQuietly(mLastResponse.getEntity());
				mLastResponse = null;
			}
			DefaultHttpClient client = getHttpClient();
			req.initNtlm(client);
			if (mCookie != null) {
				// Only the name=value part of the Set-Cookie value goes back
				req.setHeader("Cookie", mCookie.split(";")[0]);
			}
			mLastResponse = client.execute(req);
			req.mRequestProcessed = true;
			return mLastResponse;
		} catch (SSLException e) {
			mSSLException = true;
			SALog.e(TAG, "SSL failure on " + req.getURI().getHost() + ": " + e.getMessage());
		} catch (IOException e) {
			SALog.e(TAG, "Request failed: " + e.getMessage());
		}
		return null;
	}

	public boolean isSSLException() {
		return mSSLException;
	}

	public boolean checkForInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) SAZalveriaApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void clearOldConnections() {
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().closeExpiredConnections();
			mHttpClient.getConnectionManager().closeIdleConnections(IDLE_CONNECTION_SECONDS, TimeUnit.SECONDS);
		}
	}

	public void shutDown() {
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	}

	private DefaultHttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
			mHttpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
			mHttpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.IGNORE_COOKIES);
		}
		return mHttpClient;
	}
}
