/*
 * Tests BaseSettingsFragment, which builds its preference list from the XML resource id passed in
 * its "xml" argument, and LanguageNames, which turns OCR language codes into display names. The
 * first test stores a value in the default shared preferences before the fragment exists. It then
 * adds the fragment to a bare FragmentActivity and checks that the checkbox it shows reflects the
 * stored value.
 */
package com.lorlefen.andrd.bizcard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.language.LanguageNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseSettingsFragmentTest {

    @Test
    public void showsThePreferencesOfItsXmlOnTheDefaultPreferences() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commit writes at once, so the value is stored before the fragment reads its preferences.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("preferences_use_sys_camera", true).commit();
        BaseSettingsFragment fragment = new BaseSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("xml", R.xml.preferences);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commit();
        // Running the pending transaction and idling the main looper let the fragment create its
        // view and fill the list before the list is searched.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter shown = ((ListView) fragment.getView().findViewById(android.R.id.list)).getAdapter();
        boolean found = false;
        for (int i = 0; i < shown.getCount(); i++) {
            // The comparison is by identity: the row must be the very Preference object in the
            // fragment's screen.
            if (shown.getItem(i) == fragment.getScreen().findPreference("preferences_use_sys_camera")) {
                found = true;
                assertTrue(((CheckBoxPreference) shown.getItem(i)).isChecked());
            }
        }
        assertTrue(found);
    }

    @Test
    public void namesTheOcrLanguageCodes() {
        // The activity is only built, not set up, because it serves here just as the Context for
        // the name lookup.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();
        assertEquals("English", LanguageNames.getLanguageName(activity, "eng"));
        // An unknown code comes back unchanged.
        assertEquals("xyz", LanguageNames.getLanguageName(activity, "xyz"));
    }
}
