/*
 * Contract for adding authorization to an OkHttp request builder before it is built.
 */
package auth.token.client;

import okhttp3.Request;

public interface RequestAuthenticator {
	void applyAuthorization(Request.Builder request);
}
