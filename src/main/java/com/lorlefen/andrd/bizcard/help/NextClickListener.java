/*
 * Drives the Next/Finish button. Before the last page it scrolls one page on. On the last page it
 * shows the main content inside ActivityMain, or, from any other host, starts ActivityMain and
 * finishes the wizard.
 */
package com.lorlefen.andrd.bizcard.help;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorlefen.andrd.bizcard.main.ActivityMain;

class NextClickListener implements View.OnClickListener {

    final ImageFlipperFragment fragment;
    private final ViewPager pager;

    NextClickListener(ImageFlipperFragment fragment, ViewPager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        if (pager.getCurrentItem() != fragment.fragments.size() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else if (fragment.getActivity() instanceof ActivityMain) {
            ((ActivityMain) fragment.getActivity()).getSlidingMenu().showContent();
        } else {
            // this is first-run wizard
            Intent intent = new Intent(fragment.getActivity(), ActivityMain.class);
            fragment.startActivity(intent);
            // Finishing removes the wizard from the back stack, so pressing Back on the main
            // screen does not return to it.
            fragment.getActivity().finish();
        }
    }
}
