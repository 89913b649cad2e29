/*
 * Checks for and fetches one language's data file. checkStatus looks only at the target file and
 * the data path. Running the task copies the stream from dataPath into a .part file, publishing
 * whole-percent progress, then renames it to the target. Progress and the outcome reach the
 * callback on the UI thread. The copy stops early when ProgressCallbackJNIWrapper reports
 * cancellation.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.content.Context;
import android.os.AsyncTask;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Installs one language's OCR data as <storage root>/tessdata/<language>.traineddata, fetched from
 * its data path, and reports through the ScanStatusCallback: progress while it runs, then
 * restartProcessing, or showDownloadError when it failed.
 */
final class TessDataInstaller extends AsyncTask<Void, Integer, Boolean> {
	private static final String TAG = TessDataInstaller.class.getSimpleName();

	private final Context context;
	private final ScanStatusCallback callback;
	private final String dataPath;
	private final File target;

	TessDataInstaller(Context context, ScanStatusCallback callback, String languageCode,
			String dataPath, String storageRoot) {
		this.context = context;
		this.callback = callback;
		this.dataPath = dataPath;
		// Example: storage root "root" and code "eng" give root/tessdata/eng.traineddata.
		this.target = new File(new File(storageRoot, "tessdata"), languageCode + ".traineddata");
	}

	/**
	 * INSTALLED when the data is there; INSTALL when its data path is a local file, which needs
	 * no network; otherwise DOWNLOAD_AND_INSTALL.
	 */
	DownloadStatus checkStatus() {
		if (target.isFile()) {
			return DownloadStatus.INSTALLED;
		}
		// Only the target's existence counts as installed; the file's size or contents are not
		// checked.
		return dataPath.startsWith("file:") ? DownloadStatus.INSTALL : DownloadStatus.DOWNLOAD_AND_INSTALL;
	}

	@Override
	protected void onPreExecute() {
		// Called directly, so the callback shows 0% before the first chunk arrives.
		onProgressUpdate(0);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The data is written beside the target and takes its name only when whole.
		final File partial = new File(target.getPath() + ".part");
		try {
			// The mkdirs result is ignored; if the folder cannot be made, opening the output
			// stream throws an IOException and the task returns false.
			target.getParentFile().mkdirs();
			final URLConnection connection = new URL(dataPath).openConnection();
			// This is -1 when the size is unknown; progress then stays at 0 until the end.
			final long length = connection.getContentLengthLong();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
				final byte[] buffer = new byte[65536];
				long done = 0;
				int reported = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (ProgressCallbackJNIWrapper.isCancelled()) {
						// Returning here still closes both streams and deletes the .part file.
						return false;
					}
					out.write(buffer, 0, n);
					done += n;
					// Example: length 1,000,000 and done 65,536 give 6, which is published; the
					// next chunk reaches 13. A percentage is published only when it grows.
					if (length > 0 && done * 100 / length > reported) {
						reported = (int) (done * 100 / length);
						publishProgress(reported);
					}
				}
			}
			// The try-with-resources has closed both streams by now, so only a complete copy is
			// renamed; the rename's success is the task's result.
			return partial.renameTo(target);
		} catch (IOException e) {
			Log.e(TAG, "language data could not be fetched from " + dataPath, e);
			return false;
		} finally {
			// Runs on every path; after a successful rename the .part file is gone, otherwise this
			// removes the partial data.
			partial.delete();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		callback.reportProgress(progress[0]);
		callback.showStatusText(context.getString(R.string.downloadProgressMsg, progress[0]));
	}

	@Override
	protected void onPostExecute(Boolean installed) {
		if (installed) {
			callback.restartProcessing();
		} else {
			callback.showDownloadError();
		}
	}
}
