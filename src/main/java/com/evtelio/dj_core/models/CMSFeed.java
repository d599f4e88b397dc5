/*
 * Holds one feed item and converts it into the app's StandardTrack.
 */
package com.evtelio.dj_core.models;

/**
 * One item of the DJ's RSS feeds: the guid is the track's id, the link its audio url.
 */
public class CMSFeed {
	private String guid;
	private String title;
	private String link;
	private String imageUrl;
	private String description;

	public CMSFeed(String guid, String title, String link, String imageUrl, String description) {
		this.guid = guid;
		this.title = title;
		this.link = link;
		this.imageUrl = imageUrl;
		this.description = description;
	}

	public StandardTrack toStandardTrack() {
		// The argument order differs from this constructor's: description comes before link here.
		return new StandardTrack(guid, title, description, link, imageUrl);
	}
}
