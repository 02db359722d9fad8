/*
 * Reads a response body as JSON into the given type with Gson, and try-with-resources closes the
 * response even when parsing fails.
 */
package auth.token.parsing;

import java.io.IOException;

import com.google.gson.Gson;

import okhttp3.Response;

public class ResponseParser {
	public static <R> R parse(Response response, Class<R> type) throws IOException {
		try (response) {
			return new Gson().fromJson(response.body().charStream(), type);
		}
	}
}
