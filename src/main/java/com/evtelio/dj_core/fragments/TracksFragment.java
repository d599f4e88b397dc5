/*
 * Shows the tracks of one feed type in a list, taken either from a track array passed in the
 * arguments or fetched through Api. newInstance stores only the feed type, onViewCreated builds
 * the list and adapter and then either uses the passed tracks or requests the feed with caching
 * on. feedListener's response replaces the tracks array and the adapter data; onItemClick indexes
 * that same array by list position. refresh fetches again with caching off, and onDestroyView
 * cancels the requests tagged with feedListener when no tracks were passed.
 */
package com.evtelio.dj_core.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evtelio.dj_core.R;
import com.evtelio.dj_core.activities.MainActivity;
import com.evtelio.dj_core.adapters.TracksAdapter;
import com.evtelio.dj_core.interfaces.RefreshableFragment;
import com.evtelio.dj_core.listeners.VolleyListener;
import com.evtelio.dj_core.models.StandardTrack;
import com.evtelio.dj_core.models.StandardTrack.MediaTypes;
import com.evtelio.dj_core.network.Api;
import com.xtremelabs.imageutils.ImageLoader.Options;

public class TracksFragment extends ImageLoadingFragment
		implements OnItemClickListener, RefreshableFragment {
	
	/**
	 * Argument keys: TRACKS holds a Parcelable array of StandardTrack, FEED_TYPE a MediaTypes
	 * value.
	 */
	public static final String TRACKS = "tracks", FEED_TYPE = "feed_type";
	
	private ListView tracksView;
	/**
	 * Replaced whole by feedListener; onItemClick indexes it by list position, so it must match
	 * what the adapter shows.
	 */
	private StandardTrack[] tracks;
	private TracksAdapter adapter;
	private MediaTypes feedType;
	
	/**
	 * Only FEED_TYPE is set here, so a fragment built this way has no TRACKS and fetches its feed
	 * from the network.
	 */
	public static TracksFragment newInstance(MediaTypes type) {
		TracksFragment f = new TracksFragment();
		
		Bundle args = new Bundle();
		args.putSerializable(FEED_TYPE, type);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tracks, container, false);
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// The cast requires the host activity to be MainActivity.
		MainActivity activity = (MainActivity)getActivity();
		activity.setRefreshAvailable(true);
		
		tracksView = (ListView)v.findViewById(R.id.tracks);
		adapter = new TracksAdapter(getImageLoader());
		tracksView.setAdapter(adapter);
		tracksView.setOnItemClickListener(this);
		
		Options options = new Options();
		options.placeholderImageResourceId = R.mipmap.ic_launcher;
		getImageLoader().setDefaultOptions(options);

		Parcelable[] parcel = getArguments().getParcelableArray(TRACKS);
		feedType = (MediaTypes)getArguments().getSerializable(FEED_TYPE);
		// An empty array counts as no tracks and triggers a fetch with the cache allowed.
		if(parcel != null && parcel.length > 0) {
			tracks = StandardTrack.toStandardTracks(parcel);
			adapter.updateData(tracks);
		} else {
			fetchDataForType(feedType, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View clickedView,
			int position, long id) {
		// Videos go to any app that handles a video URI; other types open MusicFragment with the
		// whole array and the clicked position.
		if(feedType == MediaTypes.VIDEO_FEED) {
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			Uri video = Uri.parse(tracks[position].getTrackUrl());    
			intent.setDataAndType(video, "video/*"); 
			startActivity(intent);
		} else {
			MusicFragment.newInstance(this.getFragmentManager(), tracks, position, true);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		tracksView = null;
		MainActivity activity = (MainActivity)getActivity();
		activity.setRefreshAvailable(false);

		// Requests are only made when TRACKS was absent, so only then is there anything tagged
		// with feedListener to cancel.
		if(getArguments().getParcelableArray(TRACKS) == null) {
			MediaTypes type = (MediaTypes)getArguments().getSerializable(FEED_TYPE);
			switch (type) {
				case CMS_FEED:
				case REMIX_FEED:
				case VIDEO_FEED:
					Api.cancelAllRequests(feedListener);
					break;
				default:
					throw new IllegalArgumentException("Unsupported type: " + type);
			}
		}
	}

	@Override
	public void refresh() {
		// Passing false makes the request skip Volley's cache, so the feed is always reloaded from
		// the network.
		Toast.makeText(getActivity(), R.string.msg_refreshing, Toast.LENGTH_SHORT).show();
		MediaTypes type = (MediaTypes) getArguments().getSerializable(FEED_TYPE);
		fetchDataForType(type, false);
	}
	
	/**
	 * Maps the feed type to its Api call; all three use feedListener as callback and as
	 * cancellation tag.
	 */
	private void fetchDataForType(MediaTypes type, boolean useCache) {
		switch (type) {
			case CMS_FEED:
				Api.getCMSFeed(feedListener, useCache);
				break;
			case REMIX_FEED:
				Api.getRemixFeed(feedListener, useCache);
				break;
			case VIDEO_FEED:
				Api.getVideoFeed(feedListener, useCache);
				break;
			default:
				throw new IllegalArgumentException("Unsupported type: " + type);
		}
	}

	/**
	 * A null response, which RSSFeedRequest gives for an empty feed, is stored and passed to the
	 * adapter as is.
	 */
	private VolleyListener<StandardTrack[]> feedListener = new VolleyListener<StandardTrack[]>() {
		@Override
		public void onResponse(StandardTrack[] response) {
			tracks = response;
			adapter.updateData(tracks);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// On error only a toast is shown; tracks and the list keep their previous contents.
			Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
		}
	};
}
