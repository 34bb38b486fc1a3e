package com.zalveria.network;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalveria.SAPreferences;
import com.zalveria.SAZalveriaApplication;
import com.zalveria.handler.IRequestFinishedListener;
import com.zalveria.network.request.SAHttpRequestBase;
import com.zalveria.network.request.SAKeepAliveRequest;
import com.zalveria.network.request.SALoginRequest;
import com.zalveria.network.request.SALogoutRequest;
import com.zalveria.parsers.SABaseParser;
import com.zalveria.parsers.SALoginParser;
import com.zalveria.parsers.SAXmlParser;

import java.io.IOException;
import java.net.URI;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Single worker that sends queued requests in order. When the queue is empty it waits 60 s; after
 * 5 such waits with no work it ends, and getInstance then builds a new thread.
 */
public class SARequestHandler extends Thread {
	
	private static final String TAG = "SARequestHandler";
	private static final int SLEEP = 60 * 1000;
	private static final int STAY_ALIVE = 5;
	private static final int RETRY_CNT_UI = 1;
	
	private static SARequestHandler mInstance = null;

	private Vector<SAHttpRequestBase> mReqQueue = new Vector<SAHttpRequestBase>();
	private SAHttpRequestBase mCurrReq = null;
	private boolean mKill = false;
	
	private SARequestHandler(){ }
	
	public static SARequestHandler getInstance(){
		
		// A Thread can run only once, so a dead instance is replaced and its pending requests move
		// to the new one.
		if (mInstance == null || !mInstance.isAlive()){
			Vector<SAHttpRequestBase> tmp = null;
			if (mInstance != null && !mInstance.mReqQueue.isEmpty()){
				tmp = mInstance.mReqQueue;
			}
			mInstance = new SARequestHandler();
			if (tmp != null){
				mInstance.mReqQueue = tmp;
			}
		}
		
		return mInstance;
	}
	
	public void addRequstToQueue(SAHttpRequestBase request){
		
		//Replace a pending (unprocessed) login request with the new one
		if (request.getReqType() == SAHttpRequestBase.REQ_TYPE_LOGIN){
			// A new login replaces one still waiting; break stops the loop from iterating the
			// Vector after it changed. The lock keeps the worker from changing it meanwhile.
			synchronized (mReqQueue) {
				for(SAHttpRequestBase req: mReqQueue){
					if (req.getReqType() == request.getReqType() && !req.mRequestProcessed){
						req.abort();
						mReqQueue.remove(req);
						break;
					}
				}
			}
		}
		mReqQueue.add(request);
	}
	
	public static void cancelLastRequest(){
		
		// Sets a flag only; the worker aborts the request when it next calls isAbort.
		if (mInstance != null && mInstance.mCurrReq != null){
			
			mInstance.mCurrReq.mAbort = true;
		}
	}
	
