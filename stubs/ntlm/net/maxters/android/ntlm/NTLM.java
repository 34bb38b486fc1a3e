package net.maxters.android.ntlm;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.impl.auth.NTLMSchemeFactory;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Stand-in for the NTLM library that no registry serves: hands on to HttpClient's own NTLM scheme,
 * so that a server's NTLM challenge is answered with the given credentials.
 */
public class NTLM {

	public static void setNTLM(AbstractHttpClient client, String user, String password, String domain) {
		client.getAuthSchemes().register(AuthPolicy.NTLM, new NTLMSchemeFactory());
		client.getCredentialsProvider().setCredentials(AuthScope.ANY, new NTCredentials(user, password, null, domain));
	}
}
