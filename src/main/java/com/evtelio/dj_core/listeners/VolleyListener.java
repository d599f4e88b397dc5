package com.evtelio.dj_core.listeners;

import com.android.volley.Response;

/**
 * One object for a request's response and its error; Api also tags the request with it.
 */
public interface VolleyListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
