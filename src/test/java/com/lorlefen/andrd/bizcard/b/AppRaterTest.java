/*
 * Exercises the rating prompt through the SharedPreferences file apprater, which the tests read
 * and rewrite directly. In that file, launch_count and date_firstlaunch decide whether a start
 * shows the dialog. Each test starts ActivityMain again and again through MainScreen, moving the
 * stored first-launch time backwards instead of waiting days. It then checks the dialog fragment
 * and the counters after each button.
 */
package com.lorlefen.andrd.bizcard.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.main.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * Milliseconds in one day, used to move date_firstlaunch back in whole days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Mode 0 is private; opening the file the app writes lets tests read the counters and set the
     * first-launch date.
     */
    private final SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);

    /** Starts ActivityMain once more and returns the rating dialog it shows, or null. */
    private static AppRaterDialog start() {
        // Each call builds a new ActivityMain, so each counts as one more start in launch_count.
        ActivityMain main = MainScreen.launch().get();
        return (AppRaterDialog) main.getSupportFragmentManager().findFragmentByTag("appRaterDialog");
    }

    /** The dialog on the seventh start, three days after the first (starts three to six counted as made). */
    private AppRaterDialog seventhStart() {
        MainScreen.launchAfterFirstStart();
        // Six counted starts plus this one make seven, and a first launch three days back meets
        // the time condition.
        rater.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
        AppRaterDialog dialog = start();
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.appRaterRateTitleMsg), dialog.title);
        return dialog;
    }

    @Test
    public void asksFromTheSeventhStartThreeDaysAfterTheFirst() {
        MainScreen.launchAfterFirstStart();
        for (int launch = 3; launch <= 7; launch++) assertNull(start());
        // Moves the first launch to one minute short of three days ago; the next start still shows
        // nothing, so the day threshold holds on its own even with enough starts.
        rater.edit().putLong("date_firstlaunch", rater.getLong("date_firstlaunch", 0) - 3 * DAY + 60000).commit();
        assertNull(start());
        // One more minute back reaches a full three days, so this start shows the dialog, and
        // launch_count reads 9 after it.
        rater.edit().putLong("date_firstlaunch", rater.getLong("date_firstlaunch", 0) - 60000).commit();
        assertNotNull(start());
        assertEquals(9, rater.getLong("launch_count", 0));
    }

    @Test
    public void rateNowOpensTheStoreAndStopsAsking() {
        AppRaterDialog dialog = seventhStart();
        shadowOf(dialog.getActivity()).clearNextStartedActivities();
        dialog.getDialog().findViewById(R.id.btnRateNow).performClick();
        Intent store = shadowOf(dialog.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lorlefen.andrd.bizcard", store.getDataString());
        // getDialog may be null once the fragment is dismissed, hence the null check before
        // isShowing.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertNull(start());
        // After Rate now, a further start leaves launch_count at 7, so starts are no longer
        // counted.
        assertEquals(7, rater.getLong("launch_count", 0));
    }

    @Test
    public void remindLaterStartsCountingAgain() {
        long before = System.currentTimeMillis();
        seventhStart().getDialog().findViewById(R.id.btnRateRemind).performClick();
        // Remind later resets the counter to 0 and the first-launch date to now, checked against
        // the time read before the click.
        assertEquals(0, rater.getLong("launch_count", -1));
        assertTrue(rater.getLong("date_firstlaunch", 0) >= before);
        // The next start counts as 1 and, being short of the thresholds, shows nothing.
        assertNull(start());
        assertEquals(1, rater.getLong("launch_count", -1));
    }

    @Test
    public void noThanksStopsAsking() {
        seventhStart().getDialog().findViewById(R.id.btnRateNoThanks).performClick();
        // A first launch 1 ms after the epoch passes any day threshold, so a null here shows that
        // No thanks alone keeps the dialog away.
        rater.edit().putLong("date_firstlaunch", 1).commit();
        assertNull(start());
        assertEquals(7, rater.getLong("launch_count", 0));
    }
}
