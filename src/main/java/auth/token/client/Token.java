/*
 * Base token type that can carry the error raised while creating it.
 */
package auth.token.client;

public class Token {
	public Throwable error;
}
