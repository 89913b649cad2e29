/*
 * Handles the positive button of the language-data download dialog: it closes the dialog and then
 * starts the installer task it was given.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.content.DialogInterface;

class ConfirmDownloadListener implements DialogInterface.OnClickListener {
	final OcrFragment owner;
	private final TessDataInstaller downloadTask;

	ConfirmDownloadListener(OcrFragment owner, 
			final TessDataInstaller downloadTask) {
		this.owner = owner;
		this.downloadTask = downloadTask;
	}
	
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		// Start the download task
		downloadTask.execute();
	}
}
