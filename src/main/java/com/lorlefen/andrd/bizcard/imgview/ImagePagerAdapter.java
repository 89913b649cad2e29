/*
 * Feeds the viewer's pager straight from ActivityImageViewer.cardImages, so page count and pages
 * follow that list once notifyDataSetChanged is called.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

final class ImagePagerAdapter extends FragmentStatePagerAdapter {

    final ActivityImageViewer viewer;

    public ImagePagerAdapter(final ActivityImageViewer viewer, final FragmentManager fm) {
        super(fm);
        this.viewer = viewer;
    }

    @Override
    public Fragment getItem(final int i) {
        return (Fragment) viewer.cardImages.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gives "image-0", position 1 gives "image-1".
        return "image-" + position;
    }

    @Override
    public int getCount() {
        return viewer.cardImages.size();
    }
}
