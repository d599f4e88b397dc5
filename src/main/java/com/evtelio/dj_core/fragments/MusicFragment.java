/*
 * Plays a list of tracks through a bound MusicService and shows its state on a MusicDashboard.
 * onViewCreated builds the dashboard, registers one broadcast receiver and then starts and binds
 * the service. On connection the fragment either shows the current track or hands the service the
 * track array and position to prepare. The service then reports progress through local broadcasts
 * that toggle the spinner and the dashboard, while the dashboard drives playback and reads
 * progress through controllerCallbacks. musicService and isServiceBound are shared by all of
 * these, and the arguments Bundle carries the track position and the click flag across view
 * recreation.
 */
package com.evtelio.dj_core.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evtelio.dj_core.R;
import com.evtelio.dj_core.activities.MainActivity;
import com.evtelio.dj_core.listeners.MusicControllerCallbacks;
import com.evtelio.dj_core.models.StandardTrack;
import com.evtelio.dj_core.services.DownloadService;
import com.evtelio.dj_core.services.MusicService;
import com.evtelio.dj_core.views.MusicDashboard;

public class MusicFragment extends ImageLoadingFragment {
    /**
     * Argument key for the index into the track array; onDestroyView overwrites it with the
     * service's current position, so a recreated view looks up the track that was actually
     * playing.
     */
    public static final String TRACK_POSITION = "track_position";
    public static final String MUSIC_TRACKS = "music_tracks";
    /**
     * Argument key for a flag that starts playback on the first MEDIA_PREPARED only;
     * onMediaPrepared clears it after use.
     */
    public static final String IS_CREATED_BY_CLICKED = "is_created_by_click";


    private MusicDashboard controller;
    private MusicService musicService;
    /**
     * Set on connect and cleared on disconnect; together with a non-null musicService it gates
     * every dashboard callback.
     */
    private boolean isServiceBound;
    /**
     * Kept in a field so later view recreations reuse the same intent instead of building a new
     * one.
     */
    private Intent playIntent;

    private ProgressBar loadingSpinner;
    private ImageView trackView;

