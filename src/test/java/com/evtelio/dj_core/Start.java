/*
 * Runs the launch path once and prints what a user would see. The splash runs on the paused main
 * looper, which is advanced by two seconds; if it offered sign-in, that start is consumed and
 * answered with a cancel. Then MainActivity is built from the intent the splash sent, and the test
 * waits for its rows.
 */
package com.evtelio.dj_core;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelio.dj_core.activities.MainActivity;
import com.evtelio.dj_core.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would: the launcher SplashActivity for 2 s, the sign-in it offers
 * backed out of, then MainActivity, whose title and rows are printed. Run with
 * mvn -q test -Dtest=Start
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Advancing the clock two seconds lets the splash's delayed work run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ShadowActivity shadowSplash = shadowOf(splash.get());
        ShadowActivity.IntentForResult login = shadowSplash.getNextStartedActivityForResult();
        // Null when the splash started no sign-in.
        if (login != null) {
            System.out.println("Sign-in offered: " + login.intent.getComponent().getShortClassName() + "; backing out");
            // startActivityForResult is also recorded as a plain start; popping it here makes the
            // next getNextStartedActivity return the following activity.
            shadowSplash.getNextStartedActivity();
            // A cancel is what the splash gets when the user backs out of sign-in.
            shadowSplash.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        }

        Intent main = shadowSplash.getNextStartedActivity();
        // Built from the splash's own intent, so any extras it set reach MainActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ListView rows = activity.findViewById(com.evtelio.dj_core.R.id.tracks);
        waitUntil(() -> rows.getAdapter().getCount() > 0);

        System.out.println("Screen: " + activity.getTitle());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each title.
            TextView title = rows.getAdapter().getView(i, null, rows).findViewById(com.evtelio.dj_core.R.id.track_title);
            System.out.println("  " + title.getText());
        }
    }
}
