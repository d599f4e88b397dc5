/*
 * Gives each fragment its own ImageLoader, made in onCreate and shared with adapters through
 * getImageLoader. onCreate runs before onCreateView and onViewCreated, so subclasses can hand the
 * loader to adapters while building their views.
 */
package com.evtelio.dj_core.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.ImageView;

import com.xtremelabs.imageutils.ImageLoader;

/**
 * A fragment that shows remote art through its own ImageLoader.
 */
public class ImageLoadingFragment extends Fragment {

    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null until onCreate runs; getImageLoader returns null before then.
        imageLoader = new ImageLoader(getActivity());
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void loadImage(ImageView imageView, String url) {
        imageLoader.loadImage(imageView, url);
    }
}
