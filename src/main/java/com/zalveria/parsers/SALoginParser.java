package com.zalveria.parsers;

import android.os.Bundle;

import com.zalveria.R;
import com.zalveria.SAZalveriaApplication;

public class SALoginParser extends SABaseParser {
	
	private static final Object CLIENT_VERSION_UPDATE_MUST = "2";
	
	private Bundle mData = null;
	
	public SALoginParser() {
		
	}
		
	public void parse(String data) {
		Bundle b = new Bundle();
		
		if (data != null && data.startsWith("OK")) {
			if (data.contains("|")) {
				boolean isOk = true;
				String[] serverParams = data.split("\\|");
				if (serverParams != null && serverParams.length >= 2) {
					b.putString("response_key_server_version", serverParams[1]);
				}
				else {
	    			b.putString("response_key_server_version", "Undefined");
				}
	    		
				if (serverParams != null && serverParams.length >= 3 && CLIENT_VERSION_UPDATE_MUST.equals(serverParams[2])) {
					String errorMessage = SAZalveriaApplication.getAppContext().getString(R.string.error_client_must_update);
					b.putString("response_code_error", errorMessage);
					isOk = false;
				}
				 
	    		b.putBoolean("response_key_ok", isOk);
			}
			else {
	    		b.putBoolean("response_key_ok", true);
	    		b.putString("response_key_server_version", "Undefined");
			}
		}
		else if (data != null && data.startsWith("Error")) {
    		b.putBoolean("response_key_ok", false);
    		b.putString("response_code_error", data.substring(Math.min("Error ".length(), data.length())));
		}
		else {
			b.putBoolean("response_key_ok", false);
		}
		
		mData = b;
	}
	
	public Bundle getParsedData() {
		return mData;
	}
	
	
	public boolean isXmlData() {
		return false;
	}
	
}
