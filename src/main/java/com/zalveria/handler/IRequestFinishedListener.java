/*
 * Callback the request worker uses to deliver a finished request's Bundle.
 */
package com.zalveria.handler;

import android.os.Bundle;

public interface IRequestFinishedListener {
	
	public void onRequestFinished(Bundle data);
}
