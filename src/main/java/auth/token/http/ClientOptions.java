/*
 * Holds the cache settings used when building the HTTP client.
 */
package auth.token.http;

import java.io.File;

import okhttp3.CacheControl;

public class ClientOptions {
	public boolean useCache;
	public File cacheDir;
	public CacheControl cachePolicy;

	public static class Builder extends ClientOptions {
		/**
		 * Returns this same instance, not a copy, so later field changes still show.
		 */
		public ClientOptions build() {
			return this;
		}
	}
}
