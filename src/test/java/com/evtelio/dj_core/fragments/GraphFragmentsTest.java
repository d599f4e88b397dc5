/*
 * Tests for the events and albums drawer entries, which load from the local API host. openEntry()
 * opens a drawer position and returns its list. Rows are built directly with getView so their text
 * and images can be read. Image loads are asynchronous, so widths are polled with waitUntil. The
 * album test follows a tap through the PhotosActivity intent into its ViewPager.
 */
package com.evtelio.dj_core.fragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evtelio.dj_core.AppTest;
import com.evtelio.dj_core.R;
import com.evtelio.dj_core.activities.MainActivity;
import com.evtelio.dj_core.activities.PhotosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GraphFragmentsTest extends AppTest {

    /**
     * JUnit makes a new test instance per test, so each test gets a freshly set-up main screen.
     */
    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eventsAreListedSoonestFirstWithDatesAndCovers() throws Exception {
        // Drawer position 4 lists the events; row 1 is the one whose date can't be read.
        AdapterView<?> events = openEntry(activity, 4);
        assertEquals(3, events.getAdapter().getCount());
        View first = events.getAdapter().getView(0, null, events);
        View unreadable = events.getAdapter().getView(1, null, events);
        View last = events.getAdapter().getView(2, null, events);

        assertEquals("Rooftop Session", text(first, R.id.event_name));
        assertEquals("Dec 31, 2026", text(first, R.id.event_date));
        // An unreadable date leaves the date text empty rather than failing the row.
        assertEquals("", text(unreadable, R.id.event_date));
        assertEquals("Winter Warehouse", text(last, R.id.event_name));
        // The sample cover is 64 px wide; the launcher icon, for events without one, 48 px.
        waitUntil(() -> imageWidth(last, R.id.event_photo) == 64 && imageWidth(first, R.id.event_photo) == 48);
    }

    @Test
    public void albumsShowAndATapOpensTheAlbumsPhotosPaged() throws Exception {
        // Drawer position 5 lists the albums.
        AdapterView<?> albums = openEntry(activity, 5);
        View album = albums.getAdapter().getView(0, null, albums);
        assertEquals("Summer Tour", text(album, R.id.track_title));
        waitUntil(() -> imageWidth(album, R.id.track_art) == 64);

        // An album without photos shows the launcher icon, and a tap on it opens nothing.
        View empty = albums.getAdapter().getView(2, null, albums);
        assertEquals("Backstage", text(empty, R.id.track_title));
        waitUntil(() -> imageWidth(empty, R.id.track_art) == 48);
        // Set once the tap's API request has finished, so the "nothing opened" check below isn't
        // made too early.
        AtomicBoolean answered = new AtomicBoolean();
        ((RequestQueue) apiQueue().get(null)).addRequestFinishedListener(request -> answered.set(true));
        albums.performItemClick(null, 2, 2);
        waitUntil(answered::get);
        assertNull(shadowOf(activity).getNextStartedActivity());

        albums.performItemClick(null, 0, 0);
        // peek leaves the intent queued until the next line takes it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), opened.getComponent().getClassName());
        // The photo URLs are passed in album order under the "image_urls" extra.
        assertArrayEquals(new String[]{"http://127.0.0.1:8765/images/photo1.png", "http://127.0.0.1:8765/images/photo2.png"},
                opened.getStringArrayExtra("image_urls"));

        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, opened).setup().get();
        ViewPager pager = photos.findViewById(R.id.photos_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Paging to the second photo; both page fragments are then held by the fragment manager.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, photos.getFragmentManager().getFragments().size());
    }
}
