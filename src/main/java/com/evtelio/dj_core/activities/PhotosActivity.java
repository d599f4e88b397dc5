/*
 * Full-screen photo pager. newInstance packs the URL array and a start index into the intent.
 * onCreate unpacks them, builds a PhotosPagerAdapter over the URLs, and jumps the pager to that
 * index.
 */
package com.evtelio.dj_core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evtelio.dj_core.R;
import com.evtelio.dj_core.adapters.PhotosPagerAdapter;

public class PhotosActivity extends Activity {
    private static final String IMAGE_URLS = "image_urls";
    private static final String CURRENT_POSITION = "current_position";

    /**
     * urls is passed as given; position should be within its bounds for setCurrentItem to land on
     * that photo.
     */
    public static void newInstance(Activity activity, String[] urls, int position) {
        Intent intent = new Intent(activity, PhotosActivity.class);
        intent.putExtra(IMAGE_URLS, urls);
        intent.putExtra(CURRENT_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);

        Intent intent = getIntent();
        String[] urls = intent.getStringArrayExtra(IMAGE_URLS);
        // Defaults to 0, the first photo, when the extra is absent.
        int position = intent.getIntExtra(CURRENT_POSITION, 0);

        ViewPager pager = (ViewPager) findViewById(R.id.photos_pager);
        pager.setAdapter(new PhotosPagerAdapter(urls, getFragmentManager()));

        // Called after setAdapter, since the pager needs its adapter to know which items exist.
        pager.setCurrentItem(position);
    }
}
