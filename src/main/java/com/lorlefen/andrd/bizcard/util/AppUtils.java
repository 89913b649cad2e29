/*
 * Static helpers for the app's screens: finding external storage and reporting errors through
 * dialogs, decoding scaled-down bitmaps and saving PNGs, showing dialogs and toasts, building
 * debug text, reading preferences, converting rectangles to and from strings, and sending email
 * and logs. The bitmap decoders first read only the image bounds, then pick a power-of-two
 * inSampleSize before decoding the pixels. Error dialogs use CloseActivityListener, so pressing OK
 * also finishes an Activity context, while info dialogs only close themselves. zipAndSendLog shows
 * a blocking progress dialog, then starts LogZipTask with a FragmentLogMailer as its callback.
 */
package com.lorlefen.andrd.bizcard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.MailTo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lorlefen.andrd.bizcard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helper methods
 * 
 */
public class AppUtils {

	private static final String logTag = AppUtils.class.getSimpleName();

	/**
	 * Returns the app's external files directory, or null after showing an error dialog when the
	 * storage state cannot be read, the media is read-only or unmounted, or the lookup throws
	 * NullPointerException. Each of these dialogs finishes an Activity context on OK, so a null
	 * result ends with that screen closed.
	 */
	public static File getExternalStorageDir(Activity context) {
		
		String state = null;
		File ret = null;
		try {
			state = Environment.getExternalStorageState();
		} catch (RuntimeException re) {
			Log.e(logTag, "Is the SD card visible?", re);

			AppUtils.showErrorDialog(context, R.string.sdCardUnavailableError);
			return ret;
		}
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// We can read and write the media
		    try {
		        ret = context.getExternalFilesDir(Environment.MEDIA_MOUNTED);
		    }
		    catch (NullPointerException npe){
				Log.e(logTag, "External storage is unavailable");
		    	AppUtils.showErrorDialog(context, R.string.sdCardFullError);
		    }
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			Log.e(logTag, "External storage is read-only");
			AppUtils.showErrorDialog(context, R.string.sdCardReadOnlyError);
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			Log.e(logTag, "External storage is unavailable");
			AppUtils.showErrorDialog(context, R.string.sdCardCorruptedError);
		}
		
