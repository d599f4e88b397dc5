/*
 * Tests for RSS feed parsing and for how Api.getCMSFeed handles feeds without items or that are
 * not RSS. The first test parses the stub feed file straight from disk. The others point
 * Api.endpoints at a page on the local host and watch the listener or the toast.
 */
package com.evtelio.dj_core.network;

import com.evtelio.dj_core.AppTest;
import com.evtelio.dj_core.activities.MainActivity;
import com.evtelio.dj_core.listeners.VolleyListener;
import com.evtelio.dj_core.models.StandardTrack;
import com.evtelio.dj_core.parser.RssFeed;
import com.evtelio.dj_core.parser.RssReader;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RSSFeedRequestTest extends AppTest {

    @Test
    public void itemsKeepOrderAndTakeLinkFromTheEnclosureAndArtFromItunesImage() throws Exception {
        // Parses the stub file directly, with no network or Volley involved.
        RssFeed feed = RssReader.read(new String(Files.readAllBytes(Paths.get("stubs/host/www/feeds/cms.xml")), "UTF-8"));
        assertEquals(3, feed.getRssItems().size());
        assertEquals("cms-3", feed.getRssItems().get(0).getGuid());
        // The first item's link is its audio file and its art is a separate image URL.
        assertEquals("http://127.0.0.1:8765/audio/cms3.wav", feed.getRssItems().get(0).getLink());
        assertEquals("http://127.0.0.1:8765/images/cms1.png", feed.getRssItems().get(0).getImageUrl());
        // The channel's own title is not taken for the first item.
        assertEquals("Episode 3", feed.getRssItems().get(0).getTitle());
        // An item without art has a null image URL after parsing.
        assertNull(feed.getRssItems().get(2).getImageUrl());
    }

    @Test
    public void aFeedWithoutItemsAnswersNull() throws Exception {
        // A one-slot holder the anonymous listener can write to; it starts non-null, so a null in
        // it means onResponse ran with null.
        StandardTrack[][] answer = {new StandardTrack[1]};
        VolleyListener<StandardTrack[]> listener = new VolleyListener<StandardTrack[]>() {
            @Override
            public void onResponse(StandardTrack[] response) {
                answer[0] = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // Points the CMS feed at an HTML page, which yields no items.
        Api.endpoints = endpoints("http://127.0.0.1:8765/pages/page1.html");
        Api.getCMSFeed(listener, false);
        waitUntil(() -> answer[0] == null);
    }

    @Test
    public void aFeedThatIsNotRssToastsTheNetworkError() throws Exception {
        Api.endpoints = endpoints("http://127.0.0.1:8765/feeds/broken.txt");
        // Setting up the main screen loads the CMS feed, so the broken feed's error surfaces as a
        // toast.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "Could not load the feed.".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Endpoints endpoints(String cmsFeed) {
        // Only the CMS feed argument is set; these tests reach no other endpoint.
        return new Endpoints("", "", "", "", cmsFeed, "", "", "", "", "", "", "", "");
    }
}
