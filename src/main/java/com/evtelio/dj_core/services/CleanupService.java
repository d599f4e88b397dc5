package com.evtelio.dj_core.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evtelio.dj_core.models.StandardTrack;
import com.evtelio.dj_core.providers.CachedMusicProvider;

import java.io.File;

/**
 * A background service to clean up the tracks.
 */
public class CleanupService extends IntentService {

	public static final String TRACKS = "tracks";
	public static final String ACTION_FILES_DELETED = "files_deleted";

	/**
	 * Creates an IntentService.
	 */
	public CleanupService() {
		super(CleanupService.class.getName());
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("CleanupService", "Cleanup Service Started");
		// Grab the tracks from the intent as an array of parcels then cast to StandardTrack
		Parcelable[] parcel = intent.getParcelableArrayExtra(TRACKS);
		for(Parcelable parcelItem : parcel) {
			StandardTrack track = (StandardTrack) parcelItem;
			// Delete the track from local storage.
			deleteTrackFile(track.getTrackUrl());
			// The record is removed even when the file could not be deleted.
			deleteRecord(track.getId());
		}

		// After all the files have been deleted notify the fragment.
		Log.d("CleanupService", "Cleanup Service Finished Notifying Fragment");
		// One local broadcast is sent after the whole batch, not one per track.
		Intent filesDeleted = new Intent(ACTION_FILES_DELETED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(filesDeleted);
	}


	/**
	 * Method to remove the file of a track from the local storage.
	 *
	 * @param trackUrl	The url of the track to remove.
	 */
	private void deleteTrackFile(final String trackUrl) {
		Log.d("CleanupService", "Deleting File");
		// Build the file path
		final String filePath = getFilesDir().getAbsolutePath() + "/" + Uri.parse(trackUrl).getLastPathSegment();

		Log.d("CleanupService", "Track Url " + trackUrl);
		// Delete the file
		final File track = new File(filePath);
		// Returns false when the file is already absent; the result is only logged.
		final boolean isDeleted = track.delete();
		Log.d("CleanupService", "Deleted? " + isDeleted);
	}

	/**
	 * Deletes the database record for the provided track.
	 * @param trackId	The id of the track whose record will be deleted.
	 */
	private void deleteRecord(final String trackId) {
		Log.d("CleanupService", "Deleting Records");
		Log.d("CleanupService", "Track ID " + trackId);
		// Appending the id routes the delete through the single-track match.
		Uri trackUri = CachedMusicProvider.getContentUri(this).buildUpon().appendPath(trackId).build();
		int rowsAffected = getContentResolver().delete(trackUri, null, null);
		Log.d("CleanupService", "Rows Deleted " + rowsAffected);
	}
}
