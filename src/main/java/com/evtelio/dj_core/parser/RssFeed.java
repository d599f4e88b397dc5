/*
 * RssHandler fills this while parsing: the channel fields through their setters, and each finished
 * item appended. Item order follows the document.
 */
package com.evtelio.dj_core.parser;

import java.util.ArrayList;

/**
 * A parsed RSS channel and its items, in document order.
 */
public class RssFeed {
	private String title;
	private String description;
	private String language;
	/**
	 * Never null; stays empty for a feed without items, and getRssItems returns this list itself
	 * rather than a copy.
	 */
	private ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void addRssItem(RssItem rssItem) {
		rssItems.add(rssItem);
	}

	public ArrayList<RssItem> getRssItems() {
		return rssItems;
	}
}
