/*
 * Value type for one track of five strings, Parcelable so track arrays can travel in a Bundle and
 * be rebuilt with toStandardTracks. toContentValues turns a track plus a local file path into a
 * TracksTable row. Equality looks only at the track id.
 */
package com.evtelio.dj_core.models;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.evtelio.dj_core.databases.TracksTable;

public class StandardTrack implements Parcelable {
	
	public enum MediaTypes {
		CMS_FEED,
		REMIX_FEED,
		VIDEO_FEED
	}
	
	private String trackId;
	private String name;
	private String description;
	private String trackUrl;
	private String imageUrl;
	
	public StandardTrack(String trackId, String name, String description,
			String trackUrl, String imageUrl) {
		this.trackId = trackId;
		this.name = name;
		this.description = description;
		this.trackUrl = trackUrl;
		this.imageUrl = imageUrl;
	}
	
	/**
	 * Reads fields in the same order writeToParcel writes them; changing one order without the
	 * other shifts every field.
	 */
	public StandardTrack(Parcel in) {
		trackId = in.readString();
		name = in.readString();
		description = in.readString();
		trackUrl = in.readString();
		imageUrl = in.readString();
	}

	public static final Parcelable.Creator<StandardTrack> CREATOR = new Parcelable.Creator<StandardTrack>() {

		@Override
		public StandardTrack createFromParcel(Parcel source) {
			return new StandardTrack(source);
		}

		@Override
		public StandardTrack[] newArray(int size) {
			return new StandardTrack[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(trackId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(trackUrl);
		dest.writeString(imageUrl);
	}
	
	/**
	 * Logs the id at debug level on each call.
	 */
	public String getId() {
		Log.d("TrackId", "TrackId: " + trackId);
		return trackId;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getTrackUrl() {
		return trackUrl;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	

	/**
	 * Null image URL and description are stored as empty strings; id, name, track URL and filePath
	 * go in as given, nulls included.
	 */
	public ContentValues toContentValues(String filePath) {
		String img = imageUrl == null ? "" : imageUrl;
        String descr = description == null ? "" : description;

		Log.d("DownloadStuff", "Generating content values!\n " +
				"ID: "+trackId+" \n " +
				"Name: "+name+"\n "+
				"File Path: "+filePath+"\n " +
				"Track URL: "+trackUrl+"\n " +
				"Image Url: "+img);

        ContentValues values = new ContentValues();
        values.put(TracksTable.Columns.TRACK_ID, trackId);
        values.put(TracksTable.Columns.TRACK_NAME, name);
        values.put(TracksTable.Columns.DESCRIPTION, descr);
        values.put(TracksTable.Columns.FILE_PATH, filePath);
        values.put(TracksTable.Columns.TRACK_URL, trackUrl);
        values.put(TracksTable.Columns.IMAGE_URL, img);
        return values;
    }
	
	/**
	 * Casts each element in place; an element of another type throws ClassCastException, and an
	 * empty array gives an empty array.
	 */
	public static StandardTrack[] toStandardTracks(Parcelable[] parcel) {
		StandardTrack[] tracks = new StandardTrack[parcel.length];
		for(int i = 0; i < parcel.length; i ++)
			tracks[i] = (StandardTrack) parcel[i];
		return tracks;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof StandardTrack) {
			StandardTrack track = (StandardTrack) o;
			// Equal when both ids are null or the id strings match; name, URLs and description are
			// ignored.
			return trackId == track.trackId || (trackId != null && trackId.equals(track.trackId));
		} else {
			// For any other type this is Object's identity check, which is false here.
			return super.equals(o);
		}	
	}
}
