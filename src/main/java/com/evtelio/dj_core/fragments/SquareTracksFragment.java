/*
 * Lists the tracks of one feed type (CMS, remix or video) in an adapter view. Tracks come from a
 * TRACKS array in the arguments when one is present, and otherwise from an Api request whose
 * listener replaces the tracks and the adapter data. A tap opens a video in an outside viewer or
 * pushes MusicFragment with the whole array. refresh re-fetches without the cache, and
 * onDestroyView cancels this listener's requests when the tracks were fetched.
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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evtelio.dj_core.R;
import com.evtelio.dj_core.activities.MainActivity;
import com.evtelio.dj_core.adapters.SquareTracksAdapter;
import com.evtelio.dj_core.interfaces.RefreshableFragment;
import com.evtelio.dj_core.listeners.VolleyListener;
import com.evtelio.dj_core.models.StandardTrack;
import com.evtelio.dj_core.models.StandardTrack.MediaTypes;
import com.evtelio.dj_core.network.Api;
import com.xtremelabs.imageutils.ImageLoader;

public class SquareTracksFragment extends ImageLoadingFragment implements AdapterView.OnItemClickListener, RefreshableFragment {
    public static final String FEED_TYPE = "feed_type";
    public static final String TRACKS = "tracks";

    /**
     * Indexed by adapter position in onItemClick, so every change is also passed to
     * adapter.updateData.
     */
    private StandardTrack[] tracks;
    private SquareTracksAdapter adapter;
    private MediaTypes feedType;

    /**
     * The same listener object is passed to every fetch and is the key Api.cancelAllRequests uses.
     */
    private VolleyListener<StandardTrack[]> feedListener = new VolleyListener<StandardTrack[]>() {
        @Override
        public void onResponse(StandardTrack[] response) {
            tracks = response;
            adapter.updateData(tracks);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed fetch leaves the current tracks and adapter data as they were.
            Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Only FEED_TYPE is stored here, so instances from this factory always fetch their tracks.
     */
    public static SquareTracksFragment newInstance(MediaTypes feedType) {
        SquareTracksFragment fragment = new SquareTracksFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(FEED_TYPE, feedType);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracks_square, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MainActivity mainActivity = (MainActivity)getActivity();
        // Refresh is offered only while this view exists; onDestroyView turns it off.
        mainActivity.setRefreshAvailable(true);

        AdapterView tracksView = (AdapterView) view.findViewById(R.id.tracks);
        adapter = new SquareTracksAdapter(getImageLoader());
        tracksView.setAdapter(adapter);
        tracksView.setOnItemClickListener(this);

        final ImageLoader.Options options = new ImageLoader.Options();
        // The launcher icon shows as a placeholder while each track image loads.
        options.placeholderImageResourceId = R.mipmap.ic_launcher;
        getImageLoader().setDefaultOptions(options);

        final Parcelable[] parcel = getArguments().getParcelableArray(TRACKS);
        feedType = (MediaTypes)getArguments().getSerializable(FEED_TYPE);

        // An empty array counts as no array and triggers a fetch.
        if (parcel != null && parcel.length > 0) {
            tracks = StandardTrack.toStandardTracks(parcel);
            adapter.updateData(tracks);
        } else {
            // The first load may use the cache; refresh passes false to bypass it.
            fetchDataForType(feedType, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (feedType == MediaTypes.VIDEO_FEED) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            final Uri data = Uri.parse(tracks[position].getTrackUrl());
            intent.setDataAndType(data, "video/*");
            startActivity(intent);
        } else {
            MusicFragment.newInstance(getFragmentManager(), tracks, position, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        final MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.setRefreshAvailable(false);

        final Parcelable[] parcelables = getArguments().getParcelableArray(TRACKS);
        // Requests are cancelled only when the tracks were fetched rather than passed in; the
        // accepted types match those in fetchDataForType.
        if (parcelables == null) {
            MediaTypes feedType = (MediaTypes)getArguments().getSerializable(FEED_TYPE);
            switch (feedType) {
                case CMS_FEED:
                case REMIX_FEED:
                case VIDEO_FEED:
                    Api.cancelAllRequests(feedListener);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported type: " + feedType);
            }
        }
    }

    @Override
    public void refresh() {
        Toast.makeText(getActivity(), R.string.msg_refreshing, Toast.LENGTH_SHORT).show();

        MediaTypes feedType = (MediaTypes)getArguments().getSerializable(FEED_TYPE);
        fetchDataForType(feedType, false);
    }

    /**
     * Maps the feed type to its Api call; a type outside the three throws
     * IllegalArgumentException, and a null type throws NullPointerException at the switch.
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
}
