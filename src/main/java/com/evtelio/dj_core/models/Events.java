/*
 * Gson maps the response's data array onto the field below.
 */
package com.evtelio.dj_core.models;

/**
 * Graph API events response; Gson fills data.
 */
public class Events {

	private Event[] data;

	public Event[] getEvents() {
		return data;
	}
}
