/*
 * Tests for the player screen and MusicService, run through a three-track PlayerFixture against
 * the local audio host. Each test starts playback through the fixture and then taps dashboard
 * buttons, menu items, media keys or the notification. It reads the results back from the shared
 * service, notification id 1 and the dashboard's text views. The main looper is idled for short
 * spans so the posted seeks and fragment changes can run before the asserts.
 */
package com.evtelio.dj_core.fragments;

import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtelio.dj_core.AppTest;
import com.evtelio.dj_core.PlayerFixture;
import com.evtelio.dj_core.R;
import com.evtelio.dj_core.activities.MainActivity;
import com.evtelio.dj_core.services.MusicService;
import com.evtelio.dj_core.views.MusicDashboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicFragmentTest extends AppTest {
    private static final String AUDIO = "http://127.0.0.1:8765/audio/cms";

    /**
     * Playlist order: index 0 is Episode 3, 1 is Episode 2, 2 is Episode 1.
     */
    private PlayerFixture player = new PlayerFixture(AUDIO + "3.wav", AUDIO + "2.wav", AUDIO + "1.wav");
    private MusicService service = player.service;

    /**
     * Advances the main looper clock, running anything posted within that span.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String notificationTitle() {
        NotificationManager manager = (NotificationManager) player.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Throws if notification 1 hasn't been posted; callers only use it once playback has
        // begun.
        return shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TITLE);
    }

    private String text(int id) {
        return ((TextView) player.view(id)).getText().toString();
    }

    @Test
    public void aTappedTrackPlaysAndTheDashboardDrivesIt() throws Exception {
        player.play(0, 0);
        assertEquals("Episode 3", service.getCurrentTrack().getName());
        // While playing, the title is on the foreground notification; after pausing it is read
        // from notification 1 as "Paused".
        assertEquals("Playing", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        player.view(R.id.btn_center).performClick();
        assertFalse(service.isPlaying());
        assertEquals("Paused", notificationTitle());

        // From 0, seek ahead lands on 15000 ms and seek back brings it to 0.
        player.view(R.id.btn_seek_ahead).performClick();
        idle(10);
        assertEquals(15000, service.getTimeElapsed());
        player.view(R.id.btn_seek_back).performClick();
        idle(10);
        assertEquals(0, service.getTimeElapsed());

        SeekBar bar = player.view(R.id.track_progress);
        // A quarter of the bar seeks to DURATION / 4; the texts show a 60 s track, so 15000 ms
        // elapsed reads 00:15 and 45000 ms left reads 00:45.
        bar.setProgress(MusicDashboard.MAX_SEEK_BAR_POSITION / 4);
        ((MusicDashboard) player.view(R.id.player_surface)).onStopTrackingTouch(bar);
        // 600 ms gives the seek and the dashboard's time refresh room to run.
        idle(600);
        assertEquals(PlayerFixture.DURATION / 4, service.getTimeElapsed());
        assertEquals("00:15", text(R.id.time_elapsed));
        assertEquals("00:45", text(R.id.time_remaining));

        player.view(R.id.btn_center).performClick();
        assertTrue(service.isPlaying());
        // Next and previous prepare a new track asynchronously, so the test waits for playback at
        // the new index.
        player.view(R.id.btn_next).performClick();
        waitUntil(() -> service.isPlaying() && service.getCurrentPosition() == 1);
        assertEquals("Episode 2", text(R.id.track_title));
        player.view(R.id.btn_prev).performClick();
        waitUntil(() -> service.isPlaying() && service.getCurrentPosition() == 0);
    }

    @Test
    public void aCompletedTrackMovesOnAndMediaKeysToggle() throws Exception {
        player.play(0, 1);
        // Idling past the track's end lets completion move playback on to index 2.
        idle(PlayerFixture.DURATION + 1000);
        waitUntil(() -> service.isPlaying() && service.getCurrentPosition() == 2);
        assertEquals("Episode 1", service.getCurrentTrack().getName());

        MusicDashboard dashboard = player.view(R.id.player_surface);
        // Headset hook and play/pause both toggle playback through the dashboard's key handling.
        dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertFalse(service.isPlaying());
        dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertTrue(service.isPlaying());
    }

    @Test
    public void tracklistShowsTheDescriptionOrNoTracklist() throws Exception {
        player.play(0, 2);
        MusicFragment fragment = (MusicFragment) player.activity.getFragmentManager().findFragmentById(R.id.content_frame);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_tracklist));
        idle(10);
        // The third track has no tracklist, so the fallback text shows.
        assertEquals("No tracklist for this track.", text(R.id.tracklist));

        player.activity.getFragmentManager().popBackStackImmediate();
        idle(10);
        // Going back to index 1 shows that track's description as its tracklist.
        player.view(R.id.btn_prev).performClick();
        waitUntil(() -> service.isPlaying() && service.getCurrentPosition() == 1);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_tracklist));
        idle(10);
        assertEquals("1. Night Drive - Slow Mix", text(R.id.tracklist));
    }

    @Test
    public void thePlayersItemsDoNothingBeforeTheServiceConnects() throws Exception {
        // Taps the first track and tries the menu items at once, before the service has connected.
        AppTest.openEntry(player.activity, 0).performItemClick(null, 0, 0);
        FragmentManager manager = player.activity.getFragmentManager();
        manager.executePendingTransactions();
        MusicFragment fragment = (MusicFragment) manager.findFragmentById(R.id.content_frame);
        // Both items report themselves handled but open nothing: the player fragment stays in
        // place.
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_tracklist)));
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_download)));
        manager.executePendingTransactions();
        assertSame(fragment, manager.findFragmentById(R.id.content_frame));
        // Playback still starts once the service connects.
        waitUntil(service::isPlaying);
    }

    @Test
    public void thePlayItemAndTheNotificationBringThePlayerBack() throws Exception {
        player.play(0, 0);
        player.activity.getFragmentManager().popBackStackImmediate();
        assertEquals(TracksFragment.class, player.activity.getFragmentManager().findFragmentById(R.id.content_frame).getClass());

        // The play item on the tracks screen brings back the player showing the current track.
        player.activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_play));
        idle(10);
        assertEquals("Episode 3", text(R.id.track_title));

        // Tapping the foreground notification must restart MainActivity with IS_RESUMING_PLAYER
        // set, which opens the player directly.
        PendingIntent tap = shadowOf(service).getLastForegroundNotification().contentIntent;
        tap.send();
        idle(10);
        Intent started = shadowOf(player.app).getNextStartedActivity();
        assertTrue(started.getBooleanExtra(MainActivity.IS_RESUMING_PLAYER, false));
        MainActivity resumed = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        idle(10);
        assertEquals(MusicFragment.class, resumed.getFragmentManager().findFragmentById(R.id.content_frame).getClass());
        assertEquals("Episode 3", ((TextView) resumed.findViewById(R.id.track_title)).getText().toString());

        // Under the player is the CMS feed, which the refresh item reloads.
        resumed.getFragmentManager().popBackStackImmediate();
        // Refresh must also work in the resumed activity's feed.
        resumed.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertEquals("Refreshing…", ShadowToast.getTextOfLatestToast());
    }
}
