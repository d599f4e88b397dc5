/*
 * Shows a music player control bar with a title, elapsed and remaining time labels, a progress
 * seek bar and five transport buttons, and hands every user action to a MusicControllerCallbacks.
 * createControllerView must run first: it inflates the layout and fills the view fields that the
 * other methods dereference. Once tracking begins, a runnable asks the callbacks every half second
 * for elapsed, remaining and total time in milliseconds, redraws the labels and bar, and reposts
 * itself until pause, stopTracking or a seek-bar touch removes it. Button clicks and media keys
 * become seeks, track changes or play/pause toggles, and releasing the seek bar maps its 0–1000
 * position onto the track length.
 */
package com.evtelio.dj_core.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtelio.dj_core.R;
import com.evtelio.dj_core.listeners.MusicControllerCallbacks;

public class MusicDashboard extends FrameLayout implements SeekBar.OnSeekBarChangeListener
{

    private static final String TIME_ZERO = "00:00";
    /**
     * Delay in milliseconds between progress refreshes, also used before the first refresh after
     * tracking starts.
     */
    private static final long HALF_SECOND = 500;
    /**
     * In milliseconds, like getTimeElapsed, so one press moves the track by 15 seconds.
     */
    private static final int FIXED_SEEK_INTERVAL = 15000; //time for forwarding and rewinding the track

    /**
     * Seek-bar scale: progress is in thousandths of the track, so 500 is the midpoint; both the
     * refresh and the seek-release conversion use this value.
     */
    public static final int MAX_SEEK_BAR_POSITION = 1000;

    /**
     * Null until setControlCallbacks; clicks and key dispatch check for null, but tracking, the
     * center toggle and the seek-bar listener use it directly.
     */
    private MusicControllerCallbacks controllerCallbacks;

    private TextView trackTitleView;
    private TextView timeElapsedView;
    private TextView timeRemainingView;
    private SeekBar trackProgressView;

    //Buttons
    private ImageButton previousButton;
    private ImageButton seekBackButton;
    private ImageButton centerButton;
    private ImageButton seekForwardButton;
    private ImageButton nextButton;

    /**
     * Non-null only after createControllerView, and setEnabled uses it as its initialization
     * check.
     */
    private View rootView;