		return ret;
	}

    /**
     * Decodes the image scaled toward 1024x768, basing the sample size on the shorter side and its
     * matching target. A 3264x2448 photo is wider than tall, so 2448/768 = 3.19 rounds to 3,
     * nextPowerOfTwo raises it to 4, and the decode is about 816x612.
     */
    public static Bitmap decodeSampledBitmap(String path, boolean highQuality) {
    	final int reqWidth = 1024;
    	final int reqHeight = 768;
    	
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // In this mode decodeFile allocates no pixels and only fills outWidth and outHeight. If
        // the file cannot be decoded they are -1, so no scaling is chosen and the second decode
        // returns null.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        
        // Calculate inSampleSize
        // Raw height and width of image
        final int height = o.outHeight;
        final int width = o.outWidth;
        o.inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
        	int sampleSize = 1;
        	// A side under half its target rounds to 0, and nextPowerOfTwo(0) is 0, which
        	// BitmapFactory treats like 1.
        	if ( width > height ) {
        		sampleSize = Math.round((float)height / (float)reqHeight);
        	} else {
        		sampleSize = Math.round((float)width / (float)reqWidth);
        	}
        	// want power of 2
            o.inSampleSize = nextPowerOfTwo(sampleSize);
        }
        
        
        if(highQuality){
        	o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        // Decode bitmap with inSampleSize set
        o.inJustDecodeBounds = false;
        o.inPurgeable=true;
        o.inInputShareable=true;
        return BitmapFactory.decodeFile(path, o);

    }
    
    /**
     * Uses the same bounds-then-decode steps with a 70x70 target and the default pixel config. A
     * 640x480 image gives round(480/70) = 7, raised to 8, so the thumbnail decodes at 80x60.
     */
    public static Bitmap decodeThumbnail(String path) {
    	final int reqWidth = 70;
    	final int reqHeight = 70;
    	
    	// Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        
        // Calculate inSampleSize
        // Raw height and width of image
        final int height = o.outHeight;
        final int width = o.outWidth;
        o.inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
        	int sampleSize = 1;
        	if ( width > height ) {
        		sampleSize = Math.round((float)height / (float)reqHeight);
        	} else {
        		sampleSize = Math.round((float)width / (float)reqWidth);
        	}
        	// want power of 2
            o.inSampleSize = nextPowerOfTwo(sampleSize);
        }
    	
        o.inJustDecodeBounds = false;
        o.inPurgeable=true;
        o.inInputShareable=true;
        return BitmapFactory.decodeFile(path, o);
    }
    
    /**
     * Decodes at full size with no sampling, so memory grows with the full pixel count.
     */
    public static Bitmap decodeFullBitmap(String path, boolean highQuality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (highQuality) {
        	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        
        options.inJustDecodeBounds = false;
        options.inPurgeable=true;
        options.inInputShareable=true;
        return BitmapFactory.decodeFile(path, options);
    }


	/**
	 * Writes the bitmap as PNG, creating or overwriting filepath. An IOException from opening the
	 * file propagates; one from closing is logged and then rethrown.
	 */
	public static void saveBitmapAsPng(String filepath, Bitmap photoBitmap)
			throws IOException {

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filepath);
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// PNG is a lossless format, the compression factor (100) is ignored
		} finally {
			try {
				if (out != null) {
					out.close();
				}					
			} catch (IOException e) {
				
				Log.e(logTag,"error closing file", e);
				
				throw e;
			}
		}
		
	}
	
	/**
	 * Copies the highest set bit of n-1 into every lower bit, then adds one. For n = 3, x = 2
	 * (binary 10) spreads to 11 = 3, giving 4; n = 4 also gives 4, so powers of two come back
	 * unchanged; n = 1 gives 1 and n = 0 gives 0.
	 */
	private static int nextPowerOfTwo(final int n) {
		int x = n-1;
		x |= x >> 1;
		x |= x >> 2;
		x |= x >> 4;
		x |= x >> 8;
		x |= x >> 16;
		return (x+1);
	}
	
	/**
	 * show a basic, close-app error dialog
	 * @param context current context. If instanceof Activity, it is finished when OK is pressed
	 */
	public static void showErrorDialog(Context context, int messageResId) {

		new AlertDialog.Builder(context)
				.setMessage(messageResId)
				.setTitle("Error")
				.setNeutralButton("OK",	new CloseActivityListener(context)).create().show();
	}
	/**
	 * Same close-on-OK dialog as showErrorDialog, but with literal text.
	 */
	public static void showErrorMessage(Context context, String message) {

		new AlertDialog.Builder(context)
				.setMessage(message)
				.setTitle("Error")
				.setNeutralButton("OK",	new CloseActivityListener(context)).create().show();
	}
	
	/**
	 * Shows the text as a toast. It may be called from any thread, with any context, as it posts
	 * to the main thread.
	 */
	public static void showMessage(final Context context, final String message) {
		// Posting to the main Looper lets worker threads call this method. The toast appears after
		// the caller has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showInfoDialog(Context context, String message) {
		showMessageDialog(context, "Info", message);
	}
	
	/**
	 * OK only closes the dialog; the activity keeps running.
	 */
	public static void showMessageDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setTitle(title)
		.setNeutralButton("OK",	new DismissDialogListener()).create().show();
	}

	public static int getAppVersion(Activity activity) {
		return new PackageHelper(activity).getVersionCode();
	}
	
	/**
	 * Each field goes on its own line using the platform line separator, with a blank line before
	 * each section.
	 */
	public static String buildDebugInfo(Activity activity) {
		StringBuilder extraDebugInfo = new StringBuilder();
		String NEWLINE = System.getProperty("line.separator");
		extraDebugInfo.append(NEWLINE)
			.append("Application: ").append("CardToContact").append(NEWLINE)
			.append("Version: ").append(getAppVersion(activity)).append(NEWLINE);
		
	    extraDebugInfo.append(NEWLINE)
		    .append("Build: ")
			.append(Build.VERSION.CODENAME).append(" : ")
			.append(Build.VERSION.CODENAME).append(" : ")
			.append(Build.VERSION.INCREMENTAL).append(" : ")
			.append(Build.VERSION.RELEASE).append(" : ")
			.append(Build.VERSION.SDK_INT).append(NEWLINE)

			.append("Version: ").append(Build.FINGERPRINT).append(NEWLINE)
			.append("Tags: ").append(Build.TAGS).append(NEWLINE)
			.append("cpu_abi: ").append(Build.CPU_ABI).append(NEWLINE)
			.append("cpu_abi2: ").append(Build.CPU_ABI2).append(NEWLINE)
			.append("device: ").append(Build.DEVICE).append(NEWLINE);
		
		extraDebugInfo.append(NEWLINE).toString();
		
		return extraDebugInfo.toString();
	}

	/**
	 * Splits the comma-separated preference into a set, so duplicates collapse and order is lost.
	 * An unset preference gives an empty set; a stored empty string gives a set holding one empty
	 * string.
	 */
	public static Set<String> getSelectedAccounts(Context context) {
		
		Set<String> selectedAccounts = new HashSet<String>();
		
		String accounts = PreferenceManager.getDefaultSharedPreferences(context).getString(
				"preference_selected_account", null);

		if (accounts != null) {
			String[] split = accounts.split(",");
			for (String s : split) {
				selectedAccounts.add(s);
			}
			
			return selectedAccounts;
		}
		return selectedAccounts;
	}
	
	/**
	 * Produces left,top,width,height, the format that stringToRect reads back; a null rect gives
	 * an empty string.
	 */
	public static String rectToString(Rect rect) {
		StringBuilder s = new StringBuilder();
		
		if ( rect != null )
			 s.append(rect.left).append(",").append(rect.top).append(",").append(rect.width()).append(",").append(rect.height());
		
		return s.toString();
	}
	
	/**
	 * Turns "10,20,30,40" into Rect(10, 20, 40, 60) by adding width and height to the origin.
	 * Fields past the fourth are ignored; null input, fewer than four fields or a non-integer
	 * field returns null.
	 */
	public static Rect stringToRect(String s) {
		if ( s != null ) {
		
			String[] split = s.split(",");
			if ( split != null && split.length >= 4 ) {
				try {
					int x = Integer.parseInt(split[0]);
					int y = Integer.parseInt(split[1]);
					int w = Integer.parseInt(split[2]);
					int h = Integer.parseInt(split[3]);
					return new Rect(x, y, x+w, y+h);
				} catch (NumberFormatException e) {
					// do nothing
				}
			}
		}

		return null;
	}
	
	/**
	 * Masks out the size bits of screenLayout, so both large and xlarge screens count.
	 */
	public static boolean isLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout 
				& Configuration.SCREENLAYOUT_SIZE_MASK) 
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Sends ACTION_SEND with type message/rfc822, carrying the address parsed from a mailto URI
	 * and the subject. If no app handles it, an error dialog appears whose OK finishes the
	 * activity.
	 */
	public static void sendFeedbackEmail(Fragment f, String subject) {
		try {
			MailTo email = MailTo.parse("mailto:support@cardapp.example");
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	        intent.setType("message/rfc822");
	        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email.getTo()});
	        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	        f.getActivity().startActivity(intent);
		}
		catch(ActivityNotFoundException ex) {
			Log.w(logTag, "Problem with Intent.ACTION_SEND", ex);
			showErrorDialog(f.getActivity(), R.string.helpContactDialogMsg);
		}
	}
	
	public static void zipAndSendLog(Fragment f) {
	
		// The non-cancelable dialog is shown before the task starts and is handed to
		// FragmentLogMailer, which LogZipTask calls back when it finishes.
		ProgressDialog dlg = new ProgressDialog(f.getActivity());
		dlg.setIndeterminate(true);
		dlg.setTitle(R.string.msgWait);
		dlg.setMessage(f.getResources().getString(R.string.logFileCreatingMsg));
		dlg.setCancelable(false);
		
		dlg.show();
		
		FragmentLogMailer logger = new FragmentLogMailer(f, dlg);
		new LogZipTask(logger).execute();
	}

}