    /**
     * Until the service is connected and bound, each control is a no-op and each getter returns
     * false, 0 or null.
     */
    private MusicControllerCallbacks controllerCallbacks = new MusicControllerCallbacks() {
        @Override
        public void onPreviousClicked() {
            if (isServiceReady()) {
                // The spinner stays up until the MEDIA_PREPARED broadcast for the new track
                // reaches showContent; tracking is paused only while the service switches tracks.
                showLoading();
                controller.stopTracking();
                musicService.previous();
                controller.beginTracking();
            }
        }

        @Override
        public void onPlayClicked() {
            if (isServiceReady()) {
                musicService.resume();
            }
        }

        @Override
        public void onPauseClicked() {
            if (isServiceReady()) {
                musicService.pause();
            }
        }

        @Override
        public void onNextClicked() {
            if (isServiceReady()) {
                showLoading();
                controller.stopTracking();
                musicService.next();
                controller.beginTracking();
            }
        }

        @Override
        public void onSeekFinished(int targetPosition) {
            if (isServiceReady()) {
                Log.d("NewMusicStuff", "[NewMusicFragment] onSeekFinished; Target Position: " + targetPosition);
                showLoading();
                // The spinner is hidden when SEEK_COMPLETE arrives, through showContent(false),
                // which keeps the current image.
                musicService.seekTo(targetPosition);
            }
        }

        @Override
        public boolean isPlaying() {
            return isServiceReady() && musicService.isPlaying();
        }

        @Override
        public int getTimeElapsed() {
            return !isServiceReady() ? 0 : musicService.getTimeElapsed();
        }

        @Override
        public int getTimeRemaining() {
            // Remaining time is duration minus elapsed, for example 300000 - 120000 = 180000, in
            // whatever unit the service reports.
            return !isServiceReady() ? 0 : musicService.getDuration() - musicService.getTimeElapsed();
        }

        @Override
        public int getTrackDuration() {
            return !isServiceReady() ? 0 : musicService.getDuration();
        }

        @Override
        public String getTrackTitle() {
            return !isServiceReady() ? null : musicService.getCurrentTrack().getName();
        }

        private boolean isServiceReady() {
            // Both checks are needed because onServiceDisconnected clears only the flag and leaves
            // musicService set.
            return (musicService != null && isServiceBound);
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("NewMusicStuff", "[NewMusicFragment: onServiceConnected]");
            isServiceBound = true;

            // The binder is cast to MusicService.NewMusicBinder only on the first connection;
            // later connections reuse the stored service.
            if (musicService == null) {
                Log.d("NewMusicStuff", "musicService was null; getting service from the binder");
                MusicService.NewMusicBinder musicBinder = (MusicService.NewMusicBinder) service;
                musicService = musicBinder.getService();
            }

            // The track-list factory never stores IS_RESUMING_PLAYER, so getBoolean returns false
            // here and the track path is taken.
            final boolean isPlayerResuming = getArguments().getBoolean(MainActivity.IS_RESUMING_PLAYER);
            if (isPlayerResuming) {
                Log.d("NewMusicStuff", "player is resuming!");
                // When resuming, the service already holds a track, so the image and dashboard are
                // shown at once without preparing anything.
                showContent(true);
                activateMusicDashboard();
            } else {
                Parcelable[] parcelables = getArguments().getParcelableArray(MUSIC_TRACKS);
                StandardTrack[] tracks = StandardTrack.toStandardTracks(parcelables);

                Log.d("NewMusicStuff", "player is not resuming! Getting tracks: " + tracks);

                final int position = getArguments().getInt(TRACK_POSITION);
                // For example, with five tracks and position 2, tracks[2] is checked; if it is
                // already playing, nothing is re-prepared. Otherwise the list is set before
                // prepareTrack, because the index refers to that list, and the dashboard waits for
                // MEDIA_PREPARED.
                if (!musicService.isPlayingTrack(tracks[position])) {
                    Log.d("NewMusicStuff", "We are not playing the target track! Update track list and prepare the player!");
                    musicService.setTracks(tracks);
                    musicService.prepareTrack(position);
                } else {
                    Log.d("NewMusicStuff", "We are playing the target track; just show the dashboard!");
                    showContent(true);
                    activateMusicDashboard();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("NewMusicStuff", "[NewMusicFragment: onServiceDisconnected]");
            // The stored service is kept and only the flag is cleared, so the callbacks go inert
            // while the dashboard stops tracking.
            isServiceBound = false;
            deactivateMusicDashboard();
        }
    };

    private BroadcastReceiver playerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("NewMusicStuff", "[NewMusicFragment: onReceive] " + intent.getAction());

            final String action = intent.getAction();
            // One receiver is registered for five separate filters, so the action string decides
            // the handling.
            if (action == null || action.isEmpty()) return;

            if (action.equals(MusicService.PlayerBroadcastActions.MEDIA_PREPARED)) {
                Log.d("NewMusicStuff", "Received media prepared action");
                final String trackName = intent.getStringExtra(MusicService.TRACK_NAME);
                onMediaPrepared(trackName);
            } else if (action.equals(MusicService.PlayerBroadcastActions.TRACK_COMPLETE)) {
                deactivateMusicDashboard();
            } else if (action.equals(MusicService.PlayerBroadcastActions.TO_NEXT)) {
                // The spinner stays up until the next track's MEDIA_PREPARED broadcast hides it.
                Toast.makeText(getActivity(), "Please wait for the next track!", Toast.LENGTH_SHORT).show();
                showLoading();
            } else if (action.equals(MusicService.PlayerBroadcastActions.PLAYBACK_ENDED)) {
                // Only the controller view is reactivated here; tracking is not restarted.
                controller.activateControllerView();
            } else if (action.equals(MusicService.PlayerBroadcastActions.SEEK_COMPLETE)) {
                Log.d("NewMusicStuff", "Received seek complete action");
                showContent(false);
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only instances made by the track-list factory call setHasOptionsMenu(true), so only they
        // show this menu.
        inflater.inflate(R.menu.player, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks an item as handled; ids other than download and tracklist are passed to the
        // superclass.
        boolean result = true;

        final int id = item.getItemId();
        // Until the service has connected there is no current track, so both items do nothing.
        if ((id == R.id.action_download || id == R.id.action_tracklist) && musicService == null) {
            return true;
        }
        if (id == R.id.action_download) {
            onDownloadClicked();
        } else if (id == R.id.action_tracklist) {
            // The current track's description is the text that TrackListFragment displays.
            TrackListFragment.newInstance(getFragmentManager(), musicService.getCurrentTrack().getDescription());
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Relies on musicService being non-null, which the guard in onOptionsItemSelected ensures
     * before calling here.
     */
    private void onDownloadClicked() {
        final Intent downloadIntent = new Intent(getActivity(), DownloadService.class);
        // The TARGET_TRACK extra holds the single current track.
        downloadIntent.putExtra(DownloadService.TARGET_TRACK, musicService.getCurrentTrack());
        getActivity().startService(downloadIntent);

        Toast.makeText(getActivity(), "Saving to downloads...", Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces content_frame and adds the transaction to the back stack, so Back returns to the
     * previous screen; passing true for isCreatedByClick makes playback start once the track is
     * prepared.
     */
    public static void newInstance(FragmentManager fragmentManager, StandardTrack[] tracks, int position, boolean isCreatedByClick) {
        Fragment fragment = new MusicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArray(MUSIC_TRACKS, tracks);
        bundle.putInt(TRACK_POSITION, position);
        bundle.putBoolean(IS_CREATED_BY_CLICKED, isCreatedByClick);
        fragment.setArguments(bundle);
        fragment.setHasOptionsMenu(true);

        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(MusicFragment.class.getName()).commit();
    }

    /**
     * Stores only the resume flag, with no tracks or position, so onServiceConnected takes the
     * resume path whenever the flag is true.
     */
    public static void newInstance(FragmentManager fragmentManager, boolean isResumingPlayer) {
        Fragment fragment = new MusicFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(MainActivity.IS_RESUMING_PLAYER, isResumingPlayer);
        fragment.setArguments(bundle);

        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(MusicFragment.class.getName()).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("NewMusicStuff", "[NewMusicFragment: onViewCreated]");
        loadingSpinner = (ProgressBar)view.findViewById(R.id.loading_spinner);
        trackView = (ImageView)view.findViewById(R.id.player_logo);

        final MainActivity mainActivity = (MainActivity)getActivity();
        // Marked not playing while this screen is shown; onDestroyView writes back the service's
        // real state.
        mainActivity.setPlaying(false);

        Log.d("NewMusicStuff", "Creating music dashboard");
        // The dashboard and receiver are set up before the service is started and bound, so the
        // connection callback and broadcasts find controller ready.
        createMusicDashboard(view);
        registerPlayerReceivers();

        if (playIntent == null) {
            Log.d("NewMusicStuff", "playIntent was null; creating a new intent!");
            playIntent = new Intent(mainActivity, MusicService.class);
        }

        Log.d("NewMusicStuff", "Starting music service and binding");
        // Starting the service as well as binding it keeps it running after the unbind in
        // onDestroyView, which is what lets the resume path find a playing track.
        mainActivity.startService(playIntent);
        mainActivity.bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("NewMusicStuff", "[MusicFragment] onDestroyView");
        // Nulled because showContent checks the spinner for null after the view is gone.
        loadingSpinner = null;
        MainActivity mainActivity = (MainActivity)getActivity();
        // One unregister call removes all five filters registered in registerPlayerReceivers.
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(playerBroadcastReceiver);

        if (musicService != null) {
            mainActivity.setPlaying(musicService.isPlaying());
            // Saves the service's current position so a recreated view checks the track that is
            // now playing rather than the one first clicked.
            getArguments().putInt(TRACK_POSITION, musicService.getCurrentPosition());
        }
        // The binding made in onViewCreated is released even if it never connected.
        getActivity().unbindService(serviceConnection);
    }

    private void registerPlayerReceivers() {
        Log.d("NewMusicStuff", "Registering: media_prepared");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerBroadcastReceiver,
                new IntentFilter(MusicService.PlayerBroadcastActions.MEDIA_PREPARED));

        Log.d("NewMusicStuff", "Registering: seek_completed");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerBroadcastReceiver,
                new IntentFilter(MusicService.PlayerBroadcastActions.SEEK_COMPLETE));

        Log.d("NewMusicStuff", "Registering: track_complete");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerBroadcastReceiver,
                new IntentFilter(MusicService.PlayerBroadcastActions.TRACK_COMPLETE));

        Log.d("NewMusicStuff", "Registering: to_next");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerBroadcastReceiver,
                new IntentFilter(MusicService.PlayerBroadcastActions.TO_NEXT));

        Log.d("NewMusicStuff", "Registering: playback_ended");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerBroadcastReceiver,
                new IntentFilter(MusicService.PlayerBroadcastActions.PLAYBACK_ENDED));
    }

    /**
     * Sets the title, hides the spinner, loads the track image and activates the dashboard, then
     * starts playback only for a user-initiated fragment.
     */
    private void onMediaPrepared(String trackName) {
        Log.d("NewMusicStuff", "[NewMusicFragment: onMediaPrepared]");
        controller.updateTrackTitle(trackName);
        showContent(true);
        activateMusicDashboard();

        if (getArguments().getBoolean(IS_CREATED_BY_CLICKED)) {
            Log.d("NewMusicStuff", "Fragment was user initiated; setting the flag to false and starting the player");
            // The flag is cleared before play, so later MEDIA_PREPARED broadcasts, such as after
            // next or previous, do not call play again.
            getArguments().putBoolean(IS_CREATED_BY_CLICKED, false);
            musicService.play();
        }
    }

    private void createMusicDashboard(View view) {
        // The R.id.player_surface view must be a MusicDashboard, or the cast throws.
        controller = (MusicDashboard)view.findViewById(R.id.player_surface);
        controller.createControllerView();
        controller.setControlCallbacks(controllerCallbacks);
    }

    private void showLoading() {
        Log.d("NewMusicStuff", "[NewMusicFragment: showLoading]");
        loadingSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * loadImage is false after a seek, when the track has not changed, so only the spinner is
     * hidden.
     */
    private void showContent(boolean loadImage) {
        final StandardTrack currentTrack = musicService.getCurrentTrack();
        if (loadingSpinner != null) {
            loadingSpinner.setVisibility(View.GONE);
        }

        if (loadImage && trackView != null) {
            Log.d("NewMusicStuff", "Music Service " + musicService);
            final String url = currentTrack.getImageUrl();
            Log.d("NewMusicStuff", "Updating the image! URL: " + url);

            // The image is loaded through the loader inherited from ImageLoadingFragment.
            loadImage(trackView, url);
        }
    }

    private void activateMusicDashboard() {
        Log.d("NewMusicStuff", "[NewMusicFragment: activateMusicDashboard]");
        // Mirrors deactivateMusicDashboard, which stops tracking before deactivating the view.
        controller.activateControllerView();
        controller.beginTracking();
    }

    private void deactivateMusicDashboard() {
        Log.d("NewMusicStuff", "[NewMusicFragment: deactivateMusicDashboard]");
        controller.stopTracking();
        controller.deactivateControllerView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; any result other than RESULT_OK is reported as a
        // cancelled login.
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(getActivity(), "Login Cancelled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "Login Successful", Toast.LENGTH_SHORT).show();
            MainActivity mainActivity = (MainActivity)getActivity();
            // After a successful login the activity's menu is rebuilt.
            mainActivity.updateMenu();
        }
    }
}