	@Override
	public void run() {
		
		// Each request gets one retry; the count resets when a new login starts or a request
		// completes.
		int retry = RETRY_CNT_UI;
		
		SAConnectionManager conMgr = SAConnectionManager.getInstance();
		
		for (int i = 0; i < STAY_ALIVE; i++) {
			
			while(mReqQueue.size() > 0){
				
				SAHttpRequestBase req = mReqQueue.firstElement();
				
				boolean uiReq = false;
				if (req.getReqType() == SAHttpRequestBase.REQ_TYPE_LOGIN){
					
					uiReq = true;
				}
				
				// mVirgin marks a request this loop has not seen yet, so a login resets the retry
				// count once, not on every retry.
				if (req.mVirgin){
					
					req.mVirgin = false; //Remove Virgin mode of request 
					if (uiReq) { //Reset retry number for UI interaction
						retry = RETRY_CNT_UI;
					}
				}
				
				if (!checkForInternetConnection(conMgr)) {
					
					if (uiReq){
						
						// An offline login is dropped after the NoNetwork broadcast, and -1
						// restarts the idle countdown.
						i = -1; //avoid thread to die on first try
						
						mReqQueue.remove(req);
						continue;
						
					} else {
						
						// Other requests stay at the head of the queue and wait out back-off until
						// the network returns.
						retry = retryBackOffMechanisem(retry, conMgr);
						continue;
					}
				}
				
				mCurrReq = req;
				if (!isAbort(req)){
					
					HttpResponse response = conMgr.sendRequset(req);
					
					// An abort during sending counts as processed, so it is neither retried nor
					// reported as a failure.
					if (req.mRequestProcessed || isAbort(req)) {
						req.mRequestProcessed = true;
					}
					
					mCurrReq = null;
					
					// Logout responses are not parsed, and aborted requests are dropped.
					if (req.getReqType() != SAHttpRequestBase.REQ_TYPE_LOGOUT && 
						response != null &&
						!isAbort(req)){
						
						HttpEntity respData = response.getEntity();
						
						Header[] headers = response.getHeaders("Set-Cookie");
						
						String cookie;
						// Each Set-Cookie header overwrites the previous one, so the last one is
						// kept.
						for (Header header : headers) {
							
							cookie = header.getValue();
							if (cookie != null){
								
								conMgr.setCookie(cookie);
							}
						}
						
						if (respData != null) {
							
							int statusCode = response.getStatusLine().getStatusCode();
							Log.d(TAG, "Get status code: "+statusCode);
							
							if (statusCode == HttpStatus.SC_OK) {
								
								// 200
								Bundle data = processResponse(req.getReqType(), respData);
								
								// A login whose body did not parse is sent again once after
								// back-off before NoData is broadcast.
								if (req.getReqType() == SAHttpRequestBase.REQ_TYPE_LOGIN && data == null){
									
									if (retry > 0){
										
										req.mRequestProcessed = false;
										retry = retryBackOffMechanisem(retry, conMgr);
										
										continue;
									} else {
										
										Bundle b = new Bundle();
										b.putBoolean("NoData", true);
										sendNetworkError(b);
									}
								}
								
								data = req.addAuxiliaryInfo(data);
								
								IRequestFinishedListener listener = req.getListener();
								if (listener != null){
									
									listener.onRequestFinished(data);
								}
							}
							else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
								
								// 302
								Header[] locHeaders = response.getHeaders("Location");
								String newUrl;
								// Only the first non-null Location is followed; the new request
								// joins the back of the queue with the same listener.
								for (Header header : locHeaders) {
									newUrl = header.getValue();
									if (newUrl != null){
										URI newUri = URI.create(newUrl);
										
										Log.d(TAG, "redirect to : " + newUri.getScheme() + "://" + newUri.getHost()+":"+newUri.getPort());
										SAHttpRequestBase newReq = null;
										switch (req.getReqType()) {
											case SAHttpRequestBase.REQ_TYPE_LOGIN:
												
												newReq = new SALoginRequest((SALoginRequest)req);
												break;
											case SAHttpRequestBase.REQ_TYPE_LOGOUT:
												
												newReq = new SALogoutRequest();
												break;
											case SAHttpRequestBase.REQ_TYPE_KEEP_ALIVE:
												
												newReq = new SAKeepAliveRequest();
												break;
											default:
												
												// This continue moves to the next Location header,
												// not the next request.
												continue;
										}
										
										if (newReq != null){
											
											newReq.setListener(req.getListener());
											newReq.setURI(newUri);
											newReq.buildHeaders();
											addRequstToQueue(newReq);
										}
										break;
									}
								}
							} else {
								
								Log.d(TAG, "Error " + statusCode + ", " + response.getStatusLine().getReasonPhrase());
								
								Bundle b = new Bundle();
								b.putBoolean("NetworkError", true);
								sendNetworkError(b);
							}
						}
					} else if (req.getReqType() == SAHttpRequestBase.REQ_TYPE_LOGOUT && response != null && req.getListener() != null) {
						
						// A logout is not parsed; its listener only hears that it went out
						req.getListener().onRequestFinished(null);
					}
				}

				conMgr.clearOldConnections();
				
				// An unprocessed request is retried while retries remain and it was not aborted.
				if (!req.mRequestProcessed && retry > 0 && !isAbort(req)) {
					
					retry = retryBackOffMechanisem(retry, conMgr);
					continue;
				}
				
				if (!req.mRequestProcessed) {
					
					// Only an SSL failure adds details; other failures broadcast with no extras.
					Bundle b = null; 
					//Check for SSL error
					if (conMgr.isSSLException()) {
						
						b = new Bundle();
						b.putBoolean("SSLError", true);
						b.putString("url", req.getURI().getHost());
					}
					
					sendNetworkError(b);
				}
				
				// Finishing any request restarts the idle countdown. A new login may have taken
				// this one out of the queue already, so it is removed by itself, not by place.
				i = -1;
				mReqQueue.remove(req);
				// After a retry was used, the retry count and stored back-off go back to their
				// start values.
				if (retry != RETRY_CNT_UI) {
					
					//Reset back-off time
					retry = RETRY_CNT_UI;
					SAPreferences.getInstance(SAZalveriaApplication.getAppContext()).setBackoffTime(0).commit();
				}
			}
			
			if (mKill){
				
				conMgr.shutDown();
				break;
			}
			
			Log.d(TAG, "No more request, go to sleep");
			conMgr.shutDown();
			threadWait(SLEEP);
		}
	}

	/**
	 * Check if aborted request or not 
	 * @param req
	 * @return true if the request was marked for abort
	 */
	private boolean isAbort(SAHttpRequestBase req) {

		// Turns the abort flag into a real abort once; later calls only report it.
		boolean retVal = req.mAbort;
		if (req.mAbort && !req.isAborted()) {
			
			req.abort();
		}
		
		return retVal;
	}
	
	/**
	 * Wait the stored back-off time, double it and consume one retry
	 * @param retry
	 * @param conMgr
	 * @return remaining retries
	 */
	private int retryBackOffMechanisem(int retry, SAConnectionManager conMgr) {
		
		SAPreferences pref = SAPreferences.getInstance(SAZalveriaApplication.getAppContext());
		long backoffTimeMs = pref.getBackoffTime();
		
		conMgr.shutDown();
		
		//Back-off
		threadWait(backoffTimeMs);
		// Doubles on every call. Example: a stored 1000 ms waits 1000 and saves 2000; a stored 0
		// reads as the first wait, 2000 ms.
		backoffTimeMs *= 2;
		
		pref.setBackoffTime(backoffTimeMs).commit();
		
		return retry - 1;
	}
	
	/**
	 * Check for Internet Connection and send event to UI if there is no connection
	 * @param conMgr
	 * @return true if connected
	 */
	private boolean checkForInternetConnection(SAConnectionManager conMgr) {
		
		boolean retVal = conMgr.checkForInternetConnection();
		if (!retVal) {
			
			Bundle b = new Bundle();
			b.putBoolean("NoNetwork", true);
			sendNetworkError(b);
		}
		
		return retVal;
	}
	
	/**
	 * Broadcast error to UI
	 * @param b
	 */
	private void sendNetworkError(Bundle b) {
		
		Intent networkError = new Intent("com.zalveria.mdm.REQUEST_FAILED");
		if (b != null){
			
			networkError.putExtras(b);
		}
		
		SAZalveriaApplication.getAppContext().sendBroadcast(networkError);
	}
	
	/**
	 * thread wait for given time 
	 * @param waitTime
	 */
	private void threadWait(long waitTime) {
		
		try {
			
			synchronized (this) {
				
				// wait(0) has no timeout and blocks until notify; sendRequest and stopThread
				// notify on this object.
				wait(waitTime);
			}
		} catch (InterruptedException e) {
			
			Log.w(TAG, e.getMessage());
		}
	}

	/**
	 * Parse the response body into a bundle tagged with the request type
	 * @param reqType 
	 * @param respData
	 * @return parsed data, or null on failure
	 */
	private Bundle processResponse(int reqType, HttpEntity respData) {
		
		Bundle retVal = null;
		
		SAXmlParser parser = new SAXmlParser();
		// Every response type is parsed with the login parser.
		SABaseParser parserImpl = new SALoginParser();
				
		try {
			
			// The body is read as UTF-8 and trimmed before parsing.
			retVal = parser.parse(EntityUtils.toString(respData, "UTF-8").trim(), parserImpl);
			respData.consumeContent();
			
		} catch (ParseException e) {
			
			Log.d(TAG, "Error on process Response (ParseException): " + e.getMessage());
		} catch (IOException e) {
			
			Log.d(TAG, "Error on process Response (IOException): " + e.getMessage());
		} catch (Exception e) {
			
			Log.d(TAG, "Error on process Response (Exception): " + e.getMessage());
		}
		
		// The request type is added only to parsed results; any failure returns null.
		if (retVal != null){
			
			retVal.putInt(SAStatusCodes.DATA_KEY_REQ_TYPE, reqType);
		}
		
		return retVal;
	}

	/**
	 * Exit the thread
	 */
	public void stopThread() {
		
		// Checked each time the queue is empty, so requests already queued, such as a logout,
		// still go out.
		mKill = true;
	}

}
