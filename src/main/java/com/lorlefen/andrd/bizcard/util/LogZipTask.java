/*
 * Runs logcat on the AsyncTask background thread, keeping this app's tag, the Tesseract tags and
 * runtime errors. With writable external storage, the output goes to a temp file named after the
 * package and is zipped beside it as .zip, and the zip path becomes the result; otherwise the raw
 * log text is the result. onPostExecute then calls onZipSuccess when zipped is set,
 * onZipFailure(text) for any other non-null result, and onZipFailure() when a step failed and left
 * the result null.
 */
package com.lorlefen.andrd.bizcard.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Dumps the application's logcat output to a file and zips it. Without
 * writable external storage the log text itself is returned.
 */
public class LogZipTask extends AsyncTask<String, Integer, String> {
	private static final String logTag = LogZipTask.class.getSimpleName();

	/**
	 * Set only after every source file has been written into the zip. It decides success, since
	 * the result string alone cannot tell a zip path from raw log text.
	 */
	private boolean zipped = false;
	
	private LogZipCallback callback;

	public LogZipTask(LogZipCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		return zipLogs(params);
	}

	protected String zipLogs(String... logFiles) {
		String result = null;
		
		try {
			List<String> cmd = new ArrayList<String>();
			cmd.add("logcat");
			cmd.add("-v");
			cmd.add("time");
			cmd.add("-d");
			cmd.add("CardToContact:V");
			cmd.add("TessBaseAPI.java:V");
			cmd.add("Tesseract(native):V");
			cmd.add("AndroidRuntime:E");
			// -d dumps the buffer and exits instead of streaming, -v time adds timestamps, and *:S
			// silences every tag not listed above.
			cmd.add("*:S");
			
			Process process;
			process = Runtime.getRuntime().exec(cmd.toArray(new String[0]));
			
			if ( !StorageUtil.isExternalStorageWritable() ) {
				result = org.apache.commons.io.IOUtils.toString(process.getInputStream());
				return result;
			}			
			
			File tempFile = StorageUtil.getTempFile(callback.getActivity().getPackageName() + ".log", callback.getActivity());
			// A null temp file leaves result null, so the callback gets onZipFailure() with no
			// text.
			if (tempFile == null) {
				Log.e(logTag,"temp file returned was null");
				return result;
			}
			
			String logFileName = tempFile.getAbsolutePath();
			String destFileName = logFileName + ".zip";
				
			org.apache.commons.io.IOUtils.copy(process.getInputStream(), new FileOutputStream(logFileName, false));
			
			ZipOutputStream zipFile = null;
			try {
				String[] srcFiles = new String[] { logFileName };

				zipFile = new ZipOutputStream(new BufferedOutputStream(
						new FileOutputStream(destFileName)));
				
				final int BUFFER = 2048;
				byte data[] = new byte[BUFFER];
				BufferedInputStream srcFile = null;
				
				for (int i = 0; i < srcFiles.length; i++) {
					Log.v(logTag, "Adding to zip " + destFileName + " : " + srcFiles[i]);
					try {
						srcFile = new BufferedInputStream(new FileInputStream(
								srcFiles[i]), BUFFER);
						// The entry is named after the part following the last slash, so the zip
						// holds only the file name.
						ZipEntry entry = new ZipEntry(srcFiles[i].substring(srcFiles[i].lastIndexOf("/") + 1));
						zipFile.putNextEntry(entry);
						int count;
						while ((count = srcFile.read(data, 0, BUFFER)) != -1) {
							zipFile.write(data, 0, count);
						}
					} finally {
						
						try {
							if ( srcFile!= null )
								srcFile.close();
						} catch (IOException ce) {
							Log.e(logTag,"error closing srcFile " + srcFiles[i], ce);
						}
					}
				} // for 
				
				zipped = true;
				result = destFileName;
			} catch (Exception ze) {
				Log.e(logTag, "error zipping log file : " + destFileName, ze);
			} finally {
				
				try {
					if ( zipFile != null )
						zipFile.close();
				} catch (IOException ce) {
					Log.e(logTag,"error closing zipFile " + destFileName);
				}
			}
		} catch (IOException e) {
			Log.e(logTag, "Logger error", e);
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}
	
	protected void deliverResult(String result) {
		super.onPostExecute(result);
		
		if ( zipped ) {
			callback.onZipSuccess(result);
		} else {
			if ( result != null ) {
				callback.onZipFailure(result);
			} else {
				callback.onZipFailure();
			}
		}		
		
	}

	

}
