/*
 * Switches the sliding menu's touch mode as the detail pager changes page. On the first page the
 * menu responds to drags anywhere on screen; on any later page it responds only from the edge
 * margin. Scroll callbacks are ignored.
 */
package com.lorlefen.andrd.bizcard.list;

import android.support.v4.view.ViewPager;

import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.slidingmenu.lib.SlidingMenu;

class DetailPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final CardDetailFragment cardFragment;
	
	DetailPageChangeListener(CardDetailFragment cardFragment) {
		this.cardFragment = cardFragment;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			((ActivityMain)cardFragment.getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}else {
			((ActivityMain)cardFragment.getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}
		
	}
}
