/*
 * Plays a list of tracks from a bound Android service and keeps its own copy of the MediaPlayer's
 * state so that getters and seeks can tell which player calls are allowed. A client binds, passes
 * in the track array with setTracks, then calls prepareTrack. A CursorLoader then looks for a
 * downloaded copy, and its completion listener sets the data source and starts asynchronous
 * preparation. Player callbacks update the state, report progress through local broadcasts, and
 * move on to the next track with auto-play set, so that onPrepared starts it. Audio focus changes
 * pause or resume playback, and a foreground notification shows whether it is playing or paused.
 */
package com.evtelio.dj_core.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evtelio.dj_core.R;
import com.evtelio.dj_core.databases.TracksTable;
import com.evtelio.dj_core.listeners.MediaPlayerCallbacks;
import com.evtelio.dj_core.models.StandardTrack;
import com.evtelio.dj_core.providers.CachedMusicProvider;
import com.evtelio.dj_core.receivers.PlayerNotificationReceiver;

public class MusicService extends Service {

    private final static String PLAYER_WIFI_LOCK = "player_wifi_lock";
    /**
     * Extra key that holds the track name on the MEDIA_PREPARED broadcast from onPrepared and on
     * TRACK_COMPLETE.
     */
    public static final String TRACK_NAME = "track_name";

    private MediaPlayer player;
    private WifiManager.WifiLock wifiLock;
    private AudioManager audioManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * MediaPlayer has no way to ask for its state, so every call here that changes the player's
     * state also updates this field right after it.
     */
    private PlayerStates playerState;
    private MusicPlayerCallbacks playerCallbacks;

    /**
     * Stays null until setTracks is called; currentPosition indexes into it.
     */
    private StandardTrack[] tracks;

    /**
     * Index of the track being prepared or played, which every callback reads.
     */
    private int currentPosition;
    /**
     * Set by jumpToTrack and cleared by the first onPrepared that follows it, which then starts
     * playback.
     */
    private boolean isAutoPlay;

    private static final int MUSIC_LOADER_ID = 0;
    private static final int NOTIFICATION_ID = 1;

    /**
     * Clients bind and get the service instance itself from this binder.
     */
    private NewMusicBinder binder = new NewMusicBinder();
    /**
     * Holds the one cursor lookup still in flight; each prepareTrack call replaces it.
     */
    private Loader<Cursor> loader;

    public PlayerStates getPlayerState() {
        return playerState;
    }

    public void setTracks(StandardTrack[] tracks) {
        Log.d("NewMusicStuff", "[NewMusicService: setTracks] " + tracks);
        this.tracks = tracks;
    }

    public StandardTrack getCurrentTrack() {
        Log.d("NewMusicStuff", "[NewMusicService: getCurrentTrack] " + tracks);
        // Returns null before setTracks. Otherwise it returns the track at currentPosition, even
        // while that track is still loading.
        return tracks == null ? null: tracks[currentPosition];
    }

    /**
     * Position in milliseconds, or 0 while the state is IDLE, ERROR or END.
     */
    public int getTimeElapsed() {
        return player != null && isPlayerReady() ? player.getCurrentPosition() : 0;
    }


    public int getCurrentPosition() {
        // Reports 0 while the player is IDLE, ERROR or END, whatever the stored index is.
        return player != null && isPlayerReady() ? currentPosition: 0;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return player != null && isPlayerReady() && player.isPlaying();
    }

    public boolean isPrepared() {
        // True for PREPARED, STARTED, PAUSED, STOPPED and PLAYBACK_COMPLETED. Duration queries and
        // seeks are only made in these states.
        return player != null && isPlayerReady() && playerState != PlayerStates.PREPARING
                && playerState != PlayerStates.INITIALIZED;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("NewMusicStuff", "[NewMusicService: onCreate]");

        this.playerCallbacks = new MusicPlayerCallbacks();
        // The player, Wi-Fi lock and audio manager are created once for each service instance and
        // released in onDestroy.
        initMediaPlayer();

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("NewMusicStuff", "[NewMusicService: onBind]");
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("NewMusicStuff", "[NewMusicService: onStartCommand]");
        // START_NOT_STICKY means the system does not recreate the service if it kills it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("NewMusicStuff", "[NewMusicService: onDestroy]");

        Log.d("NewMusicStuff", "Releasing the player; player state is: "+this.playerState);

        // Removes the notification, then drops a pending track load, gives up audio focus and
        // frees the Wi-Fi lock and the player. Any getter called afterwards sees END.
        stopForeground(true);

        if (this.loader != null) {
            this.loader.reset();
        }
        this.audioManager.abandonAudioFocus(this.audioFocusListener);
        this.wifiLock.release();
        this.player.reset();
        this.player.release();
        this.playerState = PlayerStates.END;

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Removing the app's task stops the service, which runs the cleanup in onDestroy.
        stopSelf();
    }

