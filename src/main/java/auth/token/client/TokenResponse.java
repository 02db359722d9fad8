/*
 * Empty base type for parsed token responses; subclasses add the JSON fields.
 */
package auth.token.client;

public class TokenResponse {
}
