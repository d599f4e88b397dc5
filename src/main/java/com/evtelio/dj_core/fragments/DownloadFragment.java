/*
 * Reads the stored tracks from CachedMusicProvider into a StandardTrack array that the adapter,
 * the checkbox listener and the tap handler all index by row position. In edit mode, checked
 * tracks collect in checkedTracks; leaving edit mode hands them to CleanupService, which
 * broadcasts ACTION_FILES_DELETED locally, and the receiver queries the provider again.
 * MainActivity's edit button is on only while this view exists.
 */
package com.evtelio.dj_core.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.evtelio.dj_core.R;
import com.evtelio.dj_core.activities.MainActivity;
import com.evtelio.dj_core.adapters.DownloadTracksAdapter;
import com.evtelio.dj_core.databases.TracksTable;
import com.evtelio.dj_core.models.StandardTrack;
import com.evtelio.dj_core.providers.CachedMusicProvider;
import com.evtelio.dj_core.services.CleanupService;

import java.util.ArrayList;

/**
 * Lists the downloaded tracks. A tap plays one from its file; in edit mode the checked tracks are
 * deleted by CleanupService when edit mode is left.
 */
public class DownloadFragment extends ImageLoadingFragment implements AdapterView.OnItemClickListener {

	/**
	 * Replaced on each load; row positions index it directly, so it must stay the array the
	 * adapter shows.
	 */
	private StandardTrack[] tracks;
	private DownloadTracksAdapter adapter;
	private boolean isEditMode = false;
	/**
	 * Tracks chosen in the current edit session, each held at most once.
	 */
	private ArrayList<StandardTrack> checkedTracks = new ArrayList<StandardTrack>();

	private CompoundButton.OnCheckedChangeListener selectionListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The adapter tags each checkbox with its row position.
			StandardTrack track = tracks[(Integer) buttonView.getTag()];
			// Removing first means a track is never listed twice, even if a checkbox reports
			// checked again for the same object.
			checkedTracks.remove(track);
			if (isChecked) {
				checkedTracks.add(track);
			}
		}
	};

	private BroadcastReceiver filesDeletedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads so the deleted tracks' rows go away.
			loadTracks();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tracks, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((MainActivity) getActivity()).setEditAvailable(true);

		ListView tracksView = (ListView) view.findViewById(R.id.tracks);
		adapter = new DownloadTracksAdapter(getImageLoader(), selectionListener);
		tracksView.setAdapter(adapter);
		tracksView.setOnItemClickListener(this);

		// Registered before the first load and unregistered in onDestroyView, so reloads happen
		// only while the adapter exists.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(filesDeletedReceiver,
				new IntentFilter(CleanupService.ACTION_FILES_DELETED));
		loadTracks();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The whole array and the tapped position go to the player so it can move between
		// neighbouring tracks.
		MusicFragment.newInstance(getFragmentManager(), tracks, position, true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((MainActivity) getActivity()).setEditAvailable(false);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(filesDeletedReceiver);
	}

	/**
	 * Toggles edit mode. Leaving it deletes the checked tracks.
	 */
	public void onEditButtonClicked() {
		// Flipped first so the adapter and the deletion check below both see the new mode.
		isEditMode = !isEditMode;
		adapter.setEditMode(isEditMode);

		// Only leaving edit mode deletes; entering never does, and an empty selection starts no
		// service.
		if (!isEditMode && !checkedTracks.isEmpty()) {
			Intent cleanupIntent = new Intent(getActivity(), CleanupService.class);
			// The list is copied into an array for the extra, then cleared so the next edit
			// session starts empty.
			cleanupIntent.putExtra(CleanupService.TRACKS, checkedTracks.toArray(new StandardTrack[checkedTracks.size()]));
			getActivity().startService(cleanupIntent);
			checkedTracks.clear();
		}
	}

	private void loadTracks() {
		// No projection, selection or sort order, so every stored track comes back in the
		// provider's default order.
		Cursor cursor = getActivity().getContentResolver().query(CachedMusicProvider.getContentUri(getActivity()), null, null, null, null);
		tracks = TracksTable.convertToStandardTrack(cursor);
		// The converted array is what the screen keeps, so the cursor can be closed before the
		// adapter is updated.
		cursor.close();
		adapter.updateData(tracks);
	}
}
