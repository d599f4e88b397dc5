/*
 * Sets up a real MusicService for Robolectric: registers each source with ShadowMediaPlayer, makes
 * bindService return the service's binder, then builds MainActivity so that binding reaches this
 * service. Tests call play to start a track and then read the service and the views.
 */
package com.evtelio.dj_core;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.AdapterView;

import com.evtelio.dj_core.activities.MainActivity;
import com.evtelio.dj_core.services.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's player here is Robolectric's ShadowMediaPlayer: it plays the sources registered
 * with their duration. MusicService runs as the service the player fragment binds to.
 */
public final class PlayerFixture {
    /**
     * Each registered source is one minute long, in milliseconds.
     */
    public static final int DURATION = 60000;

    public final Application app = RuntimeEnvironment.getApplication();
    public final MusicService service = Robolectric.buildService(MusicService.class).create().get();
    public final MainActivity activity;

    public PlayerFixture(String... sources) {
        for (String source : sources) {
            // The second argument is the preparation delay; with zero, prepare completes right
            // away.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
        // Must come before the activity is built, because the activity binds while it is set up.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        // setup takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens the drawer entry and taps the row, then waits until the service plays it.
     */
    public void play(int entry, int row) throws InterruptedException {
        AdapterView<?> tracks = AppTest.openEntry(activity, entry);
        tracks.performItemClick(null, row, row);
        // Playback starts after the service prepares the source, so the helper waits for it.
        AppTest.waitUntil(service::isPlaying);
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }
}
