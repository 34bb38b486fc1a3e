/*
 * Builds the GET login request, whose query string carries the credentials, the push registration
 * state and client details. It keeps the credentials and the request parameters so later steps can
 * use them. buildUri must run before initNtlm or addAuxiliaryInfo has any effect, because until
 * then the domain and the saved parameters are null. The copy constructor carries this state over
 * to a new login request.
 */
package com.zalveria.network.request;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.zalveria.SAPreferences;
import com.zalveria.SAZalveriaApplication;
import com.zalveria.network.SAStatusCodes;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.maxters.android.ntlm.NTLM;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SALoginRequest extends SAHttpRequestBase {
	private static final String TAG = "SALoginRequest";
	
	private static final String URL_SUFFIX_LOGIN = "mobile/Login.jsp";
	
	private String mUserName = null;
	private String mPassword = null;
	private String mDomain = null;
	
	private Bundle mReqAuxiliaryInfo = null;
	
	public SALoginRequest () {
		super(SAHttpRequestBase.METHOD_GET, SAHttpRequestBase.REQ_TYPE_LOGIN);
	}
	
	/**
	 * The source's parameter Bundle is shared by reference, so changes to it show in both
	 * requests.
	 */
	public SALoginRequest (SALoginRequest req) {
		super(SAHttpRequestBase.METHOD_GET, SAHttpRequestBase.REQ_TYPE_LOGIN);
		this.mUserName = req.mUserName;
		this.mPassword = req.mPassword; 
		this.mDomain = req.mDomain;
		this.mReqAuxiliaryInfo = req.mReqAuxiliaryInfo;
	}

	
	public void buildUri(Bundle reqParams) throws Exception {
		if (reqParams == null || reqParams.size() == 0) {  throw new NullPointerException("Login must have params"); }
		String baseUrl = reqParams.getString(SAStatusCodes.DATA_KEY_URL);
		if (baseUrl == null || baseUrl.length() == 0) { throw new IllegalArgumentException("Server base url is null or empty"); }
		URI baseServerUri = URI.create(baseUrl);
		String username = reqParams.getString(SAStatusCodes.DATA_KEY_USERNAME);
		String password = reqParams.getString(SAStatusCodes.DATA_KEY_PASSWORD);
		String version = SAZalveriaApplication.getAppVersion();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(SAStatusCodes.HEADER_KEY_USERNAME, username));
		params.add(new BasicNameValuePair(SAStatusCodes.HEADER_KEY_PASSWORD, password));
		String regId = SAPreferences.getInstance(SAZalveriaApplication.getAppContext()).getRegistrationId();
		// A non-empty push registration id switches push on and sends the id; otherwise only the
		// "off" flag is sent.
		if (regId != null && regId.length() != 0) {
			params.add(new BasicNameValuePair(SAStatusCodes.HEADER_KEY_ENABLE_PUSH, "on"));
			params.add(new BasicNameValuePair(SAStatusCodes.HEADER_KEY_DEVICE_ID, regId));
		}
		else {
			params.add(new BasicNameValuePair(SAStatusCodes.HEADER_KEY_ENABLE_PUSH, "off"));
		}
		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("device", "android"));
		params.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("nomenu", "true"));
		
		String path = extractPath(baseServerUri, URL_SUFFIX_LOGIN);
		
		// The parameters become a form-encoded UTF-8 query; for example, a user name "a b" is sent
		// as "a+b".
		URI uri = URIUtils.createURI(baseServerUri.getScheme(), baseServerUri.getHost(), baseServerUri.getPort(), path, 
				URLEncodedUtils.format(params, "UTF-8"), null);
		
		setURI(uri);
		
		// The query carries the password, so only the path is logged
		Log.d(TAG, "Set URI: " + uri.getPath());
		
		mUserName = username;
		mPassword = password;
		
		// An absent domain becomes an empty string, so after buildUri, initNtlm still sets NTLM
		// when no domain was given.
		if (reqParams.containsKey(SAStatusCodes.DATA_KEY_DOMAIN)) {
			mDomain = reqParams.getString(SAStatusCodes.DATA_KEY_DOMAIN);
		}
		else {
			mDomain = "";
		}
		
		mReqAuxiliaryInfo = reqParams;
	}
	
	public void buildHeaders() {
		addHeader("Content-Language", "en-US"); 
		addHeader("Content-Type", "application/x-www-form-urlencoded");
	}
	
	/**
	 * Returns false only while the domain is null, as on a request whose buildUri has not run.
	 */
	public boolean initNtlm(AbstractHttpClient httpClient) {
		boolean retVal = false;
		if (mDomain != null) {
			NTLM.setNTLM(httpClient, mUserName, mPassword, mDomain);
			retVal = true;
		}
		
		return retVal;
	}
	
	/**
	 * Copies every request parameter, including the base URL and the credentials, into the
	 * response Bundle. A key present in both ends up with the request's value, and a null response
	 * is returned as null.
	 */
	public Bundle addAuxiliaryInfo(Bundle responseData) {
		if (responseData != null && mReqAuxiliaryInfo != null) {
			responseData.putAll(mReqAuxiliaryInfo);
		}
		
		return responseData;
	}

	
}
