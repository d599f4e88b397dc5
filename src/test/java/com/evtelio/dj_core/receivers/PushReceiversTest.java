/*
 * Tests that the app's broadcast receivers react to Parse push-open and boot broadcasts. Each
 * sends a package-scoped broadcast, idles the main looper to deliver it, and checks the started
 * activity or Parse's handled counter.
 */
package com.evtelio.dj_core.receivers;

import android.app.Application;
import android.content.Intent;

import com.evtelio.dj_core.AppTest;
import com.evtelio.dj_core.activities.SplashActivity;
import com.parse.ParseBroadcastReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushReceiversTest extends AppTest {

    private Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anOpenedPushStartsTheSplash() {
        // Setting the package limits delivery to this app's receivers.
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // Only the NEW_TASK bit is checked, as the start comes from a receiver, not an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void bootIsHandedToParseWhileParseIsEnabled() {
        // Counter read first, so the check holds whatever earlier broadcasts did.
        int handled = ParseBroadcastReceiver.getHandledCount();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(handled + 1, ParseBroadcastReceiver.getHandledCount());
    }
}
