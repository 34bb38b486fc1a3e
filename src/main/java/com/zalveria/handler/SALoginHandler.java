/*
 * Turns a finished login result into app state and a broadcast. The worker's result reaches
 * handleMessage on the main thread through the inherited onRequestFinished. There the back-off is
 * cleared and the server version is stored. On a successful manual login the credentials are also
 * stored. On success the keep-alive is started, and LOGIN_FINISHED reports the outcome to
 * receivers.
 */
package com.zalveria.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalveria.SAPreferences;
import com.zalveria.network.SANetworkManager;
import com.zalveria.network.SAStatusCodes;

public class SALoginHandler extends SABaseHandler {

	private static final String TAG = "SALoginHandler";
	
	public SALoginHandler(final Context context) {
		
		super(context);
		// Bound to the main looper, so the work below runs on the UI thread; the Bundle is never
		// null because the base class only posts non-null data.
		mHandler = new Handler(context.getMainLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				
				Bundle b = (Bundle)msg.obj;
				
				boolean success = b.getBoolean(SAStatusCodes.RESPONSE_KEY_OK, false);
				String errorMessage = null;
				
				//Save Preference
				SAPreferences pref = SAPreferences.getInstance(context);
				
				// Any finished login, good or bad, resets the back-off that the worker doubles
				// between retries.
				pref.setBackoffTime(0).commit();
				
				if (b.containsKey(SAStatusCodes.RESPONSE_KEY_SERVER_VERSION)){
					
					String version = b.getString(SAStatusCodes.RESPONSE_KEY_SERVER_VERSION);
					Log.d(TAG, "Server version: "+version);
					pref.setServerVersion(version).commit();
				}
				
				if (b.containsKey(SAStatusCodes.RESPONSE_KEY_ERROR)){
					
					errorMessage = b.getString(SAStatusCodes.RESPONSE_KEY_ERROR);
					Log.w(TAG, "Error Login: "+errorMessage);
				}
				
				boolean isManulaLogin = b.getBoolean(SAStatusCodes.DATA_KEY_MANUAL_LOGIN, false);
				
				// Only a successful manual login overwrites the stored credentials, so an
				// automatic login never rewrites them.
				if (success && isManulaLogin) {
					
					pref.setPassword(b.getString(SAStatusCodes.DATA_KEY_PASSWORD));
					pref.setUserName(b.getString(SAStatusCodes.DATA_KEY_USERNAME));
					pref.setServerUrl(b.getString(SAStatusCodes.DATA_KEY_URL));
					
					String domain = b.getString(SAStatusCodes.DATA_KEY_DOMAIN);
					// A missing domain is stored as empty text, not null.
					if (domain == null)
						domain = "";
					pref.setDomain(domain);
					pref.commit();
				}
				
				//Handle keep alive 
				SANetworkManager networkManager = SANetworkManager.getInstance();
				// Marks now as the last contact. With the keep-alive started at delay 0 just
				// after, the first run sees a gap near 0 and waits about 60000 ms before sending.
				networkManager.resetConnectionTime();
				
				if (success){
					
					networkManager.initializeKeepAliveThread();
				}
				
				Intent broadcast = new Intent("com.zalveria.mdm.LOGIN_FINISHED");
				broadcast.putExtra(SAStatusCodes.RESPONSE_KEY_OK, success);
				broadcast.putExtra(SAStatusCodes.DATA_KEY_MANUAL_LOGIN, isManulaLogin);
				
				// The old-version flag and the error are added only when present, so receivers can
				// tell a missing value from false or empty.
				if (b.containsKey(SAStatusCodes.DATA_KEY_OLD_VERSION)){
					
					broadcast.putExtra(SAStatusCodes.DATA_KEY_OLD_VERSION, b.getBoolean(SAStatusCodes.DATA_KEY_OLD_VERSION));
				}
				
				if (errorMessage != null){
					broadcast.putExtra(SAStatusCodes.RESPONSE_KEY_ERROR, errorMessage);
				}
				
				context.sendBroadcast(broadcast);
			}
		};
	}

}