    public boolean isPlayingTrack(StandardTrack track) {
        // Returns false before setTracks; otherwise compares the given track with the current one
        // using equals.
        return this.tracks != null && track.equals(this.tracks[this.currentPosition]);
    }

    /**
     * The remote URL is only a fallback source. Preparation is deferred to onLoadComplete, which
     * swaps in a downloaded copy when the cache holds one and then calls prepareAsync, or reports
     * an error when no source could be set. If setDataSource throws here, the loader still runs.
     */
    public void prepareTrack(int position) {
        Log.d("NewMusicStuff", "[NewMusicService: prepareTrack]");

        // Stored first because the loader listener and the player callbacks read this index later.
        this.currentPosition = position;

        try {
            Log.d("NewMusicStuff", "Resetting the player, setting the data source and updating the current state");
            // The player is reset before a new source can be set. The state becomes INITIALIZED
            // only if setDataSource returns without throwing.
            this.player.reset();
            this.playerState = PlayerStates.IDLE;
            this.player.setDataSource(this.tracks[position].getTrackUrl());
            this.playerState = PlayerStates.INITIALIZED;
        } catch (Exception e) {
            Log.d("NewMusicStuff", "There was a problem setting data source to: "+this.tracks[position].getTrackUrl());
            e.printStackTrace();
        }

        Log.d("NewMusicStuff", "Trying to load from downloaded musics");
        // The lookup URI is the provider's content URI with the track id added as its last path
        // segment.
        Uri uri = CachedMusicProvider.getContentUri(this)
                .buildUpon().appendPath(this.tracks[position].getId()).build();

        // A loader still pending for an earlier track is reset, so only this track gets prepared.
        if (loader != null) {
            loader.reset();
        }
        loader = new CursorLoader(this, uri, null, null, null, null);

        // When the query finishes, loaderCallbacks receives the cursor and finishes preparing the
        // track.
        loader.registerListener(MUSIC_LOADER_ID, this.loaderCallbacks);
        loader.startLoading();

    }

