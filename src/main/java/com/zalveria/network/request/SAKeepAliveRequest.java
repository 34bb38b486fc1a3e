/*
 * Builds the POST request sent to the server's watchdog page. buildUri keeps the base URL's
 * scheme, host, port and path, appends the watchdog suffix and adds no query. initNtlm sets NTLM
 * credentials on the client from the stored preferences.
 */
package com.zalveria.network.request;

import android.os.Bundle;

import com.zalveria.SAPreferences;
import com.zalveria.SAZalveriaApplication;
import com.zalveria.network.SAStatusCodes;

import java.net.URI;

import net.maxters.android.ntlm.NTLM;

import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.AbstractHttpClient;

public class SAKeepAliveRequest extends SAHttpRequestBase {
	private static final String TAG = "SAKeepAliveRequest";
	private static final String URL_SUFFIX_KEEPALIVE = "mobile/WatchDog.jsp";
	
	public SAKeepAliveRequest() {
		super(SAHttpRequestBase.METHOD_POST, SAHttpRequestBase.REQ_TYPE_KEEP_ALIVE);
	}
	
	@Override
	public void buildUri(Bundle reqParams) throws Exception {
		// A null or empty Bundle fails with NullPointerException, and a missing or empty base URL
		// fails with IllegalArgumentException, before any URI is set.
		if (reqParams == null || reqParams.size() == 0) {  throw new NullPointerException("Keep Alive must have params"); }
		String baseUrl = reqParams.getString(SAStatusCodes.DATA_KEY_URL);
		if (baseUrl == null || baseUrl.length() == 0) { throw new IllegalArgumentException("Server base url is null or empty"); }
		URI baseServerUri = URI.create(baseUrl);
		String path = extractPath(baseServerUri, URL_SUFFIX_KEEPALIVE);
		
		// The base URL's query, fragment and user info are dropped, since only its scheme, host,
		// port and path are passed on.
		URI uri = URIUtils.createURI(baseServerUri.getScheme(), baseServerUri.getHost(), baseServerUri.getPort(), path, null, null);
		
		setURI(uri);
	}
	
	/* (non-Javadoc)
	 * @see com.zalveria.network.request.SAHttpRequestBase#buildHeaders()
	 */
	@Override
	public void buildHeaders() {
		addHeader("Content-Language", "en-US"); 
	}

	/* (non-Javadoc)
	 * @see com.zalveria.network.request.SAHttpRequestBase#initNtlm(org.apache.http.impl.client.AbstractHttpClient)
	 */
	@Override
	public boolean initNtlm(AbstractHttpClient httpClient) {
		// Credentials come from the saved preferences at call time, not from the request
		// parameters, and the method returns true whatever their values are.
		SAPreferences pref = SAPreferences.getInstance(SAZalveriaApplication.getAppContext());
		String userName = pref.getUserName();
		String password = pref.getPassword();
		String domain = pref.getDomain();
		NTLM.setNTLM(httpClient, userName, password, domain);
		return true;
	}
	
	
}
