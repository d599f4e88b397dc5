/*
 * Downloads one track per handled intent into the app's files directory and records it through
 * CachedMusicProvider. onHandleIntent first queries the provider by track id and skips any track
 * that already has a row. Otherwise it builds a progress notification, starts a separate thread
 * running progressRunnable, streams the file to disk and then inserts the row. The worker thread
 * and the progress thread share progressMade, isDownloadFailed, builder and notificationManager,
 * so buildNotificationDialog must run before that thread starts.
 */
package com.evtelio.dj_core.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evtelio.dj_core.R;
import com.evtelio.dj_core.models.StandardTrack;
import com.evtelio.dj_core.providers.CachedMusicProvider;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Service that downloads tracks to the local storage.
 */
public class DownloadService extends IntentService {

	/**
	 * Static string for the parcel item
	 */
	public static final String TARGET_TRACK = "tracks";
	/**
	 * One fixed id, so each notify call replaces the same notification instead of adding a new
	 * one.
	 */
	private static final int NOTIFICATION_ID = 1;

	private static final int HALF_A_SECOND = 500;

	private String filePath;
	private NotificationManager notificationManager;

	private NotificationCompat.Builder builder;
	private int progressMade;
	private boolean isDownloadFailed;
	private boolean isServiceRunning = false;


	/**
	 * Runs on its own thread and redraws the progress every half second. It stops once
	 * progressMade reaches 100 or the download fails.
	 */
	private Runnable progressRunnable = new  Runnable() {
		@Override
		public void run() {
			// Ends once download sets progressMade to 100, which it does even when the content
			// length is unknown, or once a failure is flagged.
			while(progressMade < 100 && !isDownloadFailed) {
				builder.setProgress(100, progressMade, false);
				notificationManager.notify(NOTIFICATION_ID, builder.build());

				try {
					Thread.sleep(HALF_A_SECOND);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			int result = isDownloadFailed ? R.string.download_failed : R.string.download_completed;
			builder.setContentText(getString(result));
			// A zero maximum with zero progress removes the progress bar from the finished
			// notification.
			builder.setProgress(0, 0, false);
			builder.setTicker(getString(result));
			notificationManager.notify(NOTIFICATION_ID, builder.build());
		}
	};


	/**
	 * Creates an IntentService.
	 */
	public DownloadService() {
		super(DownloadService.class.getName());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		Log.d("Download Sergice", "Is service running? " + isServiceRunning);
		// Only the first start seen by this instance reaches IntentService. Later starts arrive
		// while the flag is true, and their intents are not queued.
		if(!isServiceRunning) {
			isServiceRunning = true;
			super.onStart(intent, startId);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		StandardTrack track = intent.getParcelableExtra(TARGET_TRACK);

		Log.d("DownloadStuff", "Track is: " + track.getName() + " with URL: " + track.getTrackUrl());

		// The local file name is the URL's last path segment, e.g. a path /music/song.mp3 gives
		// song.mp3, and CleanupService derives the same name to delete the file.
		String fileName = Uri.parse(track.getTrackUrl()).getLastPathSegment();
		Uri contentUri = CachedMusicProvider
								.getContentUri(this)
								.buildUpon()
								.appendPath(track.getId())
								.build();

		ContentResolver contentResolver = getContentResolver();
		Cursor searchResult = contentResolver.query(contentUri, null, null, null, null);

		if(searchResult != null) {
			Log.d("DownloadStuff", "Query result: " + searchResult.getCount());
		}

		// A row for this id means the track is already cached, so nothing is downloaded.
		if(searchResult != null && searchResult.getCount() > 0) {
			stopSelf();
		} else {
			String targetUrl = track.getTrackUrl();
			buildNotificationDialog(track);

			// Started after buildNotificationDialog because the runnable dereferences builder and
			// notificationManager.
			Thread thread = new Thread(progressRunnable);
			thread.start();

			// Must run before createDatabaseRecord, which reads the filePath field set here. A failed
			// download gets no record, so the track can be downloaded again.
			download(targetUrl, fileName);
			if(!isDownloadFailed) {
				createDatabaseRecord(track);
			}
			stopSelf();
		}

		if(searchResult != null) {
			searchResult.close();
		}
	}


	private void download(final String url, final String fileName) {
		Log.d("DownloadStuff", "Dowloading: " + fileName + " from: " + url);

		try {
			URL trackUrl = new URL(url);
			URLConnection connection = trackUrl.openConnection();
			connection.connect();


			filePath = getFilesDir().getAbsolutePath() + "/" + fileName;
			OutputStream outputStream = new FileOutputStream(filePath);


			// Bytes are read from a second stream opened by trackUrl.openStream(), while
			// connection is used only for its content length.
			InputStream input = new BufferedInputStream(trackUrl.openStream());

			Log.d("Download Service", "File path is: " + filePath);
			byte[] data = new byte[8192];
			int count;
			int total = 0;
			progressMade = 0;
			// Stored as a float so that total/length divides in floating point.
			float length = connection.getContentLength();

			while ((count = input.read(data)) != -1) {
				total += count;
				float progress = total/length;
				// E.g. 4096 of 8192 bytes gives 0.5, rounded to 50, and the progress thread picks
				// this value up on its next half-second pass.
				progressMade = Math.round(progress * 100.0f);
				 outputStream.write(data, 0, count);
			}
			// The content length may be unknown, so mark the download as complete here.
			progressMade = 100;

			outputStream.flush();
			outputStream.close();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Any IO failure leaves no record written and makes progressRunnable show the failed
			// message.
			isDownloadFailed = true;
		}
	}


	private void createDatabaseRecord(StandardTrack track) {

		Log.d("DownloadStuff", "Creating database record for: " + track.getName());
		ContentResolver contentResolver = getContentResolver();

		// toContentValues receives the local path set by download, so the row points at the stored
		// file.
		contentResolver.insert(CachedMusicProvider.getContentUri(this), track.toContentValues(filePath));
	}


	private Notification buildNotificationDialog(StandardTrack track) {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(this);

		builder.setOngoing(false);
		builder.setAutoCancel(true);
		builder.setTicker(getString(R.string.download_started));
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setContentTitle(getString(R.string.downloading));

		builder.setContentText(track.getName());

		builder.setProgress(100, 0, false);

		return builder.build();
	}
}
