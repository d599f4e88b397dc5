/*
 * Volley GET request that decodes the response body to text, parses it as RSS and turns each item,
 * through CMSFeed, into a StandardTrack. The listener gets the array through deliverResponse and
 * errors through the error listener given to the superclass.
 */
package com.evtelio.dj_core.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evtelio.dj_core.listeners.VolleyListener;
import com.evtelio.dj_core.models.CMSFeed;
import com.evtelio.dj_core.models.StandardTrack;
import com.evtelio.dj_core.parser.RssFeed;
import com.evtelio.dj_core.parser.RssItem;
import com.evtelio.dj_core.parser.RssReader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class RSSFeedRequest extends Request<StandardTrack[]> {
	
	private final VolleyListener<StandardTrack[]> listener;
	
	public RSSFeedRequest(String url, VolleyListener<StandardTrack[]> listener, boolean useCache) {
		super(Method.GET, url, listener);
		this.listener = listener;
		setShouldCache(useCache);
		// 10 second timeout, one retry, default backoff multiplier.
		setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	
	/**
	 * A null or empty item list gives null rather than an empty array; otherwise item i becomes
	 * track i.
	 */
	private StandardTrack[] parseFeed(ArrayList<RssItem> rssItems) {
		if(rssItems == null || rssItems.size() == 0)
			return null;
		StandardTrack[] parsedFeed = new StandardTrack[rssItems.size()];
		for(int i = 0; i < rssItems.size(); i ++) {
			RssItem rssItem = rssItems.get(i);
			CMSFeed parsedItem = new CMSFeed(rssItem.getGuid(), rssItem.getTitle(), rssItem.getLink(), rssItem.getImageUrl(), rssItem.getDescription());
			parsedFeed[i] = parsedItem.toStandardTrack();
		}
		return parsedFeed;
	}

	@Override
	protected Response<StandardTrack[]> parseNetworkResponse(NetworkResponse response) {
		String feedString;
		try {
			// Decodes with the charset from the response headers, falling back to the platform
			// default if that name is unsupported.
			feedString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			feedString = new String(response.data);
		}
		RssFeed feed;
		try {
			feed = RssReader.read(feedString);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure is delivered as a VolleyError wrapping the exception.
			return Response.error(new VolleyError(e));
		}
		StandardTrack[] parsed = parseFeed(feed.getRssItems());
		// The cache entry comes from the response headers and is only stored when caching is on.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(StandardTrack[] response) {
		listener.onResponse(response);
	}
}
