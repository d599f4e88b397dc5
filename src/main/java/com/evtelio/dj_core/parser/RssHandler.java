package com.evtelio.dj_core.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The handler used to parse the RSS Feeds.
 */
public class RssHandler extends DefaultHandler {
	/**
	 * Created in startDocument, so getResult returns null until a parse has started.
	 */
	private RssFeed rssFeed;
	private RssItem rssItem;

	private StringBuilder stringBuilder;

	@Override
	public void startDocument () {
		rssFeed = new RssFeed();
	}

	public RssFeed getResult() {
		return rssFeed;
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clear the string buffer.
		stringBuilder = new StringBuilder();

		// Begin reading a item. Create a new RssItem and set the feed.
		if(qName.equals("item") && rssFeed != null) {
			// The item joins the feed as soon as it opens, so items keep document order and later
			// fields fill this same object.
			rssItem = new RssItem();
			rssItem.setFeed(rssFeed);
			rssFeed.addRssItem(rssItem);
        // The enclosure holds the link of the item; the itunes:image holds the image url.
		} else if (qName.equals("enclosure") && rssItem != null) {
			// SAX returns null for a missing attribute, so the link or image url can be set to
			// null.
			rssItem.setLink(attributes.getValue("url"));
		} else if (qName.equals("itunes:image") && rssItem != null) {
			rssItem.setImageUrl(attributes.getValue("href"));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one element's text over several calls, so text is gathered until
		// endElement.
		stringBuilder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Get the string from the string builder and derive the field; if available
		final String qValue = stringBuilder.toString();

		// If the feed is not null but the item is, the parse is still in the feed.
		if(rssFeed != null && rssItem == null) {
			// Feed fields are taken only before the first item opens; rssItem is never cleared
			// afterwards.
			switch(qName) {
				case "title":
					rssFeed.setTitle(qValue);
					break;
				case "description":
					rssFeed.setDescription(qValue);
					break;
				case "language":
					rssFeed.setLanguage(qValue);
					break;
			}
        // If the rssItem is not null check through the fields and set the data.
		} else if (rssItem != null){
			if(qName.equals("content:encoded")) {
				qName = "content";
			}

			switch(qName) {
				case "pubDate":
					rssItem.setPubDate(qValue);
					break;
				case "title":
					rssItem.setTitle(qValue);
					break;
				case "description":
					rssItem.setDescription(qValue);
					break;
				case "guid":
					rssItem.setGuid(qValue);
					break;
			}
		}
	}
}
