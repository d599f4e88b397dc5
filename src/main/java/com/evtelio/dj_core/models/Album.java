/*
 * Holds one album as Gson fills it: the id to request its photos, the name for the tile and the
 * photos for the cover.
 */
package com.evtelio.dj_core.models;

/**
 * One Graph API album, with its first photo as the cover.
 */
public class Album {

	private String id;
	private String name;
	/**
	 * Null when the album has no photos; AlbumsAdapter checks for that.
	 */
	private Photos photos;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Photos getPhotos() {
		return photos;
	}
}
