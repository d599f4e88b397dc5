/*
 * Holds one event as Gson fills it; the start time stays a raw string until getFormattedDate
 * reformats it.
 */
package com.evtelio.dj_core.models;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One Graph API event.
 */
public class Event {
	/**
	 * The Graph API's time format, for example 2026-12-31T22:00:00+0100.
	 */
	private static final String GRAPH_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	private String name;
	/**
	 * Gson reads the JSON key start_time into this field.
	 */
	@SerializedName("start_time")
	private String startTime;
	private Cover cover;

	public String getName() {
		return name;
	}

	public Cover getCover() {
		return cover;
	}

	/**
	 * The start time in the given SimpleDateFormat pattern.
	 */
	public String getFormattedDate(String pattern) throws ParseException {
		// New formatters on each call, so no SimpleDateFormat state is shared between calls.
		SimpleDateFormat graphFormat = new SimpleDateFormat(GRAPH_DATE_FORMAT, Locale.US);
		// The Z pattern reads a numeric offset such as +0100; the output uses the device's default
		// time zone, since neither formatter sets one.
		return new SimpleDateFormat(pattern, Locale.US).format(graphFormat.parse(startTime));
	}
}
