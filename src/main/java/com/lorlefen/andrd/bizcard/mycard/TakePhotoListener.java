/*
 * Click handler that opens ActivityImageViewer with actionCode 1 and the myCard flag set. It
 * differs from PickImageListener only in that code, and its result also returns under request code
 * 4.
 */
package com.lorlefen.andrd.bizcard.mycard;

import android.content.Intent;
import android.view.View;

import com.lorlefen.andrd.bizcard.imgview.ActivityImageViewer;

class TakePhotoListener implements android.view.View.OnClickListener {
	final MyCardFragment fragment;
		
	
	TakePhotoListener(MyCardFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) { // Take Photo
		final Intent intent = new Intent(this.fragment.getActivity(), ActivityImageViewer.class);
		intent.putExtra("actionCode", 1);
		intent.putExtra("myCard", true);
		this.fragment.startActivityForResult(intent, 4);
	}
}
