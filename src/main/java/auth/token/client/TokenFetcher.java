/*
 * Fetches tokens from a token service and puts a bearer token on outgoing requests. fetchToken
 * adds optional header pairs to the request template, runs the call on a worker thread it joins,
 * and returns the parsed response or rethrows any captured failure. applyAuthorization reuses
 * cachedToken while it is unexpired and error-free, starts a TokenRefreshTask once it expires, and
 * otherwise builds one through the subclass's createToken.
 */
package auth.token.client;

import java.util.List;
import java.util.Map;

import util.text.StringUtils;

import auth.token.error.client.HttpStatusException;
import auth.token.http.ClientOptions;
import auth.token.http.HttpClientProvider;
import auth.token.http.RequestTemplate;
import auth.token.parsing.ResponseParser;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import util.time.Clock;

public abstract class TokenFetcher<T extends Token, R extends TokenResponse> extends BaseAuthenticator implements RequestAuthenticator {
	public String tokenEndpoint;
	public String error;
	public boolean useCache;
	public Map<String,String> headers;

	public List<Object> extraParams = null;
	public String bearerToken = null;
	public T cachedToken = null;

	public R fetchToken(RequestTemplate connection, final Class<? extends  R> tokenClass) throws Throwable {
		if (StringUtils.isNotEmpty(bearerToken)) {
			connection.addPairs(connection.headers, new Object[] {"Authorization", bearerToken});
		}

		if (extraParams != null && !extraParams.isEmpty()) {
			connection.addPairs(connection.headers, this.extraParams.toArray());
		}

		// Single slot that carries either the parsed response or the Throwable out of the worker
		// thread; it is read only after join returns.
		final Object[] holder = new Object[1];
		ClientOptions.Builder optionsBuilder = new ClientOptions.Builder();
		optionsBuilder.useCache = this.useCache;
		optionsBuilder.cacheDir = null;
		optionsBuilder.cachePolicy = null;
		ClientOptions options = optionsBuilder.build();
		HttpClientProvider provider = HttpClientProvider.getInstance();
		// The configured client is written back to the shared provider, so later callers get the
		// client built with these options.
		final OkHttpClient client = provider.client = provider.configure(provider.client, options);
		final Request request = connection.build();

		// Execute the call on a separate thread and wait for its result
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Call call = client.newCall(request);
				try {
					Response response = call.execute();
					// Statuses of 400 and above become exceptions, so they take the same capture
					// path as I/O or parsing failures.
					if (response.code() >= 400) {
						throw new HttpStatusException(response.code(), response);
					}
					holder[0] = ResponseParser.parse(response, tokenClass);
				} catch (Throwable e1) {
					holder[0] = e1;
				}
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (Throwable e) {
			holder[0] = e;
		}

		if (holder[0] instanceof Throwable) {
			throw (Throwable) holder[0];
		}

		return (R) holder[0];
	}

	public void applyAuthorization(Request.Builder request) {
		T current = cachedToken;
		boolean refresh = true;
		// This unlocked check is a fast path and assumes every T is an ExpiringToken.
		if (current != null && ((ExpiringToken) current).error == null) {
			ExpiringToken expiringToken = (ExpiringToken) cachedToken;
			synchronized (expiringToken) {
				// Checked again under the lock because another thread may have set an error since
				// the unlocked check.
				if (expiringToken.error == null) {
					// A null expiresAt never expires; an expired token is still used for this
					// request while the refresh runs.
					if (expiringToken.expiresAt != null && Clock.now() > expiringToken.expiresAt) {
						// push the expiry ahead so concurrent requests don't start further refreshes
						expiringToken.expiresAt = Clock.now() + 60L;
					} else {
						refresh = false;
					}
				}
			}

			if (refresh) {
				// Fetch a new token asynchronously
				new Thread(new TokenRefreshTask(this)).start();
			}
		} else {
			Token token;
			synchronized (this) {
				// Checking again under the lock on this means that when another thread has already
				// stored a usable token, createToken is not called a second time.
				token = cachedToken != null && ((ExpiringToken) cachedToken).error == null ? cachedToken : createToken();
			}
			cachedToken = (T) token;
		}

		T result = cachedToken;
		if (result == null) throw new RuntimeException("Error while fetching access token from token service:  illegal state: token object not available");

		Throwable tokenError = result.error;
		if (tokenError != null) {
			// Throw possibly cached error
			if (tokenError instanceof RuntimeException) {
				throw (RuntimeException) tokenError;
			} else {
				throw new RuntimeException("Error while fetching access token from token service: ", cachedToken.error);
			}
		}

		// Set token in request using bearer token authorization
		ExpiringToken token = (ExpiringToken) result;
		String s;
		// A null or empty access token leaves the Authorization header unset.
		if (StringUtils.isNotEmpty(token.accessToken)) {
			s = "Bearer " + token.accessToken;
		} else {
			s = null;
		}

		if (s != null) {
			request.header("Authorization", s);
		}
	}

	public abstract T createToken();

}
