/*
 * Click handler that opens ActivityImageViewer with actionCode 2 and the myCard flag set.
 * MyCardFragment.onActivityResult handles the outcome under request code 4.
 */
package com.lorlefen.andrd.bizcard.mycard;

import android.content.Intent;
import android.view.View;

import com.lorlefen.andrd.bizcard.imgview.ActivityImageViewer;

class PickImageListener implements android.view.View.OnClickListener {
	final MyCardFragment fragment;
		
	
	PickImageListener(MyCardFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) { // Pick Image
		final Intent intent = new Intent(fragment.getActivity(), ActivityImageViewer.class);
		intent.putExtra("actionCode", 2);
		intent.putExtra("myCard", true);
		fragment.startActivityForResult(intent, 4);
	}
}
