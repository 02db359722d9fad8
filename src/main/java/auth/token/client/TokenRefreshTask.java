/*
 * Runnable that creates a new token through the fetcher and stores it in the fetcher's cachedToken
 * field.
 */
package auth.token.client;

public class TokenRefreshTask implements Runnable {
	public TokenFetcher fetcher;

	public TokenRefreshTask(TokenFetcher fetcher) {
		this.fetcher = fetcher;
	}

	public void run() {
		fetcher.cachedToken = fetcher.createToken();
	}
}
