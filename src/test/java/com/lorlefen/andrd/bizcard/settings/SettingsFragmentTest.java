/*
 * Drives SettingsFragment as it opens from the main screen. launchAfterFirstStart starts the app,
 * settingsClicked shows the settings, and content returns the fragment now on screen. One test
 * checks the summaries and that the character blacklist is kept for each OCR language. The other
 * checks that the support and legal rows replace the settings with their own fragments, and that
 * popping the back stack returns to the settings.
 */
package com.lorlefen.andrd.bizcard.settings;

import static com.lorlefen.andrd.bizcard.main.MainScreen.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.help.LegalFragment;
import com.lorlefen.andrd.bizcard.help.SupportFragment;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.main.MainScreen;
import com.lorlefen.andrd.bizcard.ocr.CharSetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Taps the preference's row in the settings list, as the user would. */
    private static void tap(SettingsFragment settings, String key) {
        // Only rows present in the adapter can be tapped; a key that is not shown leaves the
        // screen unchanged.
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        Preference pref = settings.getScreen().findPreference(key);
        for (int i = 0; i < rows.getCount(); i++) {
            // The view argument is null, and the position and id are both i.
            if (rows.getItem(i) == pref) list.performItemClick(null, i, i);
        }
    }

    @Test
    public void showsSummariesAndKeepsTheCharacterListsOfEachLanguage() {
        ActivityMain main = MainScreen.launchAfterFirstStart();
        main.settingsClicked(null);
        SettingsFragment settings = (SettingsFragment) content(main);
        ListPreference language = (ListPreference) settings.getScreen().findPreference("sourceLanguageCodeOcrPref");
        EditTextPreference blacklist = (EditTextPreference) settings.getScreen().findPreference("preference_character_blacklist");
        assertEquals("English", language.getSummary());
        assertEquals("Auto", settings.getScreen().findPreference("preference_page_segmentation_mode").getSummary());
        // With nothing stored yet, the blacklist summary shows the default list of the current
        // language.
        assertEquals(CharSetUtil.defaultBlacklist("eng"), blacklist.getSummary());

        // The edited text becomes the stored English blacklist and its summary.
        blacklist.setText("@#");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("@#", CharSetUtil.getBlacklist(prefs, "eng"));
        assertEquals("@#", blacklist.getSummary());

        // Switching language puts the new language's default under the single stored key. The
        // English edit is kept aside, since getBlacklist for eng still returns it.
        language.setValue("deu");
        assertEquals("German", language.getSummary());
        assertEquals(CharSetUtil.defaultBlacklist("deu"), prefs.getString("preference_character_blacklist", null));
        assertEquals(CharSetUtil.defaultBlacklist("deu"), blacklist.getSummary());
        // the dialog opens with the new language's list
        assertEquals(CharSetUtil.defaultBlacklist("deu"), blacklist.getText());
        assertEquals("@#", CharSetUtil.getBlacklist(prefs, "eng"));

        // Switching back restores the English edit under the shared key, so each language keeps
        // its own list across switches.
        language.setValue("eng");
        assertEquals("@#", prefs.getString("preference_character_blacklist", null));
        assertEquals("@#", blacklist.getSummary());
    }

    @Test
    public void supportAndLegalOpenTheirScreens() {
        ActivityMain main = MainScreen.launchAfterFirstStart();
        main.settingsClicked(null);
        tap((SettingsFragment) content(main), "support");
        assertTrue(content(main) instanceof SupportFragment);
        // Returning to the settings is needed before the next tap casts content to
        // SettingsFragment.
        main.getSupportFragmentManager().popBackStack();
        tap((SettingsFragment) content(main), "legal");
        assertTrue(content(main) instanceof LegalFragment);
    }
}
