/*
 * Tests ActivityMain's sliding menu. It checks that the menu is open after launch and how home and
 * Back toggle it. Each entry must either swap the fragment in the content frame or start an
 * activity with the expected request code and actionCode extra. The storage error dialog must
 * finish the activity. Entries are found by their label in the menu's view tree and pressed with
 * real touch events through MainScreen.tap.
 */
package com.lorlefen.andrd.bizcard.main;

import static com.lorlefen.andrd.bizcard.main.MainScreen.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.backup.DataRecoveryFragment;
import com.lorlefen.andrd.bizcard.help.HelpFragment;
import com.lorlefen.andrd.bizcard.iab.ActivityIabAdFree;
import com.lorlefen.andrd.bizcard.imgview.ActivityImageViewer;
import com.lorlefen.andrd.bizcard.list.CardListFragment;
import com.lorlefen.andrd.bizcard.list.LabelListFragment;
import com.lorlefen.andrd.bizcard.mycard.MyCardFragment;
import com.lorlefen.andrd.bizcard.settings.SettingsFragment;
import com.lorlefen.andrd.bizcard.textimport.ActivityTextImport;
import com.lorlefen.andrd.bizcard.upgrade.v1to2.ActivityCardImport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * Searches depth first for the first TextView whose text equals label exactly. It returns null
     * when none does, and tap then fails on that null view.
     */
    private static View entry(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) return child;
            if (child instanceof ViewGroup) {
                View found = entry((ViewGroup) child, label);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void menuOpensOnFirstDisplayHomeAndBackToggleItAndBackLeaves() {
        ActivityMain main = MainScreen.launchAfterFirstStart();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertTrue(content(main) instanceof CardListFragment);

        // Starting from the open menu, three home clicks close it, open it and close it again.
        for (boolean shown : new boolean[] {false, true, false}) {
            shadowOf(main).clickMenuItem(android.R.id.home);
            ShadowLooper.idleMainLooper();
            assertEquals(shown, main.getSlidingMenu().isMenuShowing());
        }
        // The first Back, with the menu closed, reopens the menu instead of leaving. The second
        // Back, with the menu open, finishes the activity.
        MainScreen.back(main);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertFalse(main.isFinishing());
        MainScreen.back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void everyMenuEntryReachesItsHandler() {
        ActivityMain main = MainScreen.launchAfterFirstStart();
        shadowOf(main).clearNextStartedActivities(); // the wizard, from the first start
        ViewGroup menu = (ViewGroup) main.getSlidingMenu().getMenu();
        // label, then the screen shown, or the activity started with its request code and actionCode
        Object[][] entries = {
                {"Take photo", ActivityImageViewer.class, 1, 1}, {"Pick image", ActivityImageViewer.class, 1, 2},
                {"Cards", CardListFragment.class}, {"My card", MyCardFragment.class},
                {"Labels", LabelListFragment.class}, {"Import text", ActivityTextImport.class, 2, 0},
                {"Backup and restore", DataRecoveryFragment.class}, {"Export database", DataRecoveryFragment.class},
                {"Import old cards", ActivityCardImport.class, -1, 0}, {"Settings", SettingsFragment.class},
                {"Help", HelpFragment.class}, {"Go ad-free", ActivityIabAdFree.class, -1, 0}};
        // The row's length decides the check. Four elements mean an activity start: its class, its
        // request code and its actionCode, read with a default of 0. Two elements mean nothing is
        // started and the content frame shows that fragment class. For example, {"Import text",
        // ActivityTextImport.class, 2, 0} expects ActivityTextImport with request code 2 and
        // actionCode 0.
        for (Object[] expected : entries) {
            String label = (String) expected[0];
            // The menu is reopened before each tap, since choosing an entry closes it, as the next
            // assert checks.
            main.getSlidingMenu().showMenu(true);
            MainScreen.tap(entry(menu, label));
            assertFalse(label, main.getSlidingMenu().isMenuShowing());
            // The start is taken every time, so one entry's start is never read as the next
            // entry's.
            IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            if (expected.length == 4) {
                assertEquals(label, ((Class<?>) expected[1]).getName(), started.intent.getComponent().getClassName());
                assertEquals(label, expected[2], started.requestCode);
                assertEquals(label, expected[3], started.intent.getIntExtra("actionCode", 0));
            } else {
                assertNull(label, started);
                assertEquals(label, expected[1], content(main).getClass());
            }
        }
        // the export leaves the screen as it is and copies the database out
        assertTrue(new File(main.getExternalFilesDir("db"), "cardtocontact.db").length() > 0);
    }

    @Test
    public void withoutStorageTheErrorDialogClosesTheApp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("preferences_help_version_shown", 2).commit();
        // launch is used alone, without setUpDevice, so external storage is never marked mounted
        // and the storage error dialog appears.
        ActivityMain main = MainScreen.launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sdCardUnavailableError),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(main.isFinishing());
        // The neutral button, once the looper runs, finishes the activity; before the click the
        // activity is still open.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }
}
