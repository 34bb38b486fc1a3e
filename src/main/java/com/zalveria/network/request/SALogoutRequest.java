/*
 * Builds the POST request to the server's logout page. Its URI is the base URL's scheme, host,
 * port and path plus the logout suffix, with no query. It keeps the inherited initNtlm, so no NTLM
 * credentials are set for it.
 */
package com.zalveria.network.request;

import android.os.Bundle;

import com.zalveria.network.SAStatusCodes;

import java.net.URI;

import org.apache.http.client.utils.URIUtils;

public class SALogoutRequest extends SAHttpRequestBase {
	private static final String TAG = "SALogoutRequest";
	private static final String URL_SUFFIX_LOGOUT = "mobile/Logout.jsp";
	
	public SALogoutRequest() {
		super(SAHttpRequestBase.METHOD_POST, SAHttpRequestBase.REQ_TYPE_LOGOUT);
	}
	
	@Override
	public void buildUri(Bundle reqParams) throws Exception {
		// Uses the same parameter checks as the other requests: a null or empty Bundle, or a
		// missing base URL, throws before the URI is set.
		if (reqParams == null || reqParams.size() == 0) {  throw new NullPointerException("Logout must have params"); }
		String baseUrl = reqParams.getString(SAStatusCodes.DATA_KEY_URL);
		if (baseUrl == null || baseUrl.length() == 0) { throw new IllegalArgumentException("Server base url is null or empty"); }
		URI baseServerUri = URI.create(baseUrl);
		String path = extractPath(baseServerUri, URL_SUFFIX_LOGOUT);
		
		URI uri = URIUtils.createURI(baseServerUri.getScheme(), baseServerUri.getHost(), baseServerUri.getPort(), path, null, null);
		
		setURI(uri);
	}

	@Override
	public void buildHeaders() {
		addHeader("Content-Language", "en-US"); 
	}
	
	
}
