/*
 * Shows one image from a URL stored in its arguments. newInstance(String) builds the fragment, the
 * FragmentManager overload also shows it, and onViewCreated loads the URL into R.id.photo through
 * the inherited loader.
 */
package com.evtelio.dj_core.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtelio.dj_core.R;

public class PhotoFragment extends ImageLoadingFragment {
    public static final String IMAGE_URL = "image_url";

    public static PhotoFragment newInstance(String imageUrl) {
        final PhotoFragment fragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Replaces content_frame and adds the transaction to the back stack, so Back returns to the
     * previous screen.
     */
    public static void newInstance(FragmentManager fragmentManager, String imageUrl) {
        Fragment fragment = newInstance(imageUrl);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(PhotoFragment.class.getName()).commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the view from onCreateView here, because onCreateView has already
        // returned it.
        ImageView photoView = (ImageView)getView().findViewById(R.id.photo);
        String imageUrl = getArguments().getString(IMAGE_URL);

        loadImage(photoView, imageUrl);
    }
}
