package com.evtelio.dj_core.models;

/**
 * One Graph API photo in its sizes.
 */
public class Photo {

	/**
	 * One entry per size, in the order the JSON lists them.
	 */
	private Image[] images;

	public Image[] getImages() {
		return images;
	}
}
