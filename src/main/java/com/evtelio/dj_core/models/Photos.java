/*
 * Holds an array of Photo and derives the cover photo and one source URL per photo from it.
 */
package com.evtelio.dj_core.models;

public class Photos {

	private Photo[] data;

	public Photo[] getPhotos() {
		return data;
	}

	public Photo getCoverPhoto() {
		return data[0];
	}

	public String[] getImageUrls() {
		if(data == null || data.length == 0)
			return null;
		String[] urls = new String[data.length];
		for(int i = 0; i < data.length; i ++)
			urls[i] = data[i].getImages()[0].getSourceUrl();
		return urls;
	}
}
