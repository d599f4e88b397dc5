/*
 * Gson maps the response's data array onto the field below.
 */
package com.evtelio.dj_core.models;

/**
 * Graph API albums response; Gson fills data.
 */
public class Albums {

	/**
	 * Null when the response has no data key.
	 */
	private Album[] data;

	public Album[] getAlbums() {
		return data;
	}
}
