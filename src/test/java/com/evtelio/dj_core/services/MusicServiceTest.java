/*
 * Tests for MusicService run without a bound UI. playFirstOf() registers fake media for each remix
 * URL, sets the playlist, waits for the first track to prepare and starts it. The tests then call
 * seek, next, previous, prepare and destroy directly. The errors field counts MEDIA_ERROR
 * broadcasts from the service, and a test reads the private player field to see which data source
 * was used.
 */
package com.evtelio.dj_core.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.evtelio.dj_core.AppTest;
import com.evtelio.dj_core.models.StandardTrack;
import com.evtelio.dj_core.providers.CachedMusicProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicServiceTest extends AppTest {
    private static final String AUDIO = "http://127.0.0.1:8765/audio/remix";

    /**
     * Created but never started or bound.
     */
    private MusicService service = Robolectric.buildService(MusicService.class).create().get();
    private int errors;

    // Counts the errors the service reports to the player screen.
    {
        // Instance initializers run after the field initializers above, so service already exists
        // here.
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors++;
            }
        }, new IntentFilter(MusicService.PlayerBroadcastActions.MEDIA_ERROR));
    }

    private void playFirstOf(int count) throws InterruptedException {
        StandardTrack[] tracks = new StandardTrack[count];
        for (int i = 0; i < count; i++) {
            // Track i is remix(i+1).wav, 60000 ms long; for count 2 that is remix1.wav and
            // remix2.wav with guids remix-0 and remix-1.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + (i + 1) + ".wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
            tracks[i] = new StandardTrack("remix-" + i, "Remix " + i, "", AUDIO + (i + 1) + ".wav", null);
        }
        service.setTracks(tracks);
        // Preparation is asynchronous and play() is only called once it has finished.
        service.prepareTrack(0);
        waitUntil(service::isPrepared);
        service.play();
    }

    @Test
    public void seeksStayWithinTheTrack() throws Exception {
        playFirstOf(1);
        // Seeks clamp to the track: -5 lands on 0 and 200000 on the 60000 ms end.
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
        // Previous on index 0 replays the same track.
        service.previous();
        waitUntil(service::isPlaying);
        assertEquals(0, service.getCurrentPosition());

        service.next();
        waitUntil(() -> service.isPlaying() && service.getCurrentPosition() == 1);
        // Next past the last track stops the service itself.
        service.next();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void skippingTwicePollingAndSeekingBeforeATrackIsPreparedLeaveThePlayerWorking() throws Exception {
        playFirstOf(3);
        // Right after next, the new track is still preparing, so its duration reads 0.
        service.next();
        assertEquals(0, service.getDuration());
        // A seek and a second next made during preparation must not break playback or broadcast an
        // error.
        service.seekTo(15000);
        service.next();
        waitUntil(() -> service.isPlaying() && service.getCurrentPosition() == 2);
        assertEquals(60000, service.getDuration());
        assertEquals(0, errors);
    }

    @Test
    public void anUnreadableDownloadPlaysFromTheWebAndATrackWithNoSourceIsAnError() throws Exception {
        playFirstOf(1);
        StandardTrack downloaded = service.getCurrentTrack();
        // Stores a download row pointing at a file that does not exist.
        service.getContentResolver().insert(CachedMusicProvider.getContentUri(service), downloaded.toContentValues("/gone/remix1.wav"));
        // No media info is registered for remix9.wav, so preparing it fails.
        StandardTrack missing = new StandardTrack("remix-9", "Remix 9", "", AUDIO + "9.wav", null);
        service.setTracks(new StandardTrack[] {downloaded, missing});

        service.prepareTrack(0);
        waitUntil(service::isPrepared);
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        // With the stored file unreadable, the track is played from its web URL instead.
        assertEquals(DataSource.toDataSource(AUDIO + "1.wav"), shadowOf(player).getDataSource());

        service.prepareTrack(1);
        waitUntil(() -> errors == 1);
        assertEquals(MusicService.PlayerStates.ERROR, service.getPlayerState());
    }

    @Test
    public void destroyingTheServiceWhileTheNextTrackLoadsGivesUpAudioFocusAndTheLoad() throws Exception {
        playFirstOf(2);
        // Destroys the service while the next track is still loading.
        service.next();
        service.onDestroy();
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is given up with the same listener it was requested with.
        assertSame(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());

        // Lets the abandoned load finish; it must not move the player out of END.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MusicService.PlayerStates.END, service.getPlayerState());
    }
}
