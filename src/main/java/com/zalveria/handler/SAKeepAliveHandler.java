/*
 * Keep-alive listener that runs its logic directly on the worker thread, without a Handler. A
 * missing OK key counts as success, so only an explicit false reschedules the keep-alive.
 */
package com.zalveria.handler;

import android.content.Context;
import android.os.Bundle;

import com.zalveria.network.SANetworkManager;
import com.zalveria.network.SAStatusCodes;

public class SAKeepAliveHandler extends SABaseHandler {

	public SAKeepAliveHandler(Context context) {
		
		super(context);
	}

	@Override
	public void onRequestFinished(Bundle data) {
		
		if (data != null){
			
			boolean isOk = data.getBoolean(SAStatusCodes.RESPONSE_KEY_OK, true);
			// Example: 12000 replaces the running timer, so the next check runs in 12 s instead of
			// waiting out the 60 s interval.
			if (!isOk) {
				
				//re-schedule keep alive sooner
				SANetworkManager.getInstance().scheduleKeepAliveTask(12000);
			}
		}
	}
}
