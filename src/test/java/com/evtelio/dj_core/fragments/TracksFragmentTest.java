/*
 * Tests for the feed lists the drawer opens: the CMS feed, the remix grid and the videos list.
 * openEntry() opens a drawer position and returns its adapter view. Each row is inflated fresh by
 * title() or getView, so its text and image can be checked. Art loads asynchronously, so the test
 * polls widths, and refresh is checked by the identity of the adapter's first item.
 */
package com.evtelio.dj_core.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtelio.dj_core.AppTest;
import com.evtelio.dj_core.R;
import com.evtelio.dj_core.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

public class TracksFragmentTest extends AppTest {

    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private String title(AdapterView<?> tracks, int position) {
        // Inflates a new row for the position each time rather than reading a shown one.
        return ((TextView) tracks.getAdapter().getView(position, null, tracks).findViewById(R.id.track_title)).getText().toString();
    }

    @Test
    public void cmsFeedListsItsItemsWithArtOrThePlaceholderAndRefreshReloads() throws Exception {
        // Drawer position 0 is the CMS feed; its three items run from Episode 3 down to Episode 1.
        AdapterView<?> tracks = openEntry(activity, 0);
        assertEquals(3, tracks.getAdapter().getCount());
        assertEquals("Episode 3", title(tracks, 0));
        assertEquals("Episode 1", title(tracks, 2));

        // The sample art is 64 px wide; app_launch_logo, the placeholder, is 96 px.
        View withArt = tracks.getAdapter().getView(0, null, tracks);
        View withoutArt = tracks.getAdapter().getView(2, null, tracks);
        waitUntil(() -> imageWidth(withArt, R.id.track_art) == 64 && imageWidth(withoutArt, R.id.track_art) == 96);

        // Kept by reference so the wait can tell that refresh replaced the adapter's items.
        Object before = tracks.getAdapter().getItem(0);
        ((TracksFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame)).refresh();
        assertEquals("Refreshing…", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> tracks.getAdapter().getItem(0) != before);
        // A new object with the same title: the feed was reloaded, not changed.
        assertNotSame(before, tracks.getAdapter().getItem(0));
        assertEquals("Episode 3", title(tracks, 0));
    }

    @Test
    public void remixGridShowsTheRemixFeed() throws Exception {
        // Position 1 shows the remix feed in a GridView, not a list.
        AdapterView<?> grid = openEntry(activity, 1);
        assertEquals(android.widget.GridView.class, grid.getClass());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Remix A", title(grid, 0));
    }

    @Test
    public void aTappedVideoOpensAVideoPlayer() throws Exception {
        AdapterView<?> videos = openEntry(activity, 2);
        assertEquals("Studio Session Video", title(videos, 1));
        videos.performItemClick(null, 1, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        assertEquals("http://127.0.0.1:8765/video/studio.mp4", intent.getDataString());
    }
}
