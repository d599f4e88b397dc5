package com.evtelio.dj_core.services;

import android.os.Looper;

import com.evtelio.dj_core.AppTest;
import com.evtelio.dj_core.models.StandardTrack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicServiceTest extends AppTest {
    private static final String AUDIO = "http://127.0.0.1:8765/audio/remix";

    private MusicService service = Robolectric.buildService(MusicService.class).create().get();

    private void playFirstOf(int count) throws InterruptedException {
        StandardTrack[] tracks = new StandardTrack[count];
        for (int i = 0; i < count; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + (i + 1) + ".wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
            tracks[i] = new StandardTrack("remix-" + i, "Remix " + i, "", AUDIO + (i + 1) + ".wav", null);
        }
        service.setTracks(tracks);
        service.prepareTrack(0);
        waitUntil(service::isPrepared);
        service.play();
    }

    @Test
    public void seeksStayWithinTheTrack() throws Exception {
        playFirstOf(1);
        service.seekTo(-5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.getTimeElapsed());
        service.seekTo(200000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60000, service.getTimeElapsed());
    }

    @Test
    public void previousOnTheFirstTrackReplaysItAndNextPastTheLastStops() throws Exception {
        playFirstOf(2);
        service.previous();
        waitUntil(service::isPlaying);
        assertEquals(0, service.getCurrentPosition());

        service.next();
        waitUntil(() -> service.isPlaying() && service.getCurrentPosition() == 1);
        service.next();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
