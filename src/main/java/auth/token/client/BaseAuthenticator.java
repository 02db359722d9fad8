/*
 * An empty abstract base type with no fields or methods of its own.
 */
package auth.token.client;

public abstract class BaseAuthenticator {
}
