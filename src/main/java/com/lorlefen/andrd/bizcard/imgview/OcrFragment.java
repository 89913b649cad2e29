/*
 * Retained fragment that scans the host's images one page at a time and then hands the parsed
 * contacts to the contact adder. startScan checks the tesseract language data and either asks
 * before downloading, installs it, or goes straight to preprocessing; restartProcessing re-enters
 * startPreprocessing. For each page a PreprocessTask yields a bitmap, onImageReady starts
 * OcrRecognizeTask, and onOcrResult stores the result and advances pageIndex until the last page,
 * when ParseTextTask runs over all results. Each callback method checks isScanStopped before
 * touching the activity or view, so a canceled or detached fragment drops late results.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.contact.ActivityContactAdder;
import com.lorlefen.andrd.bizcard.ocr.LanguageDataPaths;
import com.lorlefen.andrd.bizcard.ocr.OcrResult;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.Log;
import com.lorlefen.andrd.bizcard.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A Fragment that begins the scan of an image.  A click event leads to the following
 * activation sequence:
 * 1. Install and/or copy the Tesseract data
 * 2. Preprocess the image > temp file
 * 3. Perform OCR on the preprocessed image
 * 4. Parse the text
 * 5. Open the contact adder with the parsed results
 */
public class OcrFragment extends Fragment implements ParseCallback, ScanStatusCallback,
OcrCallback, PreprocessCallback {
	private static final String TAG = OcrFragment.class.getSimpleName();
	/**
	 * Passed into the CardDetailParcel sent to the contact adder; stays UNKNOWN unless setCardType
	 * is called.
	 */
	private CardSourceType cardType = CardSourceType.UNKNOWN;
	/**
	 * Package-visible so ScanButtonListener can set SCAN_STARTED; cancelScan sets SCAN_CANCELED.
	 */
	ScanState scanState = ScanState.NONE;
	private boolean myCard = false;
	/**
	 * Index into imagePaths of the page being processed; onOcrResult advances it by one per
	 * recognized page.
	 */
	private int pageIndex = 0;
	/**
	 * Filled from the host in startPreprocessing and null before that.
	 */
	private List<String> imagePaths;
	/**
	 * One entry per recognized page, in page order, handed as a whole to ParseTextTask.
	 */
	private List<OcrResult> ocrResults = new ArrayList<OcrResult>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// retain this fragment across configuration changes
		setRetainInstance(true);
	}
	
	public void setMyCard(boolean myCard) {
		this.myCard = myCard;
	}
	
	/**
	 * While a scan is under way the start button is hidden and the status text shown; otherwise
	 * the button gets the scan listener. Runs for every new view and again from ScanButtonListener
	 * after it sets SCAN_STARTED.
	 */
	public void updateScanViews(final View parentView) {
		if (scanState != ScanState.NONE) {
			parentView.findViewById(R.id.scan_start_button).setVisibility(View.GONE);
			parentView.findViewById(R.id.scan_status_view).setVisibility(View.VISIBLE);
		} else {
			parentView.findViewById(R.id.scan_start_button).setOnClickListener(scanClickListener);
		}
	}
	
	private final View.OnClickListener scanClickListener = new ScanButtonListener(OcrFragment.this);
	
	public void setCardType(final CardSourceType type) {
		this.cardType = type;
	}
	
	public void cancelScan() {
		scanState = ScanState.SCAN_CANCELED;
	}
	
	private boolean isScanStopped() {
		return (scanState == ScanState.SCAN_CANCELED || getActivity() == null);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = null;
		
		if (container != null) {
			// Inflate the selected view into the container
			view = inflater.inflate(R.layout.imageviewer_bottom_fragment, 
					container, false);
			updateScanViews(view);
		}
		
		return view;
	}

	/**
	 * Reads the OCR language from preferences, defaulting to "eng", and stops with an error dialog
	 * when external storage is unavailable.
	 */
	final void startScan() {

		final Activity activity = getActivity();
		
		if (isScanStopped()) return;

		final String selectedLanguageCode = PreferenceManager
				.getDefaultSharedPreferences(activity).getString(
						"sourceLanguageCodeOcrPref", "eng");

		final File storageDirectory = AppUtils
				.getExternalStorageDir(activity);
		if (storageDirectory == null) {
			AppUtils.showErrorDialog(activity,
					R.string.externalStorageUnavailableMsg);
			return;
		}

		// Check if the necessary tesseract lang files exist
		final TessDataInstaller installer = new TessDataInstaller(
				activity.getApplicationContext(), OcrFragment.this,
				selectedLanguageCode, LanguageDataPaths.getDataPath(activity, selectedLanguageCode),
				storageDirectory.toString());

		// DOWNLOAD_AND_INSTALL asks the user first, INSTALL runs the installer task at once, and
		// any other status means the data is present, so preprocessing starts directly.
		final DownloadStatus installStatus = installer.checkStatus();

		if (installStatus == DownloadStatus.DOWNLOAD_AND_INSTALL) {
			Log.v(TAG, "confirming downloadAndInstall for "
					+ selectedLanguageCode);
			String dataPath = LanguageDataPaths.getDataPath(activity, selectedLanguageCode);
			confirmDownload(installer, dataPath);

		} else if (installStatus == DownloadStatus.INSTALL) {
			Log.v(TAG, "Installing for " + selectedLanguageCode);
			installer.execute();
		} else {
			Log.v(TAG, "Tesseract files already exist for "
							+ selectedLanguageCode
							+ ". Continuing... ");
			startPreprocessing();
		}
	}
	
	/** 
	 * Confirm that the user wants to proceed with language data download
	 */
	private void confirmDownload(final TessDataInstaller downloader, final String dataPath) {
		// The message starts with the data path. Ok runs the installer through
		// ConfirmDownloadListener; Cancel leads through DownloadAgainListener to an info dialog
		// that finishes the activity.
		final FragmentActivity activity = getActivity();
		if (isScanStopped()) return;
		
		new AlertDialog.Builder(getActivity())
		.setMessage(
				dataPath
						+ getResources().getString(
								R.string.downloadReqdMsg))
						.setTitle("Confirm")
						.setPositiveButton("Ok",
								new ConfirmDownloadListener(this, downloader))
						.setNegativeButton("Cancel",
								new DownloadAgainListener(this, dataPath, activity))
		.create().show();
	}
	
	/** 
	 * Start preprocessing the selected images once the language files are available.
	 */
	private void startPreprocessing() {
		final FragmentActivity activity = getActivity();
		if (isScanStopped()) return;
		
		// The host activity must implement OcrHost; its list fixes how many pages are scanned, and
		// an empty list ends with an error dialog.
		imagePaths = ((OcrHost)activity).getImagePaths();

		if (imagePaths.isEmpty()) {
			Log.e(TAG, "No image files selected");
			AppUtils.showErrorDialog(activity,
					R.string.preprocessUnhandledMsg);
		} else {
			preprocessCurrentImage();
		}
	}
	
	/** 
	 * Preprocess the current selected image into a temp file.
	 */
	private void preprocessCurrentImage() {
		final FragmentActivity activity = getActivity();
		if (isScanStopped()) return;
		
		// The temp name keeps the last path segment, e.g. /sdcard/card.jpg gives
		// preprocess-card.jpg; with no slash lastIndexOf returns -1, so the whole path is kept.
		final String imagePath = imagePaths.get(pageIndex);
		final String rootFileName = imagePath.substring(
				imagePath.lastIndexOf('/') + 1);
		
		final File tempFile = StorageUtil.getTempFile("preprocess-" + rootFileName, activity);
		// A null temp file shows an error dialog and the scan goes no further.
		if (tempFile == null) {
			Log.e(TAG, "temp file obtained was null");
			AppUtils.showErrorDialog(activity,
					R.string.preprocessUnhandledMsg);
		} else {
			final String targetFile = tempFile.getAbsolutePath();
			new PreprocessTask(this, imagePath, targetFile).execute();
		}
	}

	// ScanStatusCallback 
	@Override
	public void showStatus(int resId) {
		// Both status methods write to scan_status_view, which updateScanViews reveals once
		// scanning starts.
		if (isScanStopped()) return;
		((TextView)getView().findViewById(R.id.scan_status_view)).setText(resId);
	}
	
	@Override
	public void showStatusText(String text) {
		if (isScanStopped()) return;
		((TextView)getView().findViewById(R.id.scan_status_view)).setText(text);
	}
	
	@Override
	public void reportProgress(int progress) {
		// Progress goes to the host activity, not to a view in this fragment.
		final FragmentActivity activity = getActivity();
		if (isScanStopped()) return;
		
		((OcrHost)activity).updateProgress(progress);
	}
	
	@Override
	public void showDownloadError() {
		Log.e(TAG, "downloadError()");
		final FragmentActivity activity = getActivity();
		if (isScanStopped()) return;
		AppUtils.showErrorDialog(activity,
				R.string.networkUnavailableMsg);
	}
	
	@Override
	public void restartProcessing() {
		// Reloads imagePaths from the host; pageIndex keeps its current value.
		if (isScanStopped()) return;
		startPreprocessing();
	}
	
	@Override
	public void incrementProgress(int step) {
		final FragmentActivity activity = getActivity();
		if (isScanStopped()) return;
		
		((OcrHost)activity).incrementProgress(step);
	}
	
	@Override 
	public void showError(final int errorResId) {
		final FragmentActivity activity = getActivity();
		if (isScanStopped()) return;
		AppUtils.showErrorDialog(activity, errorResId);
	}
	
	@Override
	public void onImageReady(final Bitmap bitmap) {
		final FragmentActivity activity = getActivity();
		// Shows the preprocessed page on the host, then starts OCR on it with the storage
		// directory, the preferences and the page segmentation mode names.
		if (isScanStopped()) return;
		((OcrHost)activity).onPageBitmap(bitmap, pageIndex);

		final File storageDirectory = AppUtils
				.getExternalStorageDir(activity);
		if (storageDirectory != null) {
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(activity);
			final String[] pageSegModes = activity.getResources()
					.getStringArray(R.array.pagesegmentationmodes);
			// Spawn an OCR task passing in the pre-processed image
			new OcrRecognizeTask(OcrFragment.this,
					storageDirectory.toString(), prefs, pageSegModes,
					bitmap, pageIndex, getActivity().getApplicationContext()).execute();
		} else {
			Log.e(TAG, "Unexpected error: storageDirectory was null");
			AppUtils.showErrorDialog(activity,
					R.string.preprocessUnhandledMsg);
		}
	}
	
	@Override
	public void finishScan() {
		
		final FragmentActivity activity = getActivity();
		if (isScanStopped()) return;
		// Result code 100 is set before finishing; the same code is used for an empty OCR result
		// and for a parse error.
		activity.setResult(100);
		activity.finish();
	}
	
	@Override
	public void onOcrResult(final OcrResult result) {
		// Logged before the stop check, so the text is logged even after cancellation; a null
		// result throws here.
		Log.i(TAG, "raw result : " + result.getText());
		final FragmentActivity activity = getActivity();
		if (isScanStopped()) return;
		
		// An empty page ends the whole scan: the activity finishes with result code 100 and
		// results of earlier pages are discarded.
		if (TextUtils.isEmpty(result.getText())) {
			Log.e(TAG, "OCR error : OCR text is empty");
			activity.setResult(100);
			activity.finish();
			return;
		}

		ocrResults.add(result);

		// E.g. with two images, the first result moves pageIndex from 0 to 1 and preprocesses
		// again; the second arrives at index 1 = size - 1 and starts parsing every collected
		// result.
		if (pageIndex < imagePaths.size() - 1) {
			// repeat process for all images
			pageIndex++;
			preprocessCurrentImage();
		} else {
			((OcrHost)activity).onOcrStarted();
			new ParseTextTask(this, ocrResults, false).execute();
		}
	}
	
	@Override
	public void onParseError() {
		Log.e(TAG, "parseError()");
		final FragmentActivity activity = getActivity();
		if (isScanStopped()) return;
		activity.setResult(100);
		activity.finish();
	}

	@Override
	public void openContactAdder(final List contacts) {
		final FragmentActivity activity = getActivity();
		if (isScanStopped()) return;
		final Intent intent = new Intent(activity, ActivityContactAdder.class);
		intent.putExtra("myCard", myCard);
		
		// The first image becomes the card's stored image and the second, if present, the flip
		// side; further images are not passed on. The result is requested with code 3.
		final String storageLocation = imagePaths.size() > 0 ? imagePaths.get(0) : null;
		final String flipStorageLocation = imagePaths.size() > 1 ? imagePaths.get(1) : null;
		final CardDetailParcel cardDetail = new CardDetailParcel(-1, cardType, 
				storageLocation, flipStorageLocation, contacts);
		intent.putExtra("cardDetail", cardDetail);
		
		startActivityForResult(intent, 3);
	}

}
