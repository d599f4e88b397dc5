/*
 * Feeds a pager with one PhotoFragment per image URL, in array order. The page count is the array
 * length, and each page's fragment is created from its URL when the pager asks for it.
 */
package com.evtelio.dj_core.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.evtelio.dj_core.fragments.PhotoFragment;

public class PhotosPagerAdapter extends FragmentPagerAdapter {

    private String[] imageUrls;

	public PhotosPagerAdapter(String[]imageUrls, FragmentManager fm) {
		super(fm);
        this.imageUrls = imageUrls;
	}

	@Override
	public Fragment getItem(int position) {
		return PhotoFragment.newInstance(imageUrls[position]);
	}

	@Override
	public int getCount() {
		return imageUrls.length;
	}
}
