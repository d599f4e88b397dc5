/*
 * Volley GET request whose body Gson turns into an instance of the given class.
 * parseNetworkResponse runs on a Volley worker thread and decodes the body with the charset from
 * the response headers; deliverResponse then hands the result to the listener. Any failure goes to
 * the error listener through the Request base class.
 */
package com.evtelio.dj_core.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * GET request that parses a JSON response into T with Gson.
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * One Gson per request.
	 */
	private final Gson gson = new Gson();
	private final Class<T> type;
	private final Response.Listener<T> listener;

	public GsonRequest(String url, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.type = type;
		this.listener = listener;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, with Volley's default when the
			// header names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The cache headers let Volley's cache keep and reuse the response.
			return Response.success(gson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			// Turning the exception into a ParseError sends it to the error listener instead of
			// the listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
