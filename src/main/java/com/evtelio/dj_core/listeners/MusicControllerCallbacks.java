/*
 * Button presses and the end of a seek flow to the player; the remaining methods let the dashboard
 * read playback state and the track title.
 */
package com.evtelio.dj_core.listeners;

/**
 * What MusicDashboard asks of the player behind it.
 */
public interface MusicControllerCallbacks {
    void onPreviousClicked();

    void onPlayClicked();

    void onPauseClicked();

    void onNextClicked();

    /**
     * Called once the seek gesture ends, with the point where playback should carry on.
     */
    void onSeekFinished(int targetPosition);

    boolean isPlaying();

    int getTimeElapsed();

    int getTimeRemaining();

    int getTrackDuration();

    String getTrackTitle();
}
