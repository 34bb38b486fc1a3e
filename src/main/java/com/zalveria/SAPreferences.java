/*
 * Keeps the app's settings in one private SharedPreferences file and reads them straight from it,
 * while every setter writes into a single Editor held by the instance, so getters see a change
 * only after commit(). getInstance builds a new instance whenever it is called with a different
 * application context, and any setter changes not yet committed on the old one are dropped. The
 * password passes through Utils' encryptStr and decryptStr on the way in and out. A failure on
 * either side is logged and ends as no change or a null read.
 */
package com.zalveria;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalveria.utils.Log;
import com.zalveria.utils.Utils;

/**
 * The stored settings. Setters collect changes in one editor until commit(); the password is
 * kept encrypted with the device key.
 */
public class SAPreferences {

	private static final String TAG = "SAPreferences";
	private static final String PREFS_NAME = "ZalveRia";
	private static final String KEY_SERVER_URL = "server_url";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_DOMAIN = "domain";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_REGISTRATION_FAILED = "registration_failed";
	private static final String KEY_SERVER_VERSION = "server_version";
	private static final String KEY_BACKOFF_TIME = "backoff_time";
	// The first back-off wait, used while none is stored
	private static final long DEFAULT_BACKOFF_TIME = 2000;

	/**
	 * Replaced by getInstance when the application context differs, so the fields below always
	 * belong to the context it holds.
	 */
	private static SAPreferences mInstance = null;

	private Context mContext;
	private SharedPreferences mPrefs;
	/**
	 * Getters read mPrefs and never this editor, so a put that has not been committed is invisible
	 * to them.
	 */
	private SharedPreferences.Editor mEditor;

	private SAPreferences(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
	}

	public static synchronized SAPreferences getInstance(Context context) {
		// The identity check is made against the application context, so callers may pass any
		// Context, such as an Activity, and still get the shared instance.
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new SAPreferences(context.getApplicationContext());
		}
		return mInstance;
	}

	public void commit() {
		// Writes synchronously on the calling thread; the boolean result of the write is ignored.
		mEditor.commit();
	}

	public String getServerUrl() {
		return mPrefs.getString(KEY_SERVER_URL, null);
	}

	public void setServerUrl(String url) {
		mEditor.putString(KEY_SERVER_URL, url);
	}

	public String getUserName() {
		return mPrefs.getString(KEY_USER_NAME, null);
	}

	public void setUserName(String userName) {
		mEditor.putString(KEY_USER_NAME, userName);
	}

	public String getPassword() {
		String password = mPrefs.getString(KEY_PASSWORD, null);
		try {
			// A missing entry skips decryption; any exception from decryptStr, such as a value it
			// cannot decrypt, is logged and reads as null.
			return password == null ? null : Utils.getInstance().decryptStr(password);
		} catch (Exception e) {
			Log.e(TAG, e);
			return null;
		}
	}

	public void setPassword(String password) {
		try {
			// Null is stored without encryption; if encryption throws, the put never happens and
			// the last committed password stays.
			mEditor.putString(KEY_PASSWORD, password == null ? null : Utils.getInstance().encryptStr(password));
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	public String getDomain() {
		return mPrefs.getString(KEY_DOMAIN, null);
	}

	public void setDomain(String domain) {
		mEditor.putString(KEY_DOMAIN, domain);
	}

	public String getRegistrationId() {
		return mPrefs.getString(KEY_REGISTRATION_ID, null);
	}

	public void setRegistrationId(String registrationId) {
		mEditor.putString(KEY_REGISTRATION_ID, registrationId);
	}

	public void setRegistrationFailFlag(boolean failed) {
		mEditor.putBoolean(KEY_REGISTRATION_FAILED, failed);
	}

	public String getServerVersion() {
		return mPrefs.getString(KEY_SERVER_VERSION, null);
	}

	/**
	 * Returns this so the call can be chained, for example with setBackoffTime and then commit().
	 */
	public SAPreferences setServerVersion(String version) {
		mEditor.putString(KEY_SERVER_VERSION, version);
		return this;
	}

	/**
	 * A stored 0, or none, gives the first back-off wait: wait(0) would wait for the next request.
	 */
	public long getBackoffTime() {
		long time = mPrefs.getLong(KEY_BACKOFF_TIME, 0);
		// Example: nothing stored reads 0 and yields 2000; a stored 5000 comes back as 5000; a
		// negative value also falls back to 2000.
		return time > 0 ? time : DEFAULT_BACKOFF_TIME;
	}

	public SAPreferences setBackoffTime(long time) {
		mEditor.putLong(KEY_BACKOFF_TIME, time);
		return this;
	}

	public boolean getIsTablet() {
		// Parses the is_tablet string resource; any text other than "true", in any letter case,
		// gives false.
		return Boolean.parseBoolean(mContext.getString(R.string.is_tablet));
	}
}
