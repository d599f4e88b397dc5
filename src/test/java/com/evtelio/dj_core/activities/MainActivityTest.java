/*
 * Checks the drawer: each entry opens its screen with its title, the web entries load their own
 * pages, and the last two entries send mail and share intents. select clicks a drawer row and
 * idles the main looper so the fragment transaction runs before the assertions read content_frame.
 */
package com.evtelio.dj_core.activities;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelio.dj_core.AppTest;
import com.evtelio.dj_core.R;
import com.evtelio.dj_core.fragments.AlbumsFragment;
import com.evtelio.dj_core.fragments.DownloadFragment;
import com.evtelio.dj_core.fragments.EventsFragment;
import com.evtelio.dj_core.fragments.SquareTracksFragment;
import com.evtelio.dj_core.fragments.TracksFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * JUnit makes a new test instance per method, so each test gets a freshly built activity.
     */
    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private ListView drawer = activity.findViewById(R.id.drawer_list);

    private void select(int position) {
        // No row view is passed; the position doubles as the item id.
        drawer.performItemClick(null, position, position);
        // Without idling, the fragment transaction has not run and content would still show the
        // previous screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Object content() {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void drawerRowsShowTextAndIconAndEachEntryOpensItsScreen() {
        // Row 4 is expected to show the text and a left icon.
        TextView row = (TextView) drawer.getAdapter().getView(4, null, drawer);
        assertEquals("Events", row.getText().toString());
        assertNotNull(row.getCompoundDrawables()[0]);

        // The fragment class expected at drawer positions 0 to 5, in order.
        Class<?>[] screens = {TracksFragment.class, SquareTracksFragment.class, TracksFragment.class,
                DownloadFragment.class, EventsFragment.class, AlbumsFragment.class};
        String[] titles = activity.getResources().getStringArray(R.array.navigation_text);
        // Each step checks both the fragment class and the title at the same index of
        // navigation_text.
        for (int position = screens.length - 1; position >= 0; position--) {
            select(position);
            assertEquals(screens[position], content().getClass());
            assertEquals(titles[position], activity.getTitle().toString());
        }
    }

    @Test
    public void webEntriesLoadTheirOwnPages() {
        // Drawer positions 6 to 11 are web pages, numbered from 1.
        for (int page = 1; page <= 6; page++) {
            select(5 + page);
            WebView webView = (WebView) ((android.app.Fragment) content()).getView();
            // The shadow records the last address the WebView was asked to load.
            assertEquals("http://127.0.0.1:8765/pages/page" + page + ".html", shadowOf(webView).getLastLoadedUrl());
            assertEquals("Page " + page, activity.getTitle().toString());
        }
    }

    @Test
    public void bookingMailsTheContactAndShareSendsTheShareText() {
        // Position 12 starts a chooser that wraps the mail intent in EXTRA_INTENT.
        select(12);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("booking@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Booking request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi, I would like to book"));

        // Position 13 starts the share intent directly, with no chooser.
        select(13);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.msg_share_app), share.getStringExtra(Intent.EXTRA_TEXT));
        // The title expected after the two action entries.
        assertEquals("CMS Feed", activity.getTitle().toString());
    }
}
