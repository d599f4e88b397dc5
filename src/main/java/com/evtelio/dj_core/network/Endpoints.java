package com.evtelio.dj_core.network;

/**
 * URLs built once by Api.init. The Graph API URLs carry the access token in their query string.
 */
public final class Endpoints {
	
	final String CMS_FEED;
	final String REMIX_FEED;
	final String VIDEO_FEED;
	final String FB_EVENTS, FB_ALBUM_PHOTOS, FB_ALBUMS;
	public final String WEBVIEW1, WEBVIEW2, WEBVIEW3, WEBVIEW4, WEBVIEW5, WEBVIEW6;

	Endpoints(String graphUrl, String djPath, String fbAppId, String fbAppSecret,
			String cmsFeedUrl, String remixFeedUrl, String videoFeedUrl,
			String webview1, String webview2, String webview3, String webview4, String webview5, String webview6) {
		CMS_FEED = cmsFeedUrl;
		REMIX_FEED = remixFeedUrl;
		VIDEO_FEED = videoFeedUrl;
		WEBVIEW1 = webview1;
		WEBVIEW2 = webview2;
		WEBVIEW3 = webview3;
		WEBVIEW4 = webview4;
		WEBVIEW5 = webview5;
		WEBVIEW6 = webview6;

		// Each Graph URL below starts a query with "?" and ends with the token appended.
		// The app access token is the app id and the secret joined by "|".
		String token = "&access_token="+fbAppId+"|"+fbAppSecret;
		FB_EVENTS = graphUrl + djPath + "/events?fields=id,description,start_time,end_time,name,ticket_uri,place,cover&limit=100&since=now" + token;
		// %s is left for String.format in Api.getAlbumPhotos.
		FB_ALBUM_PHOTOS = graphUrl + "%s/photos?fields=images"+"&width=300&height=300&limit=100" + token;
		FB_ALBUMS = graphUrl + djPath + "/albums?fields=id,name,location,photos.limit(1).fields(images)&limit=100" + token;
	}
}
