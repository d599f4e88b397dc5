/*
 * Tests for CachedMusicProvider through the app's ContentResolver: inserts, reads, deletes by
 * guid, and the URIs it refuses. stored() reads every row back as StandardTrack objects. One test
 * covers storing a track twice and deleting it, and the other checks the URI rules and MIME types.
 */
package com.evtelio.dj_core.providers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.evtelio.dj_core.AppTest;
import com.evtelio.dj_core.databases.TracksTable;
import com.evtelio.dj_core.models.StandardTrack;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class CachedMusicProviderTest extends AppTest {

    private ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private Uri tracks = CachedMusicProvider.getContentUri(RuntimeEnvironment.getApplication());

    private StandardTrack[] stored() {
        try (Cursor cursor = resolver.query(tracks, null, null, null, null)) {
            // Converts every row to a StandardTrack; try-with-resources closes the cursor.
            return TracksTable.convertToStandardTrack(cursor);
        }
    }

    @Test
    public void aTrackWithoutArtIsStoredAndStoringItAgainReplacesIt() {
        StandardTrack track = new StandardTrack("cms-1", "Episode 1", null, "http://host/cms1.wav", null);
        resolver.insert(tracks, track.toContentValues("/files/cms1.wav"));
        // Inserting the same guid again must replace the row rather than add a second one.
        resolver.insert(tracks, track.toContentValues("/files/cms1.wav"));

        StandardTrack[] stored = stored();
        assertEquals(1, stored.length);
        // Null art is read back as an empty string.
        assertEquals("", stored[0].getImageUrl());
        assertEquals("Episode 1", stored[0].getName());

        // Deleting through the track's guid path removes exactly one row.
        assertEquals(1, resolver.delete(tracks.buildUpon().appendPath("cms-1").build(), null, null));
        assertEquals(0, stored().length);
    }

    @Test
    public void insertsNeedTheTracksUriAndOtherUrisAreRefused() {
        StandardTrack track = new StandardTrack("cms-2", "Episode 2", "", "http://host/cms2.wav", "");
        Uri single = tracks.buildUpon().appendPath("cms-2").build();
        // Inserts are only accepted on the collection URI, not a single track's.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(single, track.toContentValues("/f")));
        Uri unknown = Uri.parse("content://" + tracks.getAuthority() + "/albums");
        // An unmatched path such as /albums is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertEquals("vnd.android.cursor.item/vnd.cms.track", resolver.getType(single));
    }
}
