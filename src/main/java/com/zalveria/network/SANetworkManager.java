/*
 * Entry point for server traffic: builds login, logout and keep-alive requests, queues them on the
 * SARequestHandler worker thread and wakes it, and runs the keep-alive timer. By default, login
 * results go to SALoginHandler, which resets the connection time and starts the keep-alive. The
 * timer task then sends a keep-alive whenever a full interval has passed since that time. The
 * timer field is guarded by this object's lock, and each task reschedules itself on a fresh Timer.
 */
package com.zalveria.network;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalveria.SALog;
import com.zalveria.SAPreferences;
import com.zalveria.SAZalveriaApplication;
import com.zalveria.handler.IRequestFinishedListener;
import com.zalveria.handler.SAKeepAliveHandler;
import com.zalveria.handler.SALoginHandler;
import com.zalveria.network.request.SAHttpRequestBase;
import com.zalveria.network.request.SAKeepAliveRequest;
import com.zalveria.network.request.SALoginRequest;
import com.zalveria.network.request.SALogoutRequest;

import java.util.Timer;
import java.util.TimerTask;

public class SANetworkManager {
	
	/**
	 * Milliseconds, as Timer.schedule reads them: both the keep-alive period and the longest a
	 * scheduled check waits.
	 */
	public static final int CONNECTION_KEEPALIVE_INTERVAL = 60000;
	
	private static final String TAG = "SANetworkManager";
	
	private static SANetworkManager mInstance = null;
	/**
	 * Wall-clock millis of the last reset. While it is still 0, the first timer run sees a gap far
	 * above the interval and sends a keep-alive at once.
	 */
	private long mLastConnectionTime = 0;
	private Timer mKeepAliveTimer = null;
	
	/**
	 * Creating the manager starts the worker thread, so the first getInstance call also starts
	 * request processing.
	 */
	private SANetworkManager(){
		
		//Start request handler thread
		SARequestHandler requestHandler = SARequestHandler.getInstance();
		requestHandler.start();
		
		SAConnectionManager.getInstance().enableHttpLogging();
	}
	
	public static SANetworkManager getInstance(){
		
		if (mInstance == null)
			mInstance = new SANetworkManager();
		
		return mInstance;
	}
	
	/**
	 * The flag alone would leave the worker sleeping for up to a minute. Calling notify under the
	 * worker's own lock wakes its idle wait, so it sees the flag once the queue is empty.
	 */
	public void stopThread(){
		
		SARequestHandler requestHandler = SARequestHandler.getInstance();
		requestHandler.stopThread();
		synchronized (requestHandler) {
			
			requestHandler.notify();
		}
	}
	
	/**
	 * Overloads without a listener use a new SALoginHandler; those taking a flag read the stored
	 * credentials through getLoginBundle.
	 */
	public void login(boolean isAutoLogin){
		
		Bundle b = getLoginBundle(isAutoLogin);
		
		SALoginHandler hdl = new SALoginHandler(SAZalveriaApplication.getAppContext());
		login(b, hdl);
	}
	
	public void login(boolean isAutoLogin, IRequestFinishedListener hdl){
		
		Bundle b = getLoginBundle(isAutoLogin);
		login(b, hdl);
	}
	
	public void login(Bundle data){
		
		SALoginHandler hdl = new SALoginHandler(SAZalveriaApplication.getAppContext());
		login(data, hdl);
	}
	
	public void login(Bundle data, IRequestFinishedListener hdl){
		
		// Clearing the cookie first makes the login start without the previous session's cookie. A
		// failure while building is reported with the same REQUEST_FAILED broadcast that a failed
		// request sends.
		try {
			
			//Initialize cookie
			SAConnectionManager.getInstance().setCookie(null);
			
			SALoginRequest req = new SALoginRequest();
			sendRequest(req, data, hdl);
		} catch (Exception e) {
			
			Log.d(TAG, "Failed building login request: "+e.getMessage());
			// Ends the waiting screen as a failed request does
			SAZalveriaApplication.getAppContext().sendBroadcast(new Intent("com.zalveria.mdm.REQUEST_FAILED"));
		}
	}
	
	/**
	 * isAutoLogin is inverted into the manual-login flag, which SALoginHandler checks before it
	 * saves credentials.
	 */
	public Bundle getLoginBundle(boolean isAutoLogin){
		
		Bundle b = new Bundle();
		SAPreferences pref = SAPreferences.getInstance(SAZalveriaApplication.getAppContext());
		
		b.putString(SAStatusCodes.DATA_KEY_URL, pref.getServerUrl());
		b.putString(SAStatusCodes.DATA_KEY_USERNAME, pref.getUserName());
		b.putString(SAStatusCodes.DATA_KEY_PASSWORD, pref.getPassword());
		b.putString(SAStatusCodes.DATA_KEY_DOMAIN, pref.getDomain());
		b.putBoolean(SAStatusCodes.DATA_KEY_MANUAL_LOGIN, !isAutoLogin);
		
		return b;
	}
	
