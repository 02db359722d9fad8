/*
 * Checked exception that keeps the HTTP status code and the response it came from, with a message
 * such as "HTTP status 405".
 */
package auth.token.error.client;

import okhttp3.Response;

public class HttpStatusException extends Exception {
	public int code;
	public Response response;

	public HttpStatusException(int code, Response response) {
		super("HTTP status " + code);
		this.code = code;
		this.response = response;
	}
}
