/*
 * Stand-in for the ImageLoader of xtreme labs' imageutils library, which no registry serves: the
 * members the app calls, handing the loading on to Universal Image Loader.
 */
package com.xtremelabs.imageutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoader {

    public static class Options {
        /**
         * Shown while the image loads, and when it is missing or fails.
         */
        public int placeholderImageResourceId;
    }

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private Options defaultOptions = new Options();

    public ImageLoader(Context context) {
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public void setDefaultOptions(Options options) {
        defaultOptions = options;
    }

    public void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, defaultOptions);
    }

    public void loadImage(ImageView imageView, String url, Options options) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        if (options.placeholderImageResourceId != 0) {
            builder.showImageOnLoading(options.placeholderImageResourceId)
                    .showImageForEmptyUri(options.placeholderImageResourceId)
                    .showImageOnFail(options.placeholderImageResourceId);
        }
        loader.displayImage(url, imageView, builder.build());
    }

    public void loadImageFromResource(ImageView imageView, int resourceId) {
        loader.displayImage("drawable://" + resourceId, imageView);
    }
}
