package com.evtelio.dj_core.models;

import com.google.gson.annotations.SerializedName;

/**
 * One size of a Graph API photo.
 */
public class Image {

	/**
	 * The annotation ties the field to the JSON key source, so renaming the field does not change
	 * the key Gson reads.
	 */
	@SerializedName("source")
	private String sourceUrl;

	public String getSourceUrl() {
		return sourceUrl;
	}
}
