package com.evtelio.dj_core.listeners;

import android.media.MediaPlayer;

/**
 * The four MediaPlayer listeners that MusicService sets, in one type.
 */
public abstract class MediaPlayerCallbacks implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {
}
