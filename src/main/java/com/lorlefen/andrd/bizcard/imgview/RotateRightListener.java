/*
 * Click handler for the rotate-right button that forwards each click to the picker fragment's
 * rotateRight.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.view.View;

class RotateRightListener implements View.OnClickListener {
	final ImagePickerFragment owner;

	RotateRightListener(final ImagePickerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final View v) {
		owner.rotateRight();
	}
}
