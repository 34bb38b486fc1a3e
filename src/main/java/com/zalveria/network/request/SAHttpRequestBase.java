/*
 * Defines the common shape of the app's HTTP requests. Each request keeps the method name and
 * request type it was built with. A subclass fills in its URI from a Bundle of parameters and adds
 * its own headers. The NTLM setup hook and the hook for merging request data into a response have
 * defaults that a subclass may override, and extractPath places an endpoint after the server's
 * base path.
 */
package com.zalveria.network.request;

import android.os.Bundle;

import com.zalveria.handler.IRequestFinishedListener;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;

public abstract class SAHttpRequestBase extends HttpEntityEnclosingRequestBase  {
	
	public static final int REQ_TYPE_LOGIN = 0;
	public static final int REQ_TYPE_LOGOUT = 1;
	public static final int REQ_TYPE_KEEP_ALIVE = 2;
	
	protected static final String METHOD_POST = "POST";
	protected static final String METHOD_GET = "GET";
	
	private String mMethodName = null;
	private int mReqType = -1;
	
	public boolean mRequestProcessed = false;
	public boolean mAbort = false;
	public int mStartId = -1;
	public boolean mVirgin = true;
	private IRequestFinishedListener mListener;
	
	
	 public SAHttpRequestBase(String method, int requestType) {
		 mMethodName = method;
		 mReqType = requestType;
	 }
	 
	 /**
	  * The string is parsed with new URI, so a malformed address throws URISyntaxException before
	  * the URI is set.
	  */
	 public SAHttpRequestBase(String method, String uri, int requestType) throws URISyntaxException {
		 mMethodName = method;
		 setURI(new URI(uri));
		 mReqType = requestType;
	 }
	 
	 public SAHttpRequestBase(String method, URI uri, int requestType) {
		 mMethodName = method;
		 setURI(uri);
		 mReqType = requestType;
	 }
	 
	 /**
	  * Returning the stored name lets one entity-enclosing class serve both GET and POST requests.
	  */
	 @Override
	public String getMethod() {
		return mMethodName;
	}
	 
	public int getReqType() {
		return mReqType;
	}
	
	
	public abstract void buildUri(Bundle reqParams) throws Exception;
	
	public abstract void buildHeaders();
	
	/**
	 * The default returns false, meaning no NTLM credentials were put on the client.
	 */
	public boolean initNtlm(AbstractHttpClient client) { return false; }
	
	public Bundle addAuxiliaryInfo(Bundle reqParams) { return reqParams; }
	
	public void setListener(IRequestFinishedListener listener) {
		mListener = listener;
	}
	
	public IRequestFinishedListener getListener() {
		return mListener;
	}
	
	/**
	 * Joins the URI's path and the suffix with a slash: base path "/app" with suffix
	 * "mobile/Login.jsp" gives "/app/mobile/Login.jsp", and a URI with no path yields just the
	 * suffix.
	 */
	protected String extractPath(URI uri, String urlSuffix) {
		String path = uri.getPath();
		if (path == null || path.length() == 0) { 
			path = urlSuffix; 
		}
		else {
			path = path + "/" + urlSuffix;
		}
		
		return path;
	}
	
	
}
