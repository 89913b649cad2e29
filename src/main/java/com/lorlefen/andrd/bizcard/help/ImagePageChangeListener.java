/*
 * Reacts to page changes in the image flipper. Inside ActivityMain, the sliding menu can be swiped
 * open from anywhere only on the first page; on the other pages only the margin opens it. In the
 * wizard, the button reads Finish on the last page and Next on the others.
 */
package com.lorlefen.andrd.bizcard.help;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.slidingmenu.lib.SlidingMenu;

class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

    final ImageFlipperFragment fragment;
    private final boolean showNext;
    /**
     * This is the flipper's root view, and the button is looked up in it on every page change.
     */
    private final View rootView;

    ImagePageChangeListener(ImageFlipperFragment fragment, boolean showNext, View root) {
        this.fragment = fragment;
        this.showNext = showNext;
        this.rootView = root;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        if (fragment.getActivity() instanceof ActivityMain) {
            if (position == 0) {
                // the menu can be swiped open only from the first page
                ((ActivityMain) fragment.getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            } else {
                ((ActivityMain) fragment.getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            }
        }

        // only show NEXT in first-run wizard
        if (showNext) {
            // The last index is the size minus one, so with five images the button reads Finish at
            // position 4.
            if (position == fragment.fragments.size() - 1) {
                // end of line
                ((Button) rootView.findViewById(R.id.imageflipper_next)).setText("Finish");
            } else {
                ((Button) rootView.findViewById(R.id.imageflipper_next)).setText("Next");
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
