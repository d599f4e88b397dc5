/*
 * Holds one RSS item whose fields RssHandler sets while it parses; the getters expose title,
 * description, link, image url and guid.
 */
package com.evtelio.dj_core.parser;

/**
 * One RSS item. The link is the enclosure's url and the image url the itunes:image href.
 */
public class RssItem {
	/**
	 * Points back to the channel that holds the item.
	 */
	private RssFeed feed;
	private String title;
	private String description;
	private String link;
	private String imageUrl;
	/**
	 * Stored as the raw text from the feed, not parsed into a date.
	 */
	private String pubDate;
	/**
	 * Read back through getGuid, which is the item's identity.
	 */
	private String guid;

	public void setFeed(RssFeed feed) {
		this.feed = feed;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
