/*
 * Shows the empty card detail layout and only logs when its activity is created; with no container
 * it returns null and creates no view.
 */
package com.lorlefen.andrd.bizcard.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.Log;

public class CardDetailBlankFragment extends Fragment {
	private static final String TAG = CardDetailBlankFragment.class.getSimpleName();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.w(TAG, "fragment created");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    if (container == null) {
	        // Currently in a layout without a container, so no reason to create our view.
	        return null;
	    }

	    // attachToRoot is false because the fragment manager adds the returned view to the
	    // container itself.
	    return inflater.inflate(R.layout.card_detail_blank_fragment,
	            container, false);
	}

}
