/*
 * Starts the label picker: on a fresh start it places a LabelListFragment, given the launching
 * intent's extras as its arguments, as the whole content view, and from then on the fragment sets
 * the result and finishes the activity.
 */
package com.lorlefen.andrd.bizcard.list;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts LabelListFragment as a picker, with the intent's extras as its arguments. The fragment
 * sets the result: 401 with "labels" or "selectedLabel", 402 on cancel.
 */
public class ActivityLabelSelector extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			LabelListFragment frag = new LabelListFragment();
			frag.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, frag).commit();
		}
	}
}
