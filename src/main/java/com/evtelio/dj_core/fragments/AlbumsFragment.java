/*
 * Loads the album list through Api into an AlbumsAdapter grid, and a tap requests that album's
 * photos and opens them from the first one. Both answers arrive in long-lived listener fields that
 * also tag the requests, so onDestroyView can cancel whatever is still in flight. The adapter is
 * created in onViewCreated before the first request starts, so the albums listener always finds
 * it.
 */
package com.evtelio.dj_core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evtelio.dj_core.R;
import com.evtelio.dj_core.activities.PhotosActivity;
import com.evtelio.dj_core.adapters.AlbumsAdapter;
import com.evtelio.dj_core.listeners.VolleyListener;
import com.evtelio.dj_core.models.Albums;
import com.evtelio.dj_core.models.Photos;
import com.evtelio.dj_core.network.Api;

/**
 * Shows the DJ's photo albums; a tap opens the album's photos in PhotosActivity.
 */
public class AlbumsFragment extends ImageLoadingFragment implements AdapterView.OnItemClickListener {

	/**
	 * Rebuilt each time the view is created; albumsListener and onItemClick both use it.
	 */
	private AlbumsAdapter adapter;

	/**
	 * Kept as a field because Api.cancelAllRequests matches requests by this same listener
	 * instance.
	 */
	private VolleyListener<Albums> albumsListener = new VolleyListener<Albums>() {
		@Override
		public void onResponse(Albums response) {
			// Replaces every tile at once; if the response has no data array the grid shows no
			// tiles.
			adapter.updateData(response.getAlbums());
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
		}
	};

	private VolleyListener<Photos> photosListener = new VolleyListener<Photos>() {
		@Override
		public void onResponse(Photos response) {
			// No URLs when the album has no photos: there is nothing to page through.
			String[] urls = response.getImageUrls();
			if(urls != null)
				PhotosActivity.newInstance(getActivity(), urls, 0);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the square track layout; its grid has the id tracks.
		return inflater.inflate(R.layout.fragment_tracks_square, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AdapterView albumsView = (AdapterView) view.findViewById(R.id.tracks);
		adapter = new AlbumsAdapter(getImageLoader());
		albumsView.setAdapter(adapter);
		albumsView.setOnItemClickListener(this);

		// Requested again whenever the view is recreated, so the list is fetched fresh each time.
		Api.getAlbums(albumsListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped album's id selects the photos; the answer goes to photosListener.
		Api.getAlbumPhotos(photosListener, adapter.getItem(position).getId());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling both keeps late answers from reaching a fragment whose view is gone.
		Api.cancelAllRequests(albumsListener);
		Api.cancelAllRequests(photosListener);
	}
}
