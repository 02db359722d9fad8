/*
 * Tests a client-credentials fetcher against a local mock OAuth2 server: the request headers and
 * response parsing, how applyAuthorization caches a token and throws its error, background refresh
 * of an expired token, and the shared client's cache. One server runs for the whole class, so all
 * tests share its queue of recorded requests.
 */
package auth.token.client;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import auth.token.error.client.HttpStatusException;
import auth.token.http.HttpClientProvider;
import example.ClientCredentialsExample;
import no.nav.security.mock.oauth2.MockOAuth2Server;
import okhttp3.Request;
import okhttp3.mockwebserver.RecordedRequest;
import util.time.Clock;

public class TokenFetcherTest {
	static MockOAuth2Server server = new MockOAuth2Server();

	@BeforeClass
	public static void start() {
		// Port 0 lets the system choose a free port on the loopback address.
		server.start(InetAddress.getLoopbackAddress(), 0);
	}

	@AfterClass
	public static void stop() {
		server.shutdown();
	}

	static ClientCredentialsExample fetcher() {
		ClientCredentialsExample fetcher = new ClientCredentialsExample();
		// Points each new fetcher at the server's token URL for the default issuer.
		fetcher.tokenEndpoint = server.tokenEndpointUrl("default").toString();
		return fetcher;
	}

	static String authorize(ClientCredentialsExample fetcher) {
		Request.Builder request = new Request.Builder().url("http://localhost/");
		fetcher.applyAuthorization(request);
		// Returns the Authorization header the fetcher set on a throwaway request, or null if it
		// set none.
		return request.build().header("Authorization");
	}

	@Test
	public void fetchTokenSendsHeadersAndParsesResponse() {
		ClientCredentialsExample fetcher = fetcher();
		fetcher.bearerToken = "Bearer given";
		fetcher.extraParams = List.of("X-Extra", 1);
		ExpiringToken token = fetcher.createToken();
		RecordedRequest request;
		// Earlier tests may have left requests in the shared queue, so keep taking until the
		// request carrying X-Extra appears.
		do request = server.takeRequest(); while (request.getHeader("X-Extra") == null);
		assertEquals("1", request.getHeader("X-Extra"));
		assertEquals("Bearer given", request.getHeader("Authorization"));
		assertTrue(token.accessToken.startsWith("eyJ"));
		// The expiry is current seconds plus the server's lifetime, so it must lie in the future.
		assertTrue(token.expiresAt > Clock.now());
	}

	@Test
	public void applyAuthorizationCachesTokenAndThrowsItsError() {
		ClientCredentialsExample fetcher = fetcher();
		fetcher.tokenEndpoint = "bad";
		// A malformed endpoint fails as an IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> authorize(fetcher));
		fetcher.tokenEndpoint = server.url("default/none").toString();
		// A path without a token endpoint answers 405, which reaches the caller as a
		// RuntimeException whose cause is the HttpStatusException.
		assertEquals(405, ((HttpStatusException) assertThrows(RuntimeException.class, () -> authorize(fetcher)).getCause()).code);
		// Reuses a fresh fetcher's URL to point back at the working endpoint; this call succeeds,
		// so the failed results were not kept.
		fetcher.tokenEndpoint = fetcher().tokenEndpoint;
		String header = authorize(fetcher);
		ExpiringToken token = fetcher.cachedToken;
		assertEquals("Bearer " + token.accessToken, header);
		// Repeated calls give the same header, and the next line checks they reuse the same token
		// object.
		assertEquals(header, authorize(fetcher));
		assertSame(token, fetcher.cachedToken);
		token.accessToken = "";
		// An empty access token leaves the Authorization header unset.
		assertNull(authorize(fetcher));
	}

	@Test
	public void expiredTokenIsRefreshedInBackground() throws Exception {
		ClientCredentialsExample fetcher = fetcher();
		String header = authorize(fetcher);
		ExpiringToken token = fetcher.cachedToken;
		// Marks the cached token as expired.
		token.expiresAt = 0L;
		// The expired token is still served at once, and its expiry is pushed about 60 seconds
		// ahead while a new token is fetched.
		assertEquals(header, authorize(fetcher));
		// The delta of 1 allows for the seconds clock moving on between the two reads.
		assertEquals(Clock.now() + 60, token.expiresAt, 1);
		// Polls for up to 5 seconds until the background task swaps in a new token object.
		for (long end = System.currentTimeMillis() + 5000; fetcher.cachedToken == token && System.currentTimeMillis() < end;) Thread.sleep(10);
		assertNotEquals(header, authorize(fetcher));
	}

	@Test
	public void useCacheConfiguresSharedClient() {
		ClientCredentialsExample fetcher = fetcher();
		// Turning useCache on gives the shared client a cache, and turning it off builds it with
		// none, as configure sets a null cache.
		fetcher.useCache = true;
		fetcher.createToken();
		assertNotNull(HttpClientProvider.getInstance().client.cache());
		fetcher.useCache = false;
		fetcher.createToken();
		assertNull(HttpClientProvider.getInstance().client.cache());
	}
}