    //Runnables
    @SuppressLint("DefaultLocale") private Runnable trackProgressRunnable = new Runnable()
    {
        @Override public void run()
        {
            float timeEllapsedInSeconds = controllerCallbacks.getTimeElapsed() / 1000; //get ellapsed time in seconds
            timeElapsedView.setText(formatTime(Math.round(timeEllapsedInSeconds))); //format the text


            float timeRemainingInSeconds = controllerCallbacks.getTimeRemaining() / 1000;

            timeRemainingView.setText(formatTime(Math.round(timeRemainingInSeconds)));

            //update progress

            if (timeRemainingInSeconds > 0)
            {
                // The bar moves only while time remains, so at the end it keeps its last position.
                int trackDurationInSeconds = controllerCallbacks.getTrackDuration() / 1000;
                // Fraction of the track played, e.g. 90 s of 180 s gives 0.5 and progress 500.
                float percentage = timeEllapsedInSeconds / trackDurationInSeconds;
                trackProgressView.setProgress(Math.round(MAX_SEEK_BAR_POSITION * percentage));

            }

            //run this runnable again after 0.5 seconds
            postDelayed(this, HALF_SECOND);
        }

        /**
         * Format Time in seconds to something like MM:SS or HH:MM:SS
         */
        private String formatTime(int timeInSeconds)
        {
            // Example: 125 s gives 2 minutes and 5 seconds, shown as "02:05".
            int minutes = timeInSeconds / 60;
            int seconds = timeInSeconds % 60;

            int hours;
            String result;

            // Hours appear only from 60 minutes up; 3725 s gives 62 minutes, then 1 hour and 2
            // minutes, so "01:02:05".
            if (minutes > 59)
            {
                hours = minutes / 60;
                minutes %= 60;
                result = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
            else
            {
                result = String.format("%02d:%02d", minutes, seconds);
            }
            return result;
        }
    };

    private OnClickListener controllerClickListener = new OnClickListener()
    {
        @Override public void onClick(View view)
        {
            // Clicks are ignored until callbacks are set.
            if (controllerCallbacks != null)
            {
                int id = view.getId();
                if (id == R.id.btn_prev)
                {
                    controllerCallbacks.onPreviousClicked();

                }
                else if (id == R.id.btn_seek_back)
                {
                    // Example: at 40000 ms elapsed, seeking back requests 25000 ms.
                    int currentTimeElapsed = controllerCallbacks.getTimeElapsed();
                    int newTimeElapsed = currentTimeElapsed - FIXED_SEEK_INTERVAL;
                    controllerCallbacks.onSeekFinished(newTimeElapsed);

                }
                else if (id == R.id.btn_center)
                {
                    handleCenterButtonClick();
                }
                else if (id == R.id.btn_seek_ahead)
                {
                    int currentTimeElapsed = controllerCallbacks.getTimeElapsed();
                    int newTimeElapsed = currentTimeElapsed + FIXED_SEEK_INTERVAL;
                    controllerCallbacks.onSeekFinished(newTimeElapsed);

                }
                else if (id == R.id.btn_next)
                {
                    // Cleared before requesting the next track so the previous track's times stay
                    // hidden until the next refresh.
                    resetTrackers(); //reset the time labels and the progress bar
                    controllerCallbacks.onNextClicked();

                }
                else
                {
                    // Only the five buttons wired in initControllerView use this listener, so any
                    // other id means it was attached elsewhere.
                    throw new IllegalStateException("Unknown view ID: "+view.getId());
                }
            }
        }
    };

    public MusicDashboard(Context context)
    {
        super(context);
    }

    public MusicDashboard(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    /**
     * Replaces any earlier content and must run before any method that touches the view fields.
     */
    public void createControllerView()
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Clearing first keeps repeated calls from stacking several controllers.
        removeAllViews();

        //create the controller and add to the view
        View controller = makeControllerView();
        addView(controller, params);
    }

    public void setControlCallbacks(MusicControllerCallbacks controlListener)
    {
        this.controllerCallbacks = controlListener;
    }

    /**
     * Needs callbacks and an inflated view; the first refresh comes after half a second, and the
     * runnable then reposts itself.
     */
    public void beginTracking()
    {
        trackTitleView.setText(controllerCallbacks.getTrackTitle());
        postDelayed(trackProgressRunnable, HALF_SECOND);
    }

    /**
     * Cancels the pending refresh; the labels keep their last values.
     */
    public void stopTracking()
    {
        removeCallbacks(trackProgressRunnable);
    }

    public void updateTrackTitle(String title)
    {
        trackTitleView.setText(title);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Starts true, so with no callbacks every key is reported handled without reaching the
        // children.
        boolean res = true;
        if(controllerCallbacks != null)
        {
            int keyCode = event.getKeyCode();
            // Only the first press of a key toggles playback, not auto-repeats or releases.
            final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

            // Playback keys and space go to the center toggle, and their repeats and releases are
            // consumed because res stays true; every other key takes the normal dispatch.
            if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE &&
                    keyCode != KeyEvent.KEYCODE_SPACE && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE && keyCode != KeyEvent.KEYCODE_MEDIA_STOP)
            {
                if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE)
                {
                    res = super.dispatchKeyEvent(event);
                }
                else
                {
                    res = super.dispatchKeyEvent(event);
                }
            }
            else if (uniqueDown)
            {
                handleCenterButtonClick();
                // After a key toggle, focus moves to the center button.
                centerButton.requestFocus();
            }
        }
        return res;

    }

    /**
     * Also sets the five buttons, and throws before createControllerView because they are still
     * null.
     */
    @Override public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled); //set in this ViewGroup
        if (rootView != null)
        {
            //set on buttons as well
            previousButton.setEnabled(enabled);
            seekBackButton.setEnabled(enabled);
            centerButton.setEnabled(enabled);
            seekForwardButton.setEnabled(enabled);
            nextButton.setEnabled(enabled);
        }
        else
        {
            throw new IllegalStateException("Cannot call setEnabled on an uninitialized controller. Make sure you have called createControllerView() before calling this method.");
        }

    }


    private View makeControllerView()
    {
        // Inflated without a parent; addView in createControllerView supplies the layout params.
        rootView = inflate(getContext(), R.layout.view_music_dashboard, null);
        initControllerView(rootView);
        return rootView;
    }

    private void initControllerView(View view)
    {

        trackTitleView = (TextView)view.findViewById(R.id.track_title);
        timeElapsedView = (TextView)view.findViewById(R.id.time_elapsed);
        timeRemainingView = (TextView)view.findViewById(R.id.time_remaining);


        trackProgressView = (SeekBar)view.findViewById(R.id.track_progress);
        trackProgressView.setProgress(0);
        // The seek bar starts disabled until activateControllerView is called.
        trackProgressView.setEnabled(false);
        trackProgressView.setOnSeekBarChangeListener(this);

        previousButton = (ImageButton)view.findViewById(R.id.btn_prev);
        previousButton.setEnabled(false);
        previousButton.setOnClickListener(controllerClickListener);

        seekBackButton = (ImageButton)view.findViewById(R.id.btn_seek_back);
        seekBackButton.setEnabled(false);
        seekBackButton.setOnClickListener(controllerClickListener);

        centerButton = (ImageButton)view.findViewById(R.id.btn_center);
        centerButton.setEnabled(false);
        centerButton.setOnClickListener(controllerClickListener);

        seekForwardButton = (ImageButton)view.findViewById(R.id.btn_seek_ahead);
        seekForwardButton.setEnabled(false);
        seekForwardButton.setOnClickListener(controllerClickListener);

        nextButton = (ImageButton)view.findViewById(R.id.btn_next);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(controllerClickListener);
    }

    public void activateControllerView()
    {

        // Only visible controls are enabled, so a hidden control stays inert.
        trackProgressView.setEnabled(trackProgressView.getVisibility() == VISIBLE);
        previousButton.setEnabled(previousButton.getVisibility() == VISIBLE);
        seekBackButton.setEnabled(seekBackButton.getVisibility() == VISIBLE);
        centerButton.setEnabled(centerButton.getVisibility() == VISIBLE);
        seekForwardButton.setEnabled(seekForwardButton.getVisibility() == VISIBLE);
        nextButton.setEnabled(nextButton.getVisibility() == VISIBLE);
    }

    public void deactivateControllerView()
    {
        trackProgressView.setEnabled(false);
        previousButton.setEnabled(false);
        seekBackButton.setEnabled(false);
        centerButton.setEnabled(false);
        seekForwardButton.setEnabled(false);
        nextButton.setEnabled(false);
    }

    /**
     * Chooses by isPlaying before the toggle: if playing, it shows the play icon, pauses and stops
     * refreshing; otherwise it shows the pause icon, plays and restarts refreshing.
     */
    private void handleCenterButtonClick()
    {
        if(controllerCallbacks.isPlaying())
        {
            centerButton.setImageResource(R.drawable.btn_play);
            controllerCallbacks.onPauseClicked();
            removeCallbacks(trackProgressRunnable);
        }
        else
        {
            centerButton.setImageResource(R.drawable.btn_pause);
            controllerCallbacks.onPlayClicked();
            postDelayed(trackProgressRunnable, HALF_SECOND);
        }
    }

    private void resetTrackers()
    {
        timeElapsedView.setText(TIME_ZERO);
        timeRemainingView.setText(TIME_ZERO);
        trackProgressView.setProgress(0);
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        //do nothing
    }

    /**
     * Stopping refresh during a drag keeps the runnable from moving the thumb under the finger.
     */
    @Override public void onStartTrackingTouch(SeekBar seekBar)
    {
        stopTracking();
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar)
    {
        // The 1.0f forces float division; e.g. progress 250 gives 0.25, and 0.25 of a 200000 ms
        // track seeks to 50000 ms.
        float percentage = 1.0f * seekBar.getProgress() / MAX_SEEK_BAR_POSITION;
        int newTimeElapsed = Math.round(controllerCallbacks.getTrackDuration() * percentage);
        controllerCallbacks.onSeekFinished(newTimeElapsed);
        // beginTracking also reloads the title from the callbacks.
        beginTracking(); //restart tracking now
    }


}
