/*
 * A fetched token: the access string plus the epoch second it expires.
 */
package auth.token.client;

public class ExpiringToken extends Token {
	public String accessToken;
	public Long expiresAt;
}
