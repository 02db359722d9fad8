/*
 * Sample fetcher that uses the OAuth2 client-credentials grant. It posts a form to tokenEndpoint,
 * reads access_token and expires_in from the JSON reply, and builds an ExpiringToken from them.
 * Failures are stored on the token instead of being thrown, and main runs it twice against a mock
 * server to print the Authorization header.
 */
package example;

import java.net.InetAddress;

import auth.token.client.ExpiringToken;
import auth.token.client.TokenFetcher;
import auth.token.client.TokenResponse;
import auth.token.http.RequestTemplate;
import no.nav.security.mock.oauth2.MockOAuth2Server;
import okhttp3.FormBody;
import okhttp3.Request;
import util.time.Clock;

public class ClientCredentialsExample extends TokenFetcher<ExpiringToken, ClientCredentialsExample.Response> {
	/**
	 * The field names match the JSON keys, so Gson fills them without annotations.
	 */
	public static class Response extends TokenResponse {
		public String access_token;
		public long expires_in;
	}

	public ExpiringToken createToken() {
		ExpiringToken token = new ExpiringToken();
		try {
			Response response = fetchToken(new RequestTemplate(tokenEndpoint, new FormBody.Builder().add("grant_type", "client_credentials")
					.add("client_id", "example").add("client_secret", "secret").build()), Response.class);
			token.accessToken = response.access_token;
			// expires_in is a lifetime in seconds, so a current time of 1000 plus 3600 gives an
			// expiresAt of 4600.
			token.expiresAt = Clock.now() + response.expires_in;
		} catch (Throwable e) {
			token.error = e;
		}
		return token;
	}

	public static void main(String[] args) {
		MockOAuth2Server server = new MockOAuth2Server();
		server.start(InetAddress.getLoopbackAddress(), 0);
		ClientCredentialsExample fetcher = new ClientCredentialsExample();
		fetcher.tokenEndpoint = server.tokenEndpointUrl("default").toString();
		// The second round shows the cached token being reused.
		for (int i = 0; i < 2; i++) {
			Request.Builder request = new Request.Builder().url("http://localhost/api");
			fetcher.applyAuthorization(request);
			System.out.println(request.build().header("Authorization"));
		}
		server.shutdown();
	}
}
