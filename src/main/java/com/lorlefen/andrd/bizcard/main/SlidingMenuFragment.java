/*
 * Fragment that inflates the sliding menu layout, reports each view creation to the app tracker,
 * and holds a SideMenu reference that its owner sets and reads. Because setRetainInstance keeps
 * the instance across configuration changes, that reference survives them too.
 */
package com.lorlefen.andrd.bizcard.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlefen.andrd.menu.view.SideMenu;
import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.AppTracker;

/**
 * Fragment holding the sliding menu layout.
 */
public class SlidingMenuFragment extends Fragment {
	private static final String TAG = SlidingMenuFragment.class.getSimpleName();

	/**
	 * Neither view creation nor reset touches this reference.
	 */
	private SideMenu menu = null;

	/**
	 * Sets retain instance to true.
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// retained across config changes
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentLayout = inflater.inflate(R.layout.sliding_menu_fragment,
				container, false);
		// Runs every time the view is created, so it fires again whenever the view is rebuilt, for
		// example after rotation.
		AppTracker.getInstance().onMenuShown();
		return contentLayout;
	}

	public void reset() {
	}

	public void setMenu(SideMenu menu) {
		this.menu = menu;
	}

	public SideMenu getMenu() {
		return menu;
	}
}
