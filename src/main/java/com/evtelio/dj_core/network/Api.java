/*
 * Static front for one Volley RequestQueue; init must run once with the Application before any
 * other method, since it builds both the queue and the Endpoints from string resources. Each get
 * method builds a request for one endpoint and passes it to executeNewRequest, which tags it with
 * its listener. Feed methods use RSSFeedRequest to produce StandardTrack arrays, Graph methods use
 * GsonRequest to fill model classes, and cancelAllRequests drops every request a given listener
 * started.
 */
package com.evtelio.dj_core.network;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evtelio.dj_core.R;
import com.evtelio.dj_core.listeners.VolleyListener;
import com.evtelio.dj_core.models.Albums;
import com.evtelio.dj_core.models.Events;
import com.evtelio.dj_core.models.Photos;
import com.evtelio.dj_core.models.StandardTrack;

public final class Api {
	
	/**
	 * Null until init runs.
	 */
	public static Endpoints endpoints;
	
	private Api() {}
	
	private static RequestQueue queue;

	/**
	 * queue and endpoints are set together, so the null check on queue stops a second init.
	 */
	public static void init(Application app) {
		if(queue != null)
			throw new UnsupportedOperationException("Cannot init this class more than once!");
		queue = Volley.newRequestQueue(app);

		endpoints = new Endpoints(app.getString(R.string.fb_graph_url),
				app.getString(R.string.fb_path),
				app.getString(R.string.facebook_app_id),
				app.getString(R.string.facebook_app_secret),
				app.getString(R.string.feed_url),
				app.getString(R.string.remixes_url),
				app.getString(R.string.video_feed_url),
				app.getString(R.string.webview1_url),
				app.getString(R.string.webview2_url),
				app.getString(R.string.webview3_url),
				app.getString(R.string.webview4_url),
				app.getString(R.string.webview5_url),
				app.getString(R.string.webview6_url));
	}
	
	/** RSS FEEDS */

	public static void getCMSFeed(VolleyListener<StandardTrack[]> listener, boolean useCache) {
		// useCache becomes the request's setShouldCache flag.
		RSSFeedRequest request = new RSSFeedRequest(endpoints.CMS_FEED, listener, useCache);
		executeNewRequest(request, listener);
	}

	public static void getRemixFeed(VolleyListener<StandardTrack[]> listener, boolean useCache) {
		RSSFeedRequest request = new RSSFeedRequest(endpoints.REMIX_FEED, listener, useCache);
		executeNewRequest(request, listener);
	}
	
	public static void getVideoFeed(VolleyListener<StandardTrack[]> listener, boolean useCache) {
		RSSFeedRequest request = new RSSFeedRequest(endpoints.VIDEO_FEED,
				listener, useCache);
		executeNewRequest(request, listener);
	}
	
	/** GRAPH API */

	public static void getEvents(VolleyListener<Events> listener) {
		// The listener serves as both success and error callback.
		Request<Events> request = new GsonRequest<Events>(
				endpoints.FB_EVENTS, Events.class, listener, listener);
		executeNewRequest(request, listener);
	}
	
	public static void getAlbums(VolleyListener<Albums> listener) {
		Request<Albums> request = new GsonRequest<Albums>(
				endpoints.FB_ALBUMS, Albums.class, listener, listener);
		executeNewRequest(request, listener);
	}
	
	public static void getAlbumPhotos(VolleyListener<Photos> listener, String albumId) {
		// The one %s in the template takes the album id, so "123" gives graphUrl followed by
		// "123/photos?fields=images...".
		String url = String.format(endpoints.FB_ALBUM_PHOTOS, albumId);
		Request<Photos> request = new GsonRequest<Photos>(
				url, Photos.class, listener, listener);
		executeNewRequest(request, listener);
	}
	
	/** OTHER */
	
	public static void cancelAllRequests(VolleyListener<?> listener) {
		// Cancels every pending request whose tag is this listener.
		queue.cancelAll(listener);
	}

	private static void executeNewRequest(Request<?> request, VolleyListener<?> listener) {
		// The tag is what lets cancelAllRequests find this request.
		request.setTag(listener);
		queue.add(request);
	}
}
