/*
 * Starts a scan on click: marks the fragment started, swaps its views, notifies the host, then
 * calls startScan.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.view.View;

class ScanButtonListener implements View.OnClickListener {

	final OcrFragment owner;

	ScanButtonListener(final OcrFragment owner) {
		this.owner = owner;
	}

	public void onClick(final View v) {
		owner.scanState = ScanState.SCAN_STARTED;
		owner.updateScanViews(owner.getView());
		((OcrHost)owner.getActivity()).onScanStarted();
		owner.startScan();
	}
}
