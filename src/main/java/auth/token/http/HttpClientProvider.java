/*
 * Builds OkHttp clients from ClientOptions, with the main choice being the response cache, and
 * exposes one shared provider whose public client field can hold a client for reuse.
 */
package auth.token.http;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class HttpClientProvider {
	private static final HttpClientProvider INSTANCE = new HttpClientProvider();
	public OkHttpClient client;

	public static HttpClientProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * Starts from a new builder or from a copy of the given client's settings; with useCache off
	 * the cache is set to null, so a copied client loses any cache it had.
	 */
	public OkHttpClient configure(OkHttpClient client, ClientOptions options) {
		OkHttpClient.Builder builder = client == null ? new OkHttpClient.Builder() : client.newBuilder();
		Cache cache = null;
		if (options.useCache) {
			// Reuses the given client's cache instead of opening a second one on the same folder;
			// otherwise uses cacheDir, or a token-client-cache folder under the system temp
			// directory, capped at 10 × 1024 × 1024 = 10,485,760 bytes.
			cache = client != null && client.cache() != null ? client.cache()
					: new Cache(options.cacheDir != null ? options.cacheDir : new File(System.getProperty("java.io.tmpdir"), "token-client-cache"), 10L * 1024 * 1024);
		}
		return builder.cache(cache).build();
	}
}
