/*
 * Click handler for the flip button; each click calls the owning picker fragment's flipImage.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.view.View;

class FlipListener implements View.OnClickListener {
	final ImagePickerFragment owner;

	FlipListener(final ImagePickerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final View v) {
		owner.flipImage();
	}
}
