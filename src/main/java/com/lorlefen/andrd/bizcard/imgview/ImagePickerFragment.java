/*
 * Retained fragment that copies a picked image into a local file and applies rotate or flip edits
 * to the current image. acquireImage resolves the picked URI either through the media store's file
 * path or by streaming from the URI, then reports the saved file to the host activity through
 * ImagePickerCallback. Each edit button decodes the image at the host's current path, signals
 * onProcessingStart and runs a task that overwrites that file and later calls deliverBitmap. Once
 * pickerState leaves NONE the button bar is hidden, and SCAN_CANCELED suppresses callbacks and
 * progress updates.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerFragment extends Fragment {
	
	/**
	 * NONE until beginScan; cancel moves it to SCAN_CANCELED, which isCanceled checks before any
	 * view or host call.
	 */
	private PickerState pickerState = PickerState.NONE;
	static final String TAG = ImagePickerFragment.class.getSimpleName();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// retain this fragment across configuration changes
		setRetainInstance(true);
	}
	
	/**
	 * Only ever hides the bar; in the NONE state nothing changes, so a freshly inflated view keeps
	 * the layout's own visibility.
	 */
	public void updateButtonBar(final View parentView) {
		if (pickerState != PickerState.NONE) {
			parentView.findViewById(R.id.button_bar).setVisibility(View.GONE);
			parentView.findViewById(R.id.scan_status_progress).setVisibility(View.VISIBLE);
		}
	}
	
	public void cancel() {
		pickerState = PickerState.SCAN_CANCELED;
	}
	
	private boolean isCanceled() {
		// A detached fragment counts as canceled, so late task completions drop their results
		// instead of touching a missing activity.
		return pickerState == PickerState.SCAN_CANCELED || getActivity() == null;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = null;
		
		// Without a container nothing is inflated, null is returned and no button listeners are
		// attached.
		if (container != null) {
			// Inflate the selected view into the container
			view = inflater.inflate(R.layout.imageviewer_top_fragment, 
					container, false);
			updateButtonBar(view);
			
			view.findViewById(R.id.rl_button).setOnClickListener(rotateLeftListener);
			view.findViewById(R.id.fl_button).setOnClickListener(flipListener);
			view.findViewById(R.id.rr_button).setOnClickListener(rotateRightListener);
		}
		
		return view;
	}
	
	/**
	 * Built once per fragment instance; because the instance is retained, the same listeners are
	 * attached to each newly created view.
	 */
	private final View.OnClickListener rotateLeftListener = new RotateLeftListener(ImagePickerFragment.this);
	private final View.OnClickListener rotateRightListener = new RotateRightListener(ImagePickerFragment.this);
	private final View.OnClickListener flipListener = new FlipListener(ImagePickerFragment.this);
	
	public void beginScan() {
		pickerState = PickerState.SCAN_STARTED;
		updateButtonBar(getView());
	}
	
	/**
	 * Streams the content at uri into destinationFile: the com.google gallery provider is opened
	 * through the content resolver, anything else as a URL. Failures are logged and rethrown, and
	 * the finally block closes both streams either way.
	 */
	private void copyFromUri(final Application application, final Uri uri, final File destinationFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		
		try {
			if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
				in = application.getContentResolver().openInputStream(uri);
			} else {
				URL url = new URL(uri.toString());
			    in = url.openStream();        
			}
			out = new FileOutputStream(destinationFile);
	        
	        // Transfer bytes from in to out
	        if (org.apache.commons.io.IOUtils.copy(in, out) > 0) {
	        	out.flush();
				in.close();
				out.close();
	        }

		} catch (Throwable e) {
			Log.e(TAG, "Error acquiring bitmap from " + uri, e);
			throw e;
		} finally {
			org.apache.commons.io.IOUtils.closeQuietly(in);
			org.apache.commons.io.IOUtils.closeQuietly(out);
		}
	}
	
	/**
	 * Copies the picked image to toPath and, unless canceled, reports it through onImageSaved; any
	 * failure is logged, shown as an error message and the callback is skipped.
	 */
	public void acquireImage(final Application application, Uri imageUri, final File toPath) {
	
		try {
			final String[] filePathColumn = {MediaStore.Images.Media.DATA, 
					MediaStore.Images.Media.DISPLAY_NAME};
			
			Log.i(TAG, "imagePicked uri : " + imageUri);
			
			final Cursor cursor = application.getContentResolver().query(imageUri, 
					filePathColumn, null, null, null);
			
			if (imageUri.toString().startsWith("content://com.android.gallery3d.provider")) {
				imageUri = Uri.parse(imageUri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
			} else if (imageUri.toString().startsWith("content://com.sec.android.gallery3d.provider")) {
				imageUri = Uri.parse(imageUri.toString().replace("com.sec.android.gallery3d", "com.google.android.gallery3d"));
			}
			if (cursor != null) {
			        // Move to first row
			        try {
				        // Only the first row is read; a cursor lacking the DATA or, on the gallery
				        // branch, DISPLAY_NAME column throws and lands in the outer catch.
				        cursor.moveToFirst();
				        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	
				        if (imageUri.toString().startsWith("content://com.google.android.gallery3d")) {
				        	Log.i(TAG, "acquiring image from : " + imageUri);
							cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
							copyFromUri(application, imageUri, toPath);
						} else {
							// Otherwise the DATA column is taken as a local file path and copied
							// byte for byte to toPath.
							final String filePath = cursor.getString(columnIndex);
							Log.i(TAG, "saving image from local path : " + imageUri);
							InputStream in = new FileInputStream(filePath);
							OutputStream out = null;
							try {
								out = new FileOutputStream(toPath);
						        
						        // Transfer bytes from in to out
						        if (org.apache.commons.io.IOUtils.copy(in, out) > 0) {
						        	out.flush();
									in.close();
									out.close();
						        }
							} finally {
								org.apache.commons.io.IOUtils.closeQuietly(in);
								org.apache.commons.io.IOUtils.closeQuietly(out);
							}
						}
			        } finally {
			        	cursor.close();
			        }
			} else if (imageUri != null && imageUri.toString().length() > 0) {
				Log.i(TAG, "cursor is null, acquiring image from : " + imageUri);
				copyFromUri(application, imageUri, toPath);
			} else {
				Log.w(TAG, "selected image is null or empty : " + imageUri);
			}
		} catch (Throwable e) {
			Log.e(TAG, "error saving bitmap", e);
			AppUtils.showErrorMessage(getActivity(), "There was an error retrieving the picked image. Try picking an image local to your device.");
			return;
		}
		Log.v(TAG, "image picked and copied");

		final FragmentActivity activity = getActivity();
		if (isCanceled()) return;
		// The host activity must implement ImagePickerCallback or this cast throws.
		final ImagePickerCallback callback = (ImagePickerCallback)activity;
		if (callback != null) 
			callback.onImageSaved(toPath);
	}
	
	/**
	 * Both progress methods are no-ops once canceled or detached; otherwise they drive the
	 * scan_status_progress bar that updateButtonBar reveals.
	 */
	public void setProgress(final int progress) {
		if (isCanceled()) return;
		((ProgressBar)getView().findViewById(R.id.scan_status_progress)).setProgress(progress);
	}
	
	public void incrementProgress(final int amount) {
		if (isCanceled()) return;
		((ProgressBar)getView().findViewById(R.id.scan_status_progress)).incrementProgressBy(amount);
	}
	
	/**
	 * Runs from the rotate and flip tasks' completion step; the bitmap is dropped if the picker
	 * was canceled or detached.
	 */
	void deliverBitmap(final Bitmap bitmap) {
		final FragmentActivity activity = getActivity();
		if (isCanceled()) return;
		final ImagePickerCallback callback = (ImagePickerCallback)activity;
		if (callback != null) 
			callback.onBitmapAcquired(bitmap);
	}
	
	/**
	 * Does nothing when the host has no current path. The source is decoded on the main thread,
	 * and the empty results list is shared with the task so its completion step can pick up the
	 * edited bitmap.
	 */
	final void rotateLeft() {
		final String imagePath = ((ImagePickerCallback)getActivity()).getImagePath();
		if (imagePath != null) {
			final Bitmap source = AppUtils.decodeSampledBitmap(imagePath, false);
			final List<Bitmap> results = new ArrayList<Bitmap>();
			((ImagePickerCallback)getActivity()).onProcessingStart();
			new RotateLeftTask(ImagePickerFragment.this, source, imagePath, results).execute();
		}
	}

	/**
	 * Same sequence as rotateLeft, using a task that turns the image the other way.
	 */
	final void rotateRight() {
		final String imagePath = ((ImagePickerCallback)getActivity()).getImagePath();
		if (imagePath != null) {
			final Bitmap source = AppUtils.decodeSampledBitmap(imagePath, false);
			final List<Bitmap> results = new ArrayList<Bitmap>();
			((ImagePickerCallback)getActivity()).onProcessingStart();
			new RotateRightTask(ImagePickerFragment.this, source, imagePath, results).execute();
		}
	}

	/**
	 * Same sequence again, with a task that mirrors the image horizontally.
	 */
	final void flipImage() {
		final String imagePath = ((ImagePickerCallback)getActivity()).getImagePath();
		if (imagePath != null) {
			final Bitmap source = AppUtils.decodeSampledBitmap(imagePath, false);
			final List<Bitmap> results = new ArrayList<Bitmap>();
			((ImagePickerCallback)getActivity()).onProcessingStart();
			new FlipTask(ImagePickerFragment.this, source, imagePath, results).execute();
		}
	}
}
