/*
 * Tests for downloading tracks, driven through the player fixture, the download service and the
 * cached-music provider. downloadPlayingTrack() taps the player's download item and captures the
 * DownloadService intent it starts. It then runs the service by hand and waits until the provider
 * holds one more row. Assertions read the files under the app's files directory, notification id 1
 * and the provider's row count. The last test goes on to list the downloads, play one from its
 * file and delete a checked one through CleanupService.
 */
package com.evtelio.dj_core.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evtelio.dj_core.AppTest;
import com.evtelio.dj_core.PlayerFixture;
import com.evtelio.dj_core.R;
import com.evtelio.dj_core.models.StandardTrack;
import com.evtelio.dj_core.providers.CachedMusicProvider;
import com.evtelio.dj_core.services.CleanupService;
import com.evtelio.dj_core.services.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadFragmentTest extends AppTest {
    private static final String AUDIO = "http://127.0.0.1:8765/audio/cms";

    /**
     * Fixture playlist: index 0 is cms3.wav and index 1 is cms2.wav.
     */
    private PlayerFixture player = new PlayerFixture(AUDIO + "3.wav", AUDIO + "2.wav");

    private File file(String name) {
        return new File(player.app.getFilesDir(), name);
    }

    /**
     * The download notification's text, or null before there is one.
     */
    private String notificationText() {
        NotificationManager manager = (NotificationManager) player.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 carries the download's progress; it is null until one has been posted.
        Notification notification = shadowOf(manager).getNotification(1);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    private int storedTracks() {
        // Counts every row the provider returns; try-with-resources closes the cursor.
        try (Cursor cursor = player.app.getContentResolver().query(CachedMusicProvider.getContentUri(player.app), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Downloads the playing track through the player's download item, as a user would.
     */
    private void downloadPlayingTrack() throws InterruptedException {
        MusicFragment fragment = (MusicFragment) player.activity.getFragmentManager().findFragmentById(R.id.content_frame);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        // Started services are only recorded, so the test builds and runs DownloadService itself
        // from the captured intent.
        Intent download = nextStartedService(DownloadService.class);
        // The count taken before the start lets the wait detect exactly one new row.
        int stored = storedTracks();
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        waitUntil(() -> storedTracks() == stored + 1);
    }

    @Test
    public void thePlayingTrackIsDownloadedWithAProgressNotification() throws Exception {
        player.play(0, 0);
        downloadPlayingTrack();

        // The saved file must be byte-for-byte as long as the stub the local host serves.
        assertEquals(new File("stubs/host/www/audio/cms3.wav").length(), file("cms3.wav").length());
        waitUntil(() -> "Download completed".equals(notificationText()));
        NotificationManager manager = (NotificationManager) player.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title stays "Downloading" while the text changes to "Download completed".
        assertEquals("Downloading", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aFailedDownloadSaysSoAndStoresNothing() throws Exception {
        // A track whose URL the test expects to fail, started directly without the player.
        StandardTrack gone = new StandardTrack("cms-9", "Episode 9", "", AUDIO + "9.wav", null);
        Intent download = new Intent(player.app, DownloadService.class).putExtra(DownloadService.TARGET_TRACK, gone);
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        waitUntil(() -> "Download failed".equals(notificationText()));
        assertEquals(0, storedTracks());
    }

    @Test
    public void downloadsAreListedPlayFromTheirFileAndCheckedOnesAreDeleted() throws Exception {
        player.play(0, 0);
        downloadPlayingTrack();
        // Skips to index 1 (cms2) and downloads it too, so two downloads exist.
        player.view(R.id.btn_next).performClick();
        waitUntil(() -> player.service.isPlaying() && player.service.getCurrentPosition() == 1);
        downloadPlayingTrack();

        ((ListView) player.view(R.id.drawer_list)).performItemClick(null, 3, 3);
        // Runs the pending fragment transaction that drawer position 3 starts.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = player.view(R.id.tracks);
        assertEquals(2, list.getAdapter().getCount());

        // Registers media info for the local file path so the shadow player can prepare it like a
        // stream.
        DataSource downloaded = DataSource.toDataSource(player.app, Uri.parse(file("cms3.wav").getPath()));
        ShadowMediaPlayer.addMediaInfo(downloaded, new ShadowMediaPlayer.MediaInfo(PlayerFixture.DURATION, 0));
        list.performItemClick(null, 0, 0);
        waitUntil(() -> player.service.isPlaying() && player.service.getCurrentPosition() == 0);
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player.service, "player");
        // Playing row 0 must read from the downloaded cms3 file rather than its URL.
        assertEquals(downloaded, shadowOf(mediaPlayer).getDataSource());
        // Returns from the player to the downloads list.
        player.activity.getFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();

        // The list is looked up again because the view is recreated after the back step.
        list = player.view(R.id.tracks);
        // The first edit toggle shows the row checkboxes; the second ends editing and starts
        // CleanupService for the checked rows.
        player.activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        View row = list.getAdapter().getView(0, null, list);
        CheckBox box = row.findViewById(R.id.track_selection);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setChecked(true);
        player.activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));

        Intent cleanup = nextStartedService(CleanupService.class);
        Robolectric.buildService(CleanupService.class, cleanup).create().startCommand(0, 1);
        // Effectively final copy so the lambda can read the list.
        ListView shown = list;
        waitUntil(() -> shown.getAdapter().getCount() == 1);
        assertFalse(file("cms3.wav").exists());
        assertTrue(file("cms2.wav").exists());
        // Only the unchecked cms2 download is left, both on disk and in the provider.
        assertEquals(1, storedTracks());
    }
}
