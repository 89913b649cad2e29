/*
 * Manages the app's files on external storage. It checks whether storage is mounted writable and
 * resolves or creates the app-specific Temp, Backup, db and pictures folders. It then hands out
 * file paths for captures, album copies, backups, unzip targets and vCards. Public methods usually
 * check writability first, then go through private directory helpers that all rely on
 * getExternalDirectory. Failures show an error dialog or message on the given activity and come
 * back as null rather than an exception, except where IOException is declared.
 */
package com.lorlefen.andrd.bizcard.util;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.lorlefen.andrd.bizcard.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageUtil {

	private static final String tag = StorageUtil.class.getSimpleName();

	/**
	 * Returns true only for the MEDIA_MOUNTED state. Read-only, removed or any other state gives
	 * false.
	 */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		// Only a full mount counts as writable.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		return mExternalStorageAvailable && mExternalStorageWriteable;
	}

	/**
	 * The folder name must start with eight digits in year, month, day order, as the
	 * "yyyyMMdd_HHmmss" timestamp from saveImageToAlbum does. Shorter input makes substring throw.
	 * The result is pictures/year/month/day, or null when it can't be created.
	 */
	private static File getAlbumDirectory(String foldername, Activity activity) {
		String year = foldername.substring(0, 4);
		String month = foldername.substring(4, 6);
		String day = foldername.substring(6, 8);

		File pictureDir = getExternalDirectory(Environment.DIRECTORY_PICTURES,
				activity);
		File albumDir = new File(pictureDir,
				String.format("%s/%s/%s", new Object[] { year, month, day }));

		// The exists check comes first because mkdirs returns false for a directory that is
		// already there, which would wrongly be treated as a failure.
		if ((!albumDir.exists()) && (!albumDir.mkdirs())) {
			Log.e(tag,
					"error creating album directory " + albumDir.getPath());
			AppUtils.showErrorDialog(activity, R.string.dirCreateError);
			albumDir = null;
		} else {
			// The .nomedia marker is written in the pictures root, which also covers the dated
			// subfolders beneath it. Failing to create it is only logged.
			File nomedia = new File(pictureDir, ".nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					Log.e(tag, "error creating nomedia file", e);
				}
			}
		}

		return albumDir;
	}

	/**
	 * Returns the app's Temp folder, creating it and its .nomedia marker if needed. The result is
	 * null, after an error dialog, when external storage is unavailable or the folder can't be
	 * made.
	 */
	private static File getTempDirectory(Activity activity) {
		File tempDir = getExternalDirectory("Temp", activity);

		File result = null;
		if (tempDir == null) {
			Log.e(tag, "error creating temp directory " + tempDir);
			AppUtils.showErrorDialog(activity, R.string.dirCreateError);
		} else if ((!tempDir.exists()) && (!tempDir.mkdirs())) {
			Log.e(tag, "error creating temp directory " + tempDir.getPath());
			AppUtils.showErrorDialog(activity, R.string.dirCreateError);
		} else {
			File nomedia = new File(tempDir, ".nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					Log.e(tag, "error creating nomedia file", e);
				}
			}
			result = tempDir;
		}

		return result;
	}

	/**
	 * Works like getTempDirectory for the Backup folder. A folder created here is also opened for
	 * reading and writing by all users, while an existing folder's permissions are left alone.
	 */
	private static File getBackupDirectory(Activity activity) {
		File backupDir = getExternalDirectory("Backup", activity);

		File result = null;
		if (backupDir == null) {
			Log.e(tag, "error creating backup directory " + backupDir);
			AppUtils.showErrorDialog(activity, R.string.dirCreateError);
		} else {
			if (!backupDir.exists()) {
				if (!backupDir.mkdirs()) {
					Log.e(tag, "error creating backup directory "
							+ backupDir.getPath());
					AppUtils.showErrorDialog(activity, R.string.dirCreateError);
					// Stops before the .nomedia step, because there is no directory to put it in.
					return result;
				}
				backupDir.setReadable(true, false);
				backupDir.setWritable(true, false);
			}
			File nomedia = new File(backupDir, ".nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					Log.e(tag, "error creating nomedia file", e);
				}
			}
			result = backupDir;
		}

		return result;
	}

	/**
	 * Gives the named subfolder of the app's external files area only when storage is mounted
	 * read-write. Each other state shows its own error dialog: unreadable state, a
	 * NullPointerException from the lookup, read-only, or anything else. In those cases it returns
	 * null.
	 */
	private static File getExternalDirectory(String folder, Activity activity) {
		File file = null;
		String state;
		try {
			state = Environment.getExternalStorageState();
		} catch (RuntimeException e) {
			Log.e(tag, "Is the SD card visible?", e);

			AppUtils.showErrorDialog(activity, R.string.sdCardUnavailableError);
			return file;
		}
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				file = activity.getExternalFilesDir(folder);
			} catch (NullPointerException e) {
				Log.e(tag, "External storage is unavailable");
				AppUtils.showErrorDialog(activity,
						R.string.sdCardFullError);
			}
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			Log.e(tag, "External storage is read-only");
			AppUtils.showErrorDialog(activity, R.string.sdCardReadOnlyError);
		} else {
			Log.e(tag, "External storage is unavailable");
			AppUtils.showErrorDialog(activity,
					R.string.sdCardCorruptedError);
		}

		return file;
	}

	/**
	 * Deletes only the direct entries of the temp folder. A failed delete, such as a non-empty
	 * subfolder, is logged and skipped. True means the folder was found, not that every delete
	 * worked.
	 */
	public static boolean clearTempDirectory(Activity activity) {
		boolean result = false;
		File tempDir = getTempDirectory(activity);
		if (tempDir == null) {
			AppUtils.showErrorDialog(activity, R.string.tempDirClearError);
		} else {
			File[] files = tempDir.listFiles();
			if ((files != null) && (files.length > 0)) {
				for (File file : files) {
					if (file.delete())
						continue;
					Log.e(tag,
							"error deleting temporary file : "
									+ file.getAbsolutePath());
				}
			}

			result = true;
		}

		return result;
	}

	/**
	 * Always names the same file, capture.jpg, in the temp folder, so a new capture overwrites the
	 * last one. Only the path is returned; the file isn't created here.
	 */
	public static File getCaptureFile(Activity activity) {
		File captureFile = null;
		if (!isExternalStorageWritable()) {
			AppUtils.showErrorDialog(activity,
					R.string.externalStorageWriteErrorMsg);
			Log.e(tag,
					"cannot write to storage media");
		} else {
			File tempDir = getTempDirectory(activity);
			if (tempDir == null)
				AppUtils.showErrorDialog(activity,
						R.string.captureCreateErrorMsg);
			else {
				captureFile = new File(tempDir, "capture.jpg");
			}
		}
		return captureFile;
	}

	/**
	 * Like getCaptureFile, but for the separate flipcapture.jpg path, so two captures can exist at
	 * once.
	 */
	public static File getFlipCaptureFile(Activity activity) {
		File captureFile = null;
		if (!isExternalStorageWritable()) {
			AppUtils.showErrorDialog(activity,
					R.string.externalStorageWriteErrorMsg);
			Log.e(tag,
					"cannot write to storage media");
		} else {
			File tempDir = getTempDirectory(activity);
			if (tempDir == null)
				AppUtils.showErrorDialog(activity,
						R.string.captureCreateErrorMsg);
			else {
				captureFile = new File(tempDir, "flipcapture.jpg");
			}
		}
		return captureFile;
	}

	/**
	 * Copies an image into a new file under pictures/year/month/day and returns its absolute path.
	 * It returns null when storage isn't writable, the folder fails, or the source is missing or
	 * empty. IOException comes from creating or copying the file.
	 */
	public static String saveImageToAlbum(Activity activity, String imgFileName)
			throws IOException {
		String result = null;
		if (!isExternalStorageWritable()) {
			AppUtils.showErrorDialog(activity,
					R.string.externalStorageWriteErrorMsg);
			Log.e(tag,
					"cannot write to storage media");
		} else {
			String ts = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			File albumDir = getAlbumDirectory(ts, activity);
			if (albumDir == null) {
				AppUtils.showErrorDialog(activity, R.string.albumCreateErrorMsg);
				return result;
			}
			Log.v(tag,
					"creating file " + ts + ".jpg" + " in dir "
							+ albumDir.getPath());
			// createTempFile makes a new, unique, empty file, for example named from the timestamp
			// plus "_" and a random part ending in ".jpg", so saves within the same second don't
			// collide.
			File album = File.createTempFile(ts + "_", ".jpg", albumDir);
			File srcFile = new File(imgFileName);
			if ((srcFile != null) && (srcFile.exists())
                    && (srcFile.length() != 0L)) {
                InputStream is = new FileInputStream(srcFile);
				OutputStream os = null;
				try {
					os = new FileOutputStream(album);
					long bytesIn = org.apache.commons.io.IOUtils.copy(is, os);
					// The finally block closes both streams whatever happens. closeQuietly ignores
					// errors, including on streams already closed here.
					if (bytesIn > 0L) {
						os.flush();
						is.close();
						os.close();
					}
				} finally {
					org.apache.commons.io.IOUtils.closeQuietly(is);
					org.apache.commons.io.IOUtils.closeQuietly(os);
				}
				result = album.getAbsolutePath();
			} else {
				// no image to copy, so the empty file made for it goes
				album.delete();
				Log.e(tag,
						"Error saving image to album : "
								+ (srcFile == null ? "null" : srcFile.exists() ? Long
										.valueOf(srcFile.length()) : "doesn't exist"));
				Log.w(tag, "No capture image found. Text Recognition Mode ?");
			}
		}
		return result;
	}

	public static File getTempFile(String fileName, Activity activity) {
		File capFile = null;
		if (!isExternalStorageWritable()) {
			AppUtils.showErrorDialog(activity,
					R.string.externalStorageWriteErrorMsg);
			Log.e(tag,
					"cannot write to storage media");
		} else {
			File tempDir = getTempDirectory(activity);
			if (tempDir == null)
				AppUtils.showErrorDialog(activity,
						R.string.captureCreateErrorMsg);
			else {
				capFile = new File(tempDir, fileName);
			}
		}
		return capFile;
	}

	/**
	 * Uses the given folder, or the public Downloads folder when it is null. The name is
	 * "cardtocontact-backup-" plus a "yyyy_MM_dd_HHmmss" timestamp and ".zip". The file itself
	 * isn't created; the path is null on any failure.
	 */
	public static File createBackupFile(Activity activity, String backupFolder,
			boolean deleteExisting) {
		File backupFile = null;
		if (!isExternalStorageWritable()) {
			AppUtils.showErrorDialog(activity,
					R.string.externalStorageWriteErrorMsg);
			Log.e(tag,
					"cannot write to storage media");
		} else {
			File backupDir = null;
			if (backupFolder != null)
				backupDir = new File(backupFolder);
			else {
				backupDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			}

			if ((backupDir == null)
					|| ((!backupDir.exists()) && (!backupDir.mkdirs())))
				AppUtils.showErrorMessage(activity, "Error creating backup dir "
						+ backupDir);
			else {
				SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
				String ts = df.format(new Date());
				backupFile = new File(backupDir, "cardtocontact-backup-" + ts
						+ ".zip");
				// The name includes the time to the second, so an existing file with that name
				// means a backup was made within the same second.
				if (deleteExisting) {
					if (backupFile.exists()) {
						backupFile.delete();
					}
					backupFile.setReadable(true, false);
				}
			}
		}
		return backupFile;
	}

	/**
	 * Gives an empty "unzipped" folder inside the Backup folder. Any earlier contents are removed
	 * first. It returns null, after a message, when clearing or recreating fails.
	 */
	public static File prepareUnzipDirectory(Activity activity) {
		File unzipDir = null;
		if (!isExternalStorageWritable()) {
			AppUtils.showErrorDialog(activity,
					R.string.externalStorageWriteErrorMsg);
			Log.e(tag,
					"cannot write to storage media");
		} else {
			File backupDir = getBackupDirectory(activity);
			if (backupDir == null)
				AppUtils.showErrorDialog(activity,
						R.string.captureCreateErrorMsg);
			else {
				unzipDir = new File(backupDir, "unzipped");
				if (unzipDir.exists()) {
					try {
						org.apache.commons.io.FileUtils.deleteDirectory(unzipDir);
					} catch (IOException e) {
						Log.e(tag, "Error while clearing unzip directory contents",
								e);
						AppUtils.showErrorMessage(activity,
								"Error clearing contents of directory "
										+ unzipDir
										+ ". Please delete this directory manually.");
						return null;
					}
				}
				// Needed in both cases: the folder never existed, or deleteDirectory has just
				// removed it.
				if (!unzipDir.mkdirs()) {
					AppUtils.showErrorMessage(activity,
							"Failed to create directory " + unzipDir
									+ ". Please create this directory manually.");
					unzipDir = null;
				}
			}
		}
		return unzipDir;
	}

	/**
	 * Removes the whole pictures folder, with every dated album and the .nomedia marker.
	 * getAlbumDirectory recreates them on the next save.
	 */
	public static void clearAlbumDirectory(Activity activity) {
		File albumDir = getExternalDirectory(Environment.DIRECTORY_PICTURES,
				activity);
		if (albumDir != null && albumDir.exists())
			try {
				org.apache.commons.io.FileUtils.deleteDirectory(albumDir);
			} catch (IOException e) {
				Log.e(tag,
						"Error while clearing album directory contents", e);
				AppUtils.showErrorMessage(activity,
						"Error clearing contents of directory " + albumDir
								+ ". Please delete this directory manually.");
			}
	}

	/**
	 * A null or empty path, or a file that is already gone, is ignored. A failed delete is only
	 * logged.
	 */
	public static void deleteImageFile(String imgPath) {
		if (!TextUtils.isEmpty(imgPath)) {
			File image = new File(imgPath);
			if (image.exists())
				if (!image.delete())
					Log.w(tag,
							"deleting image file failed : " + imgPath);
		}
	}

	/**
	 * Makes an existing, non-empty file readable by all users and returns its absolute path. It
	 * returns null when the file is missing or has zero length.
	 */
	public static String getReadableFilePath(String srcFileName,
			Activity activity) {
		File srcFile = new File(srcFileName);
		if ((srcFile == null) || (!srcFile.exists())
                || (srcFile.length() == 0L)) {
            Log.e(tag,
					"Error reading srcFile : "
							+ (srcFile == null ? "null" : srcFile.exists() ? Long
									.valueOf(srcFile.length()) : "doesn't exist"));
			Log.w(tag, "No src file found");
			return null;
		}
		srcFile.setReadable(true, false);
		return srcFile.getAbsolutePath();
	}

	/**
	 * Creates a uniquely named, empty file starting "vcard_" and ending ".vcf" in the temp folder,
	 * readable by all users.
	 */
	public static File createVCardFile(Activity activity) throws IOException {
		File vCardFile = File.createTempFile("vcard_", ".vcf",
				getTempDirectory(activity));
		vCardFile.setReadable(true, false);
		return vCardFile;
	}

	/**
	 * Copies the app database to a "db" subfolder of external storage, overwriting any earlier
	 * copy. The method returns quietly when the folder can't be resolved, and copy errors are only
	 * logged.
	 */
	public static void exportDatabase(Activity activity) {
		File dbFile = activity.getDatabasePath("cardtocontact.db");

		File exportDir = getExternalDirectory("db", activity);
		if (exportDir == null) {
			return;
		}

		if (!exportDir.exists()) {
			exportDir.mkdir();
		}
		// Try-with-resources closes both streams even when the copy fails.
		try (InputStream is = new FileInputStream(dbFile);
				OutputStream os = new FileOutputStream(new File(exportDir,
						"cardtocontact.db"))) {
			org.apache.commons.io.IOUtils.copy(is, os);
		} catch (FileNotFoundException e) {
			Log.w(tag, "Error copying database", e);
		} catch (IOException e) {
			Log.w(tag, "Error copying database", e);
		}
	}
}
