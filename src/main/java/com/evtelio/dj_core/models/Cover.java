package com.evtelio.dj_core.models;

/**
 * An event's cover photo.
 */
public class Cover {

	/**
	 * Filled by Gson from the JSON key of the same name.
	 */
	private String source;

	public String getSource() {
		return source;
	}
}