    public void play() {
        // Moves the service to the foreground with the "playing" notification before playback
        // starts. The MEDIA_PREPARED broadcast sent here carries no track name.
        startForeground(NOTIFICATION_ID, buildNotificationDialog(R.string.playing));

        Intent broadcastIntent = new Intent(PlayerBroadcastActions.MEDIA_PREPARED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

        resume();
    }

    public void pause() {

        // Focus is given up even when nothing is playing, and the notification still switches to
        // "paused".
        this.audioManager.abandonAudioFocus(this.audioFocusListener);

        if (this.player != null && this.player.isPlaying()) {
            this.playerState = PlayerStates.PAUSED;
            this.player.pause();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, buildNotificationDialog(R.string.paused));
        // Passing false leaves the paused notification on screen while the service leaves the
        // foreground.
        stopForeground(false);

    }

    public void resume() {
        // The player starts only when focus is granted; if the request is denied, the state and
        // the sound stay as they were.
        int result = this.audioManager.requestAudioFocus(this.audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.player.start();
            this.playerState = PlayerStates.STARTED;

            startForeground(NOTIFICATION_ID, buildNotificationDialog(R.string.playing));
        }
    }

    public void seekTo(int position) {
        // A seek while the track still loads is dropped, since the player can't seek before it
        // is prepared.
        if (!isPrepared()) {
            return;
        }
        Log.d("NewMusicStuff", "[NewMusicService] seekTo; target position: "+position + " current position: "+player.getCurrentPosition());

        // Clamps the target to the track's range. For example, with a duration of 180000, a target
        // of 200000 becomes 180000 and a target of -500 becomes 0.
        if (position < 0) {
            position = 0;
        } else if (position > this.player.getDuration()) {
            position = this.player.getDuration();
        }

        this.player.seekTo(position);
    }

    public void previous() {
        // From index 0 this passes -1, which jumpToTrack clamps to 0, so the first track is
        // prepared again.
        jumpToTrack(this.currentPosition -1);
    }

    public void next() {
        // From the last index this passes tracks.length, which makes jumpToTrack stop the service.
        jumpToTrack(this.currentPosition +1);
    }

    private void jumpToTrack(int position) {

        // Running past the end of the list, or having no list, ends the service, and onDestroy
        // frees the player.
        if (this.tracks == null || position >= this.tracks.length) {
            stopSelf();
            return;
        }

        this.currentPosition = position < 0 ? 0 : position;
        // Makes the onPrepared that follows call play, so the new track starts on its own.
        this.isAutoPlay = true;

        // TO_NEXT is sent for both next and previous.
        Intent broadcastIntent = new Intent(PlayerBroadcastActions.TO_NEXT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

        // stop is only valid once the player is prepared. prepareTrack resets again anyway.
        if (isPrepared()) {
            this.player.stop();
            this.playerState = PlayerStates.STOPPED;
            this.player.reset();
            this.playerState = PlayerStates.IDLE;
        }

        prepareTrack(this.currentPosition);

    }

    private void initMediaPlayer() {
        Log.d("NewMusicStuff", "[NewMusicService: initMediaPlayer]");
        // A new MediaPlayer starts in the IDLE state.
        this.player = new MediaPlayer();
        this.playerState = PlayerStates.IDLE;

        Log.d("NewMusicStuff", "Creating player, preparing it and updating state");

        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // One callbacks object handles prepared, error, completion and seek-complete events.
        this.player.setOnPreparedListener(this.playerCallbacks);
        this.player.setOnErrorListener(this.playerCallbacks);
        this.player.setOnCompletionListener(this.playerCallbacks);
        this.player.setOnSeekCompleteListener(this.playerCallbacks);

        // The player keeps a partial wake lock while it plays, so the CPU stays awake when the
        // screen is off.
        this.player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        this.wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL,
                PLAYER_WIFI_LOCK);
        // Held for the whole life of the service and released in onDestroy.
        this.wifiLock.acquire();

        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    private Notification buildNotificationDialog(int contentTitle) {

        // The builder is made on the first call, so its ticker and text name the track that was
        // current then. Later calls change only the title.
        if (this.notificationBuilder == null) {

            Intent notificationIntent = new Intent(this, PlayerNotificationReceiver.class);
            // A time-based action makes this intent differ from earlier ones, since PendingIntent
            // matching compares actions.
            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
            notificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            this.notificationBuilder = new NotificationCompat.Builder(this);
            this.notificationBuilder.setContentIntent(pendingIntent);
            this.notificationBuilder.setSmallIcon(android.R.drawable.ic_media_play);
            this.notificationBuilder.setTicker(this.tracks[this.currentPosition].getName());
            this.notificationBuilder.setOngoing(true);
            this.notificationBuilder.setContentText(this.tracks[this.currentPosition].getName());
        }

        // The title switches between the "playing" and "paused" strings.
        this.notificationBuilder.setContentTitle(getString(contentTitle));

        return this.notificationBuilder.build();

    }

    private boolean isPlayerReady() {
        // Ready means any state except IDLE, ERROR or END.
        return this.playerState != PlayerStates.IDLE && this.playerState !=  PlayerStates.ERROR
                && this.playerState != PlayerStates.END;
    }


    /**
     * Matches MediaPlayer's own lifecycle states, plus PREPARING for the time prepareAsync is
     * still running.
     */
    public enum PlayerStates {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, END, ERROR
    }

    public class NewMusicBinder extends Binder {
        public MusicService getService()  {

            return MusicService.this;
        }
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d("NewMusicStuff", "Audio Focus: LOSS? "+(focusChange == AudioManager.AUDIOFOCUS_LOSS) + " LOSS TRANSIENT? "+(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) + " GAIN? "+(focusChange == AudioManager.AUDIOFOCUS_GAIN));

            // Both permanent and short focus losses pause playback, and gaining focus resumes it.
            // Any other focus value is ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    resume();
                    break;
            }
        }
    };

