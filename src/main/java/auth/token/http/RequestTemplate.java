/*
 * Describes one HTTP request (URL, optional body and ordered headers) and turns it into an OkHttp
 * Request.
 */
package auth.token.http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestTemplate {
	public String url;
	public RequestBody body;
	/**
	 * LinkedHashMap keeps the headers in insertion order when build() applies them.
	 */
	public Map<String,String> headers = new LinkedHashMap<>();

	public RequestTemplate(String url, RequestBody body) {
		this.url = url;
		this.body = body;
	}

	/**
	 * Reads the array as alternating keys and values, turning both into strings with
	 * String.valueOf; an odd trailing key is skipped, so {"X-Extra", 1, "lone"} adds only
	 * X-Extra=1.
	 */
	public void addPairs(Map<String,String> target, Object[] pairs) {
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			target.put(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
		}
	}

	public Request build() {
		// With no body the request is a GET, and with any body it is a POST.
		Request.Builder builder = new Request.Builder().url(url).method(body == null ? "GET" : "POST", body);
		for (Map.Entry<String,String> header : headers.entrySet()) {
			// header() replaces any earlier value with the same name, so each key is sent once.
			builder.header(header.getKey(), header.getValue());
		}
		return builder.build();
	}
}
