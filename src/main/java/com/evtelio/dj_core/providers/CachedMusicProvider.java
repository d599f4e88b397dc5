/*
 * Exposes the app's local track table through a ContentProvider, mapping two URI shapes onto
 * TracksTable calls. onCreate builds the UriMatcher and opens one writable database, which every
 * later query, insert, update and delete uses. A URI ending in /tracks addresses the whole table.
 * A URI of the form /tracks/<segment> addresses one track, and its last path segment is handed to
 * TracksTable as the id. Inserts, updates and deletes notify content observers of the affected URI
 * after the table call returns.
 */
package com.evtelio.dj_core.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evtelio.dj_core.databases.DatabaseHelper;
import com.evtelio.dj_core.databases.TracksTable;

/**
 * The Content Provider that manages the local storage of the apps database.
 */
public class CachedMusicProvider extends ContentProvider {

	private SQLiteDatabase database;

	private UriMatcher uriMatcher;

	/**
	 * Helper to build the uri for the content provider.
	 *
	 * @param context	The context.
	 * @return			The Uri used for the content resolver.
	 */
	public static Uri getContentUri(Context context) {

		final String authority = context.getPackageName();
		return Uri.parse("content://" + authority + "/tracks");
	}


	@Override
	public boolean onCreate() {

		// Create the UriMatcher
		initUriMatcher();

		// Create or get the database
		final DatabaseHelper dbHelper = new DatabaseHelper(getContext());

		database = dbHelper.getWritableDatabase();

		// Reports success to the framework only if a database handle was obtained.
		return database != null;
	}


	private void initUriMatcher() {
		// URI for tracks.
		final String authority = getContext().getPackageName();
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI(authority, "tracks", UriMatches.TRACKS);
		uriMatcher.addURI(authority, "tracks/*", UriMatches.TRACK);
	}


	@Override
	public String getType(@NonNull Uri uri) {

		switch (uriMatcher.match(uri)) {
			case UriMatches.TRACKS:
				return "vnd.android.cursor.dir/vnd.cms.tracks";
			case UriMatches.TRACK:
				return "vnd.android.cursor.item/vnd.cms.track";
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}


	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection, selection, selectionArgs and sortOrder are not passed on, so the cursor's
		// shape comes entirely from TracksTable.
		final Cursor cursor;
		switch(uriMatcher.match(uri)) {
			case UriMatches.TRACKS:
				cursor = TracksTable.getTracks(database);
				break;
			case UriMatches.TRACK:
				cursor = TracksTable.getTrack(database, uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return cursor;
	}


	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		final Uri insertUri;
		switch (uriMatcher.match(uri)) {
			case UriMatches.TRACKS : {
				final long id = TracksTable.insert(database, values);
				// A negative id from TracksTable.insert is treated as a failed insert and surfaces
				// as SQLException.
				if (id < 0) {
					throw new SQLException("Failed to add a record into " + uri);
				}
				insertUri = ContentUris.withAppendedId(uri, id);
				getContext().getContentResolver().notifyChange(insertUri, null);
				break;
			}

			case UriMatches.TRACK :
				throw new IllegalArgumentException("Uri too Specific: Please use generic uri (i.e. without ID appended) to insert");
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return insertUri;
	}


	@Override
	public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		int updateCount;

		switch (uriMatcher.match(uri)) {
			case UriMatches.TRACKS:
				updateCount = TracksTable.updateTracks(database, values, selection,	selectionArgs);
				break;
			case UriMatches.TRACK:
				updateCount = TracksTable.updateTrack(database, values, uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when updateCount is zero.
		getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}


	@Override
	public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
		int deleteCount;

		switch (uriMatcher.match(uri)) {
			case UriMatches.TRACKS:
				deleteCount = TracksTable.deleteTracks(database, selection, selectionArgs);
				break;
			case UriMatches.TRACK:
				deleteCount = TracksTable.deleteTrack(database, uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return deleteCount;
	}

	/**
	 * Helper class with static constants used in the ContentProviders Matcher Class.
	 */
	private static final class UriMatches {
		/**
		 * These codes differ from each other and from UriMatcher.NO_MATCH, which every switch in
		 * this class rejects with IllegalArgumentException.
		 */
		private static final int TRACKS = 1;
		private static final int TRACK  = 2;
	}
}