    private Loader.OnLoadCompleteListener<Cursor> loaderCallbacks = new Loader.OnLoadCompleteListener<Cursor>() {

        @Override
        public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
            Log.d("NewMusicStuff", "[NewMusicService: onLoadComplete]");

            String trackUrl = null;
            try {
                // A row in the cursor means a downloaded copy exists, and its FILE_PATH column
                // becomes the source.
                if (data.getCount() > 0) {
                    Log.d("NewMusicStuff", "Found the track in downloaded musics");
                    data.moveToFirst();
                    trackUrl = data.getString(data.getColumnIndex(TracksTable.Columns.FILE_PATH));

                    // Drops the remote URL that prepareTrack set, so the local file can be used in
                    // its place.
                    player.reset();
                    playerState = PlayerStates.IDLE;
                    player.setDataSource(getApplicationContext(), Uri.parse(trackUrl));
                    playerState = PlayerStates.INITIALIZED;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A downloaded copy that can't be read falls back to the remote URL.
                if (playerState == PlayerStates.IDLE) {
                    try {
                        player.setDataSource(tracks[currentPosition].getTrackUrl());
                        playerState = PlayerStates.INITIALIZED;
                    } catch (Exception remoteError) {
                        remoteError.printStackTrace();
                    }
                }
            }

            Log.d("NewMusicStuff", "Preparing the media player and updating the current state");
            data.close();
            // Without a data source there is nothing to prepare, so the error is reported instead.
            if (playerState != PlayerStates.INITIALIZED) {
                playerCallbacks.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
            // Preparation runs in the background and ends in onPrepared or onError.
            player.prepareAsync();
            playerState = PlayerStates.PREPARING;
        }
    };

    private class MusicPlayerCallbacks extends MediaPlayerCallbacks {

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d("NewMusicStuff", "[NewMusicService: onPrepared]");
            // The state is set before play runs, so isPrepared and resume see a prepared player.
            playerState = PlayerStates.PREPARED;

            // Only tracks reached through next, previous or completion start on their own. A
            // direct prepareTrack call waits for play.
            if (isAutoPlay)   {
                isAutoPlay = false;
                play();
            }

            Log.d("NewMusicStuff", "Updating the state and sending a broadcast with media_prepared");
            Intent broadcastIntent = new Intent(PlayerBroadcastActions.MEDIA_PREPARED);
            // The name is read before any track change, so it names the track that was just
            // prepared.
            broadcastIntent.putExtra(TRACK_NAME, tracks[currentPosition].getName());
            LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(broadcastIntent);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            Log.d("NewMusicStuff", "[NewMusicService: onError]");
            playerState = PlayerStates.ERROR;

            Log.d("NewMusicStuff", "Updating the state and sending a broadcast with media_error");
            Intent broadcastIntent = new Intent(PlayerBroadcastActions.MEDIA_ERROR);
            LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(broadcastIntent);

            // Returning true marks the error as handled, so MediaPlayer does not go on to call
            // onCompletion.
            return true;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            playerState = PlayerStates.PLAYBACK_COMPLETED;

            // After the last track the service sends PLAYBACK_ENDED and stays in STOPPED without
            // stopping itself.
            if (currentPosition == tracks.length -1) {
                Intent broadcastIntent = new Intent(PlayerBroadcastActions.PLAYBACK_ENDED);
                playerState = PlayerStates.STOPPED;
                LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(broadcastIntent);
            } else {
                // After this reset the state is IDLE, so jumpToTrack skips its stop step and goes
                // straight to prepareTrack.
                player.reset();
                playerState = PlayerStates.IDLE;

                Intent broadcastIntent = new Intent(PlayerBroadcastActions.TRACK_COMPLETE);
                // The name is taken before next() changes currentPosition, so it names the track
                // that just finished.
                broadcastIntent.putExtra(TRACK_NAME, tracks[currentPosition].getName());
                LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(broadcastIntent);

                next();
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Sent after each seek the player finishes, including seeks clamped by seekTo.
            Intent broadcastIntent = new Intent(PlayerBroadcastActions.SEEK_COMPLETE);
            LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(broadcastIntent);

        }
    }

    /**
     * Action strings for the broadcasts this service sends through LocalBroadcastManager.
     */
    public class PlayerBroadcastActions {
        public static final String MEDIA_ERROR = "media_error";

        public static final String MEDIA_PREPARED = "media_prepared";
        public static final String PLAYBACK_ENDED = "playback_ended";
        public static final String TO_NEXT = "to_next";
        public static final String SEEK_COMPLETE = "seek_completed";
        public static final String TRACK_COMPLETE = "track_complete";

    }
}