	/**
	 * The keep-alive timer is stopped before the logout is queued, so no keep-alive follows it.
	 * The worker hands a logout listener null once the request has gone out, so this listener only
	 * broadcasts LOGOUT_FINISHED.
	 */
	public void logout(){
		
		try {
			
			SALog.w(TAG, "logout from server");
			killKeepAlive();
			
			Bundle b = new Bundle();
			SALogoutRequest request = new SALogoutRequest();
			b.putString(SAStatusCodes.DATA_KEY_URL, SAPreferences.getInstance(SAZalveriaApplication.getAppContext()).getServerUrl());
			
			sendRequest(request, b, new IRequestFinishedListener() {
				
				@Override
				public void onRequestFinished(Bundle data) {
					
					Intent broadcast = new Intent("com.zalveria.mdm.LOGOUT_FINISHED");
					SAZalveriaApplication.getAppContext().sendBroadcast(broadcast);
				}
			});
		} catch (Exception e) {
			
			SALog.e(TAG, "Exception on logout(): "+e.getMessage());
		}
	}
	
	/**
	 * Responses go to SAKeepAliveHandler, which shortens the next wait when the server answers not
	 * OK; failures while building are only logged.
	 */
	public void keepAlive(){
		
		try {
			
			Bundle b = new Bundle();
			SAKeepAliveRequest request = new SAKeepAliveRequest();
			b.putString(SAStatusCodes.DATA_KEY_URL, SAPreferences.getInstance(SAZalveriaApplication.getAppContext()).getServerUrl());
			sendRequest(request, b, new SAKeepAliveHandler(SAZalveriaApplication.getAppContext()));
			
		} catch (Exception e) {
			
			SALog.e(TAG, "Exception on keepAlive(): "+e.getMessage());
		}
	}
	
	/**
	 * The worker returned by getInstance may be a fresh thread carrying over the old queue, so it
	 * is started if not alive. The listener is attached before queuing so the worker can find it.
	 * The notify under the worker's lock wakes its idle or back-off wait so it takes the new
	 * request at once. Exceptions from building the URI or headers reach the callers' catch
	 * blocks.
	 */
	private void sendRequest(SAHttpRequestBase req, Bundle data, IRequestFinishedListener hdl) throws Exception{
		
		SARequestHandler requestHandler = SARequestHandler.getInstance();
		if (!requestHandler.isAlive()){
			requestHandler.start();
		}
		
		req.setListener(hdl);
		req.buildUri(data);
		req.buildHeaders();
		requestHandler.addRequstToQueue(req);
		
		synchronized (requestHandler) {
			
			requestHandler.notify();
		}
	}
	
	/**
	 * Marks whatever request the worker is sending now, of any type, for abort; a request that is
	 * still queued is untouched.
	 */
	public void cancelLogin() {
		SARequestHandler.cancelLastRequest();
	}
	
	public String getCookie(){
		
		SAConnectionManager conMgr = SAConnectionManager.getInstance();
		return conMgr.getCookie();
	}
	
	/**
	 * Synchronized with the scheduling methods, so the field and the running Timer stay in step.
	 */
	public synchronized void killKeepAlive(){
		
		if (mKeepAliveTimer != null){
			try {
				mKeepAliveTimer.cancel();
			} catch (Exception e) {
			}
			mKeepAliveTimer = null;
		}
	}
	
	/**
	 * Does nothing while a timer exists; unlike initializeKeepAliveThread, the first check runs a
	 * full interval from now.
	 */
	public synchronized void restartKeepAlive(){
		
		if (mKeepAliveTimer == null) {
			
			scheduleKeepAliveTask(CONNECTION_KEEPALIVE_INTERVAL);
		}
	}

	/**
	 * Each call cancels the previous Timer and creates a one-shot one; the task then reschedules
	 * itself with the delay it computes.
	 */
	public synchronized void scheduleKeepAliveTask(long time) {
		
		killKeepAlive();
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {

				long now = System.currentTimeMillis();
				long timesDiff = now - mLastConnectionTime;
				
				long nextTime = SANetworkManager.CONNECTION_KEEPALIVE_INTERVAL;
				
				// Example: a last contact 45000 ms ago gives a gap under 60000, so no keep-alive
				// is sent and the next run is in 15000 ms. A gap of 70000 sends one and waits
				// 60000.
				if (timesDiff >= SANetworkManager.CONNECTION_KEEPALIVE_INTERVAL) {
					
					SANetworkManager.this.keepAlive();
					
				} else {

					nextTime = SANetworkManager.CONNECTION_KEEPALIVE_INTERVAL - timesDiff;
				}
				
				synchronized (SANetworkManager.this) {
					// A timer killed or replaced while this task ran is not started again
					if (mKeepAliveTimer == timer) {
						SANetworkManager.this.scheduleKeepAliveTask(nextTime);
					}
				}
			}
		};
		
		mKeepAliveTimer = timer;
		// The delay is in ms; 0 runs the task right away on the Timer's own thread.
		mKeepAliveTimer.schedule(timerTask, time);
	}
	
	/**
	 * Only stamps the time; a timer already waiting keeps its delay and checks the gap when it
	 * next runs.
	 */
	public void resetConnectionTime() {
		
		mLastConnectionTime = System.currentTimeMillis();
	}
	
	/**
	 * Does nothing while a timer exists. Otherwise it checks at once, which after a fresh
	 * resetConnectionTime only schedules the next run.
	 */
	public synchronized void initializeKeepAliveThread() {
		
		if (mKeepAliveTimer == null){
			
			scheduleKeepAliveTask(0);
		}
	}
}
