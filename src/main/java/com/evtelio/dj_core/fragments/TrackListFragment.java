/*
 * Shows a tracklist text, given when the fragment is created, in R.id.tracklist. If the text is
 * null or empty, the string R.string.no_tracklist is shown instead.
 */
package com.evtelio.dj_core.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtelio.dj_core.R;

public class TrackListFragment extends Fragment {
    /**
     * Private, so only newInstance can set this argument.
     */
    private static final String TRACKLIST = "tracklist";


    public static void newInstance(FragmentManager manager, String tracklist) {
        final Fragment fragment = new TrackListFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(TRACKLIST, tracklist);
        fragment.setArguments(bundle);

        // Replaces content_frame and adds the transaction to the back stack, so Back returns to
        // the player.
        manager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(TrackListFragment.class.getName()).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracklist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String content = getArguments().getString(TRACKLIST);
        // Null and empty text both fall back to the no-tracklist string.
        if (content == null || content.isEmpty()) {
            content = getString(R.string.no_tracklist);
        }

        TextView contentView = (TextView)view.findViewById(R.id.tracklist);
        contentView.setText(content);
    }
}
