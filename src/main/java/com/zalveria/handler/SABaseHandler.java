/*
 * Forwards each non-null result Bundle as a Message to mHandler, so the Bundle is handled on that
 * Handler's thread; null results are dropped. Subclasses that keep this path must set mHandler
 * first.
 */
package com.zalveria.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class SABaseHandler implements IRequestFinishedListener{

	protected Handler mHandler = null;
	protected Context mContext = null;
	
	public SABaseHandler(Context context) {
		
		mContext = context;
	}
	
	@Override
	public void onRequestFinished(Bundle data) {

		if (data != null){
			
			Message msg = mHandler.obtainMessage();
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}
}
