/*
 * Feeds CardDetailFragment's pages list to the detail pager and names tabs by counting from the
 * end of that list. For a regular card the last page is Notes and the one before is Details; for
 * MyCard the last page is Details. Earlier pages are "Image n", e.g. two images give Image 1 and
 * Image 2.
 */
package com.lorlefen.andrd.bizcard.list;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

// pager adapter over the pages held by the card detail fragment
final class CardDetailPagerAdapter extends FragmentStatePagerAdapter {
	
	final CardDetailFragment cardFragment;
	
	public CardDetailPagerAdapter(CardDetailFragment cardFragment, FragmentManager fm) {
		super(fm);
		this.cardFragment = cardFragment;
	}

	@Override
	public Fragment getItem(int position) {
        return cardFragment.pages.get(position);
    }
	
	@Override
	public CharSequence getPageTitle(int position) {
		if (cardFragment.isMyCard()) {
			if (position == cardFragment.pages.size()-1) 
				return "Details";
			else
				return "Image " + (position+1);
		}else {
			if (position == cardFragment.pages.size()-1)
				return "Notes";
			else if (position == cardFragment.pages.size()-2) 
				return "Details";
			else
				return "Image " + (position+1);
		}
	}
	
	@Override
    public int getCount() 
    {
        return cardFragment.pages.size();
    }

}
