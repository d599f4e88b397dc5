/*
 * Requests the event list through Api each time the view is created and shows it in an
 * EventsAdapter on the shared list layout. eventsListener both receives the answer and tags the
 * request, so onDestroyView can cancel it by that instance.
 */
package com.evtelio.dj_core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evtelio.dj_core.R;
import com.evtelio.dj_core.adapters.EventsAdapter;
import com.evtelio.dj_core.listeners.VolleyListener;
import com.evtelio.dj_core.models.Events;
import com.evtelio.dj_core.network.Api;

/**
 * Lists the DJ's events from the Graph API.
 */
public class EventsFragment extends ImageLoadingFragment {

	private EventsAdapter adapter;

	/**
	 * A field so the cancel in onDestroyView matches the request it tagged.
	 */
	private VolleyListener<Events> eventsListener = new VolleyListener<Events>() {
		@Override
		public void onResponse(Events response) {
			adapter.updateData(response.getEvents());
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Any failure shows the same short toast and leaves the list as it was.
			Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the track list layout; its list has the id tracks.
		return inflater.inflate(R.layout.fragment_tracks, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new EventsAdapter(getImageLoader());
		((ListView) view.findViewById(R.id.tracks)).setAdapter(adapter);

		Api.getEvents(eventsListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Keeps a late answer from updating an adapter whose view has been destroyed.
		Api.cancelAllRequests(eventsListener);
	}
}
