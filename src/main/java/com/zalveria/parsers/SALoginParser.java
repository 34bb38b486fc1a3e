/*
 * Turns the server's plain-text login reply into a Bundle with an OK flag and, when present, the
 * server version and an error message. The Bundle is kept until getParsedData reads it.
 */
package com.zalveria.parsers;

import android.os.Bundle;

import com.zalveria.R;
import com.zalveria.SAZalveriaApplication;
import com.zalveria.network.SAStatusCodes;

public class SALoginParser extends SABaseParser {
	
	private static final String CLIENT_VERSION_UPDATE_MUST = "2";
	
	private Bundle mData = null;
	
	public SALoginParser() {
		
	}
		
	public void parse(String data) {
		Bundle b = new Bundle();
		
		if (data != null && data.startsWith("OK")) {
			if (data.contains("|")) {
				boolean isOk = true;
				// split drops trailing empty fields, so "OK|" yields one element and the version
				// "Undefined". "OK|3.1|2" gives version "3.1", a must-update error and a false
				// flag.
				String[] serverParams = data.split("\\|");
				if (serverParams != null && serverParams.length >= 2) {
					b.putString(SAStatusCodes.RESPONSE_KEY_SERVER_VERSION, serverParams[1]);
				}
				else {
	    			b.putString(SAStatusCodes.RESPONSE_KEY_SERVER_VERSION, "Undefined");
				}
	    		
				if (serverParams != null && serverParams.length >= 3 && CLIENT_VERSION_UPDATE_MUST.equals(serverParams[2])) {
					String errorMessage = SAZalveriaApplication.getAppContext().getString(R.string.error_client_must_update);
					b.putString(SAStatusCodes.RESPONSE_KEY_ERROR, errorMessage);
					isOk = false;
				}
				 
	    		b.putBoolean(SAStatusCodes.RESPONSE_KEY_OK, isOk);
			}
			else {
	    		b.putBoolean(SAStatusCodes.RESPONSE_KEY_OK, true);
	    		b.putString(SAStatusCodes.RESPONSE_KEY_SERVER_VERSION, "Undefined");
			}
		}
		else if (data != null && data.startsWith("Error")) {
    		b.putBoolean(SAStatusCodes.RESPONSE_KEY_OK, false);
    		// Strips the "Error " prefix: "Error bad login" gives "bad login", and a bare "Error"
    		// gives an empty message.
    		b.putString(SAStatusCodes.RESPONSE_KEY_ERROR, data.substring(Math.min("Error ".length(), data.length())));
		}
		else {
			b.putBoolean(SAStatusCodes.RESPONSE_KEY_OK, false);
		}
		
		mData = b;
	}
	
	public Bundle getParsedData() {
		return mData;
	}
	
	
	/**
	 * Returning false makes SAXmlParser pass the raw text to parse instead of running a SAX parse.
	 */
	public boolean isXmlData() {
		return false;
	}
	
}
