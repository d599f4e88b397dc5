/*
 * Parses a whole feed string with SAX in one call; RssHandler builds the result, and any parser
 * error propagates to the caller.
 */
package com.evtelio.dj_core.parser;

import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an RSS feed string with RssHandler. The parser is not namespace-aware, so the handler
 * sees prefixed qNames such as itunes:image.
 */
public class RssReader {

	/**
	 * A new parser and handler on each call, so calls share no parsing state.
	 */
	public static RssFeed read(String feed) throws Exception {
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		RssHandler handler = new RssHandler();
		parser.parse(new InputSource(new StringReader(feed)), handler);
		return handler.getResult();
	}
}
