/*
 * Runs ActivityMain on a fresh install and on an update, and checks what it does with the help
 * version stored in default shared preferences. On a fresh install it finishes, writes default
 * settings, records help version 2 and starts ActivityWhatsNew. There the test pages through the
 * five-page image flipper until Finish starts ActivityMain again. With a stored version of 1 the
 * main screen stays up instead, shows a dialog and raises the version, keeping the user's
 * language.
 */
package com.lorlefen.andrd.bizcard.help;

import static com.lorlefen.andrd.bizcard.main.MainScreen.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.list.CardListFragment;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.main.MainScreen;
import com.lorlefen.andrd.bizcard.ocr.CharSetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void wizardPagesThroughAndFinishOpensTheMainScreen() throws Exception {
        MainScreen.setUpDevice();
        ActivityMain first = MainScreen.launch().get();
        // With no help version stored, the main activity finishes at once and its next started
        // activity is the wizard.
        assertTrue(first.isFinishing());
        Intent wizardIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(ActivityWhatsNew.class.getName(), wizardIntent.getComponent().getClassName());

        SharedPreferences prefs = prefs();
        // The defaults are written before the wizard runs; each assertion reads with a fallback
        // opposite to the expected value, so a missing key fails.
        assertEquals(2, prefs.getInt("preferences_help_version_shown", 0));
        assertEquals("eng", prefs.getString("sourceLanguageCodeOcrPref", null));
        assertEquals(CharSetUtil.defaultBlacklist("eng"), prefs.getString("preference_character_blacklist", null));
        assertEquals(CharSetUtil.defaultWhitelist("eng"), prefs.getString("preference_character_whitelist", null));
        assertEquals("Auto", prefs.getString("preference_page_segmentation_mode", null));
        assertFalse(prefs.getBoolean("preferences_use_sys_camera", true));
        assertTrue(prefs.getBoolean("preference_show_account_selection", false));
        assertTrue(prefs.getBoolean("preference_card_as_photo", false));
        assertFalse(prefs.getBoolean("preferences_enable_continuous_autofocus", true));
        assertTrue(prefs.getBoolean("preferences_enable_crittercism", false));
        assertFalse(prefs.getBoolean("preferences_contact_edit_dragndrop", true));

        ActivityWhatsNew wizard = Robolectric.buildActivity(ActivityWhatsNew.class, wizardIntent).setup().get();
        // Lets posted work on the main looper run so the flipper fragment and pager are set up
        // before they are looked up.
        ShadowLooper.idleMainLooper();
        ImageFlipperFragment flipper = (ImageFlipperFragment) wizard.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_imageflipper_container);
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.imageflipper_pager);
        Button next = (Button) wizard.findViewById(R.id.imageflipper_next);
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 0; page < 5; page++) {
            assertEquals(page, pager.getCurrentItem());
            // The button reads "Next" on pages 0 to 3 and "Finish" on page 4, the last of the
            // five.
            assertEquals(page == 4 ? "Finish" : "Next", next.getText().toString());
            ImageView image = (ImageView) ((Fragment) flipper.fragments.get(page)).getView()
                    .findViewById(R.id.imageflipper_content);
            // Waits until the current page's image has been given a drawable before the button is
            // pressed.
            waitFor(() -> image.getDrawable() != null);
            // No activity may start while paging; only the click on Finish starts the main screen.
            assertNull(shadowOf(wizard).getNextStartedActivity());
            next.performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(wizard.isFinishing());
        Intent mainIntent = shadowOf(wizard).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), mainIntent.getComponent().getClassName());

        // the main screen now comes up with the card list and no wizard
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, mainIntent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("cardList") instanceof CardListFragment);
    }

    @Test
    public void updateFromAnOlderVersionTellsWhatIsNewAndKeepsTheUsersSettings() {
        // The stored state of an older install: help version 1 and German as the OCR language.
        prefs().edit().putInt("preferences_help_version_shown", 1)
                .putString("sourceLanguageCodeOcrPref", "deu").commit();
        MainScreen.setUpDevice();
        ActivityMain main = MainScreen.launch().get();

        // An older help version does not send the user to the wizard; the main screen stays and
        // shows an alert instead.
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains("drag and drop"));
        assertEquals(2, prefs().getInt("preferences_help_version_shown", 0));
        // The user's "deu" survives, while the page segmentation setting, absent before, gets its
        // "Auto" default.
        assertEquals("deu", prefs().getString("sourceLanguageCodeOcrPref", null));
        assertEquals("Auto", prefs().getString("preference_page_segmentation_mode", null));
    }
}
