/*
 * Click handler for the rotate-left button that forwards each click to the picker fragment's
 * rotateLeft.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.view.View;

class RotateLeftListener implements View.OnClickListener {
	final ImagePickerFragment owner;

	RotateLeftListener(final ImagePickerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final View v) {
		owner.rotateLeft();
	}
}
