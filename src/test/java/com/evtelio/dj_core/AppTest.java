/*
 * Base for the Robolectric tests. Before each test the content host starts; after it, static state
 * that would leak into the next test is reset. The static helpers drive the UI and wait for
 * answers from other threads by idling the main looper in a loop.
 */
package com.evtelio.dj_core;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evtelio.dj_core.activities.MainActivity;

import com.evtelio.dj_core.network.Api;
import com.facebook.AccessToken;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import contenthost.ContentHost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a fresh application with the content host stand-in serving.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startContentHost() throws Exception {
        ContentHost.start();
    }

    /**
     * Robolectric keeps static fields between tests, and Api.init throws on a second call.
     */
    @After
    public void resetStatics() throws Exception {
        // A null target is used because the field is static; clearing it lets the next test call
        // Api.init again.
        apiQueue().set(null, null);
        // Signing out of Parse and clearing the Facebook token means each test starts signed out.
        ParseUser.logOut();
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Api's private Volley queue, which Api.init fills.
     */
    public static Field apiQueue() throws NoSuchFieldException {
        // Throws NoSuchFieldException if the field in Api is renamed.
        Field queue = Api.class.getDeclaredField("queue");
        queue.setAccessible(true);
        return queue;
    }

    /**
     * Opens the drawer entry and waits until its list has rows.
     */
    public static AdapterView<?> openEntry(MainActivity activity, int position) throws InterruptedException {
        ((AdapterView<?>) activity.findViewById(R.id.drawer_list)).performItemClick(null, position, position);
        // Idling runs the fragment transaction and any other work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> list = activity.findViewById(R.id.tracks);
        // The rows come from a network answer, so the helper waits instead of reading them
        // straight away.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * The width of the bitmap an ImageView in the row shows, or -1 while it shows none.
     */
    public static int imageWidth(View row, int id) {
        Drawable image = ((ImageView) row.findViewById(id)).getDrawable();
        // Any drawable that is not a BitmapDrawable also gives -1.
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getWidth() : -1;
    }

    /**
     * The next service start of this type, passing over the others.
     */
    public static Intent nextStartedService(Class<?> type) {
        Intent intent;
        do {
            // Each call takes one start off Robolectric's queue, so the skipped starts of other
            // types are gone afterwards.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /**
     * Runs the main looper until the condition holds, for answers that come from other threads.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds, before giving up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last check after the loop decides pass or fail.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
