/*
 * Supplies the flipper's pages straight from its fragments list, so the page count and order
 * always match that list, and no page has a title. As a state pager adapter, it can destroy page
 * fragments that are far off screen and keep only their saved state.
 */
package com.lorlefen.andrd.bizcard.help;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

final class ImagePagerAdapter extends FragmentStatePagerAdapter {

    final ImageFlipperFragment fragment;

    public ImagePagerAdapter(ImageFlipperFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragment.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return fragment.fragments.size();
    }
}
