/*
 * Mirrors a bitmap horizontally off the main thread, writes the result as PNG over the same path,
 * then hands a bitmap back to the picker fragment. The caller-supplied results list carries the
 * flipped bitmap from doInBackground to onFlipDone; if it stays empty because the flip or save
 * threw, the image is read from path again instead.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.List;

class FlipTask extends AsyncTask<Void, Void, Boolean> {

	private final Bitmap source;
	private final String path;
	final ImagePickerFragment owner;
	private final List<Bitmap> results;

	FlipTask(final ImagePickerFragment owner, 
			final Bitmap source, final String path, 
			final List<Bitmap> results) {
		this.owner = owner;
		this.source = source;
		this.path = path;
		this.results = results;
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
		try {
			final Matrix matrix = new Matrix();
			// An x scale of -1 with a y scale of 1 mirrors left to right while keeping the size.
			matrix.preScale(-1, 1);
			final Bitmap flipped = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
			AppUtils.saveBitmapAsPng(path, flipped);
			results.add(flipped);
		} catch (Throwable e) {
			Log.e(ImagePickerFragment.TAG, "error saving bitmap", e);
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		onFlipDone(result);
	}

	protected void onFlipDone(final Boolean success) {
		super.onPostExecute(success);
		if (results.size() == 1) {
			owner.deliverBitmap(results.get(0));
		} else {
			owner.deliverBitmap(
					AppUtils.decodeSampledBitmap(path, false));
		}
		// The source is recycled only after delivery, so it must not be used once this task
		// completes.
		if (source != null)
			source.recycle();
	}
}
