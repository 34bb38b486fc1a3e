/*
 * Holds the running Application in a static field set in onCreate, so static helpers can reach the
 * context, the current orientation and the version name without being passed one. Each helper
 * dereferences that field, so a call before onCreate throws a NullPointerException.
 */
package com.zalveria;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * The application: gives the rest of the code its context, orientation and version.
 */
public class SAZalveriaApplication extends Application {

	private static SAZalveriaApplication mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static SAZalveriaApplication getInstance() {
		return mInstance;
	}

	public static Context getAppContext() {
		return mInstance.getApplicationContext();
	}

	public static boolean isOrientationLandscape() {
		return mInstance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static String getAppVersion() {
		try {
			return mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name yields null instead of an exception.
			return null;
		}
	}
}
