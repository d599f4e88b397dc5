/*
 * Drives a MusicDashboard inside a Robolectric activity and checks what it shows against a fake
 * player. The first test gives the dashboard a two-hour track, starts tracking and lets the main
 * looper run. It then reads the elapsed and remaining labels and the seek bar. The second test
 * taps the seek bar on a dashboard that was never given callbacks and never started. Both tests
 * build the dashboard through dashboardOnScreen, so the controller view exists before any view is
 * looked up by id.
 */
package com.evtelio.dj_core.views;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtelio.dj_core.AppTest;
import com.evtelio.dj_core.R;
import com.evtelio.dj_core.listeners.MusicControllerCallbacks;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MusicDashboardTest extends AppTest {

    /**
     * A player two hours long, 3725 s in.
     */
    private static class LongTrack implements MusicControllerCallbacks {
        /**
         * The click and seek callbacks do nothing, so the test sees only what the dashboard reads
         * through the getters below.
         */
        public void onPreviousClicked() {}
        public void onPlayClicked() {}
        public void onPauseClicked() {}
        public void onNextClicked() {}
        public void onSeekFinished(int targetPosition) {}
        public boolean isPlaying() { return true; }
        /**
         * 3725000 ms is 3725 s, that is 1 h 2 min 5 s, which the first test expects to see as
         * "01:02:05".
         */
        public int getTimeElapsed() { return 3725000; }
        /**
         * 7200000 - 3725000 = 3475000 ms, or 57 min 55 s; that is under an hour, so the test
         * expects "57:55" with no hours part.
         */
        public int getTimeRemaining() { return 7200000 - 3725000; }
        public int getTrackDuration() { return 7200000; }
        public String getTrackTitle() { return "Long Mix"; }
    }

    /**
     * Builds and starts a plain Activity and makes the dashboard its content view before
     * createControllerView is called; every test goes through here, so this order always holds.
     */
    private static MusicDashboard dashboardOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicDashboard dashboard = new MusicDashboard(activity);
        activity.setContentView(dashboard);
        dashboard.createControllerView();
        return dashboard;
    }

    @Test
    public void timesPastAnHourShowHoursAndTheBarFollowsTheElapsedShare() {
        MusicDashboard dashboard = dashboardOnScreen();
        dashboard.setControlCallbacks(new LongTrack());
        // The callbacks are set before tracking begins, so the LongTrack getters are in place from
        // the start.
        dashboard.beginTracking();
        // Moves the main looper's clock ahead by 500 ms and runs everything posted to it within
        // that time, so the views are read only after that much tracking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("01:02:05", ((TextView) dashboard.findViewById(R.id.time_elapsed)).getText().toString());
        assertEquals("57:55", ((TextView) dashboard.findViewById(R.id.time_remaining)).getText().toString());
        // 3725000 / 7200000 = 0.5174, and the test expects this share as thousandths cut down to
        // 517.
        assertEquals(517, dashboard.<SeekBar>findViewById(R.id.track_progress).getProgress());
    }

    @Test
    public void aDragOnTheSeekBarBeforeTheDashboardIsActivatedDoesNothing() {
        MusicDashboard dashboard = dashboardOnScreen();
        // Runs the pending main-looper work before the bar is touched; no callbacks are set and
        // beginTracking is never called.
        shadowOf(Looper.getMainLooper()).idle();

        SeekBar bar = dashboard.findViewById(R.id.track_progress);
        long now = SystemClock.uptimeMillis();
        // A press and a release at the same moment and place, halfway across the bar at y = 1,
        // make a tap at its middle; the assertion below expects the progress to stay at 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1, 0));
        assertEquals(0, bar.getProgress());
    }
}
