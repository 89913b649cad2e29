/*
 * Decides on each launch whether to ask for a rating, storing a launch count, a first-launch time
 * and a stop flag in the private "apprater" preferences. When both limits are met, showRateDialog
 * builds an AppRaterDialog whose listeners all share one editor. The context must be a
 * FragmentActivity for the cast in showRateDialog.
 */
package com.lorlefen.andrd.bizcard.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.lorlefen.andrd.bizcard.R;

public class AppRater {

    private final static long MIN_LAUNCHES_FOR_REVIEW = 7;
    private final static long MILLIS_PER_DAY = 86400000L;
    private final static long LAUNCH_DAYS_RELAUNCH = 3;

    public static void onAppLaunch(Context context) {

        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once rate-now or no-thanks sets this flag, launches stop being counted.
        if (prefs.getBoolean("dontshowagain", false)) { return; }
        
        SharedPreferences.Editor editor = prefs.edit();       

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch is stored yet, so the current time becomes the start of the
        // wait.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= MIN_LAUNCHES_FOR_REVIEW) {
            // Three days are 259,200,000 ms, so the prompt needs seven launches and that much time
            // since the first launch. After that, every launch shows it again until a button
            // resets or stops it.
            if (System.currentTimeMillis() >= date_firstLaunch + (LAUNCH_DAYS_RELAUNCH * MILLIS_PER_DAY)) {
                showRateDialog(context, editor);
            }
        }

        editor.commit();
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

        final AppRaterDialog dialog = AppRaterDialog.newInstance();

        dialog.title = context.getResources().getString(R.string.appRaterRateTitleMsg);

        // Set the listeners
        dialog.rateNowListener = new RateNowClickListener(dialog, editor, context);
        dialog.remindLaterListener = new RemindLaterClickListener(editor, dialog);
        dialog.noThanksListener = new NoThanksClickListener(editor, dialog);
        dialog.cancelListener = new RateDialogCancelListener(dialog);

        dialog.show(
                ((FragmentActivity) context).getSupportFragmentManager(), "appRaterDialog");
    }
}
