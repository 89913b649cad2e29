/*
 * Robolectric tests for the help screen that the main activity opens in its content frame. They
 * swipe through its image flipper, send the feedback mail, and send the log mail in three
 * outcomes: a zip attachment, plain text when storage is read-only, and an error dialog when no
 * log can be written. Two static helpers are shared with SupportAndLegalTest. mainScreen gives a
 * launched main activity with its queue of started intents emptied. logMail waits for the log
 * chooser and hands back the mail inside it.
 */
package com.lorlefen.andrd.bizcard.help;

import static com.lorlefen.andrd.bizcard.main.MainScreen.waitFor;
import static com.lorlefen.andrd.bizcard.main.MainScreen.content;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.main.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    /** The mail with the log, waited for after the user asked for it. */
    static Intent logMail(ActivityMain main) throws Exception {
        // The chooser is started some time after the click, so the test polls. The peek leaves the
        // intent queued so the next line can take it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The log mail comes wrapped in a chooser. The intent with the recipients is the chooser's
        // EXTRA_INTENT, not the chooser itself.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"support@mailer.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        return mail;
    }

    /** The main screen after the first start, the wizard's start left behind. */
    static ActivityMain mainScreen() {
        ActivityMain main = MainScreen.launchAfterFirstStart();
        // Launching after the first start leaves an intent queued. Clearing it means the next
        // getNextStartedActivity returns an intent the help screen started, not a leftover.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    @Test
    public void flipsThroughTheHelpPagesAndMailsFeedback() throws Exception {
        ActivityMain main = mainScreen();
        main.helpClicked(null);
        HelpFragment help = (HelpFragment) content(main);
        // the flipper lives and goes with the help screen
        ImageFlipperFragment flipper = (ImageFlipperFragment) help.getChildFragmentManager()
                .findFragmentById(R.id.fragment_imageflipper_container);
        // The pager belongs to the flipper's own view, so the flipper must already be attached
        // when the help screen appears.
        ViewPager pager = (ViewPager) flipper.getView().findViewById(R.id.imageflipper_pager);
        assertEquals(6, pager.getAdapter().getCount());
        // a finger's swipe to the left turns the page, though the menu takes swipes from anywhere
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, action,
                    at[0] + pager.getWidth() * (0.9f - 0.08f * step), at[1] + pager.getHeight() / 2f, 0));
        }
        // One swipe moves exactly one page forward, from page 0 to page 1.
        assertEquals(1, pager.getCurrentItem());
        // Jumps to the first and the last page without animation. A page's drawable is set only
        // after the jump, so each page is polled until it shows an image.
        for (int page : new int[] {0, 5}) {
            pager.setCurrentItem(page, false);
            ImageView image = (ImageView) ((Fragment) flipper.fragments.get(page)).getView()
                    .findViewById(R.id.imageflipper_content);
            waitFor(() -> image.getDrawable() != null);
        }

        help.getView().findViewById(R.id.emailFeedback).performClick();
        // Unlike the log mail, the feedback mail is started directly, so it is read without
        // unwrapping a chooser.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"support@cardapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback for CardToContact version 2", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void feedbackWithoutAMailAppShowsTheErrorDialog() {
        // This test only reads a dialog and never a started intent, so the leftover intent from
        // the launch can stay queued.
        ActivityMain main = MainScreen.launchAfterFirstStart();
        main.helpClicked(null);
        // With checkActivities on, Robolectric throws when no activity resolves a started intent.
        // This makes the feedback mail fail as it would on a device with no mail app, so the
        // screen must fall back to its dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        content(main).getView().findViewById(R.id.emailFeedback).performClick();
        assertEquals(main.getString(R.string.helpContactDialogMsg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emailLogsZipsTheLogAndOffersItToSend() throws Exception {
        ActivityMain main = mainScreen();
        main.helpClicked(null);
        content(main).getView().findViewById(R.id.email_logs_button).performClick();
        // logMail also checks the chooser and the recipient, so this test only checks the
        // attachment.
        Intent mail = logMail(main);
        assertEquals("application/zip", mail.getType());
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri points at a file, so its path opens the zip directly.
        try (ZipFile file = new ZipFile(zip.getPath())) {
            // The zip entry is named after the package plus ".log". The log must hold the main
            // activity's start line, and on failure the assertion prints the whole log.
            String log = new String(file.getInputStream(file.getEntry("com.lorlefen.andrd.bizcard.log")).readAllBytes());
            assertTrue(log, log.contains("I/CardToContact: [ActivityMain] starting activity"));
        }
    }

    @Test
    public void emailLogsWithoutWritableStorageSendsTheLogAsText() throws Exception {
        ActivityMain main = mainScreen();
        main.helpClicked(null);
        // Storage is made read-only after the help screen is open and before the click. The screen
        // must therefore check storage when the click comes, not earlier.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        content(main).getView().findViewById(R.id.email_logs_button).performClick();
        Intent mail = logMail(main);
        // With no writable storage there is no attachment; the log text goes in EXTRA_TEXT
        // instead.
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("I/CardToContact: [ActivityMain] starting activity"));
    }

    @Test
    public void emailLogsWithNothingToSendShowsTheErrorDialog() throws Exception {
        ActivityMain main = MainScreen.launchAfterFirstStart();
        // a folder where the log file goes, so no log can be written
        assertTrue(new File(main.getExternalFilesDir("Temp"), main.getPackageName() + ".log").mkdirs());
        main.helpClicked(null);
        content(main).getView().findViewById(R.id.email_logs_button).performClick();
        // A progress dialog is shown first. The test waits until another dialog replaces it, and
        // that dialog must carry the mail error message.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(main.getString(R.string.emailErrorMsg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
