/*
 * Shows the OCR settings screen and keeps each preference's summary in step with its stored value.
 * onCreate looks up five preferences by key and hooks the "support" and "legal" entries to help
 * screens of ActivityMain. onResume fills in every summary from the default shared preferences and
 * starts listening for changes, and onPause stops listening. While listening,
 * onSharedPreferenceChanged updates the summary for the changed key. For the two character lists
 * it also stores the value per language through CharSetUtil, so one shared key is edited while a
 * list is kept for each OCR language.
 */
package com.lorlefen.andrd.bizcard.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlefen.andrd.bizcard.ocr.CharSetUtil;
import com.lorlefen.andrd.bizcard.language.LanguageNames;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.util.Log;

public class SettingsFragment extends
        BaseSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        PreferenceScreenListener {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * The activity's default shared preferences, read in onResume; the change listener uses the
     * instance passed to it instead.
     */
    private SharedPreferences prefs;
    private ListPreference languagePref;
    private EditTextPreference whitelistPref;
    private EditTextPreference blacklistPref;
    private ListPreference segmentationPref;
    private EditTextPreference extraParamsPref;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.w(TAG, "fragment created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View retval = null;
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Turns off the activity's indeterminate progress indicator whenever the view is created.
        getActivity().setProgressBarIndeterminateVisibility(
                false);

        // Without a container no view is handed back
        if (container != null) {
            getActivity().getActionBar().setTitle("Settings");
            getActivity().getActionBar().setSubtitle(null);
            retval = view;
        }

        return retval;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Each lookup is cast to the type the code expects. A key missing from the screen leaves
        // its field null, and extraParamsPref is the only one checked for null before use.
        languagePref = (ListPreference) getScreen().findPreference(
                "sourceLanguageCodeOcrPref");
        blacklistPref = (EditTextPreference) getScreen().findPreference(
                "preference_character_blacklist");
        whitelistPref = (EditTextPreference) getScreen().findPreference(
                "preference_character_whitelist");
        segmentationPref = (ListPreference) getScreen().findPreference(
                "preference_page_segmentation_mode");
        extraParamsPref = (EditTextPreference) getScreen().findPreference(
                "preference_extra_parameters");

        // Both entries must exist on the screen, because the result of findPreference is used
        // without a check.
        getScreen().findPreference("support")
                .setOnPreferenceClickListener(this);
        getScreen().findPreference("legal")
                .setOnPreferenceClickListener(this);
    }

    /**
     * Empty: nothing happens when a screen reports it is ready.
     */
    @Override
    public void onScreenReady(PreferenceScreen screen, int resId) {
    }

    /**
     * Accepts every change unaltered.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Both branches cast the host activity to ActivityMain, so the fragment must be hosted
        // there. Any other key is ignored, and true is returned in every case.
        if (preference.getKey().equals("legal")) {
            ((ActivityMain) getActivity()).showHelpOverview();
        } else if (preference.getKey().equals("support")) {
            ((ActivityMain) getActivity()).showHelpTips();
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // A language change reloads both character lists for that language and writes them back
        // through their preferences, so their dialogs show them too. Each write fires this
        // listener again for its own key, which stores the list for the current language.
        if (key.equals("sourceLanguageCodeOcrPref")) {
            // If the key has no stored value, the key's own name is passed on as the language
            // code.
            languagePref.setSummary(LanguageNames.getLanguageName(getActivity(),
                    sharedPreferences.getString(key, "sourceLanguageCodeOcrPref")));

            // Both lists are fetched for the language currently held by languagePref.
            String blacklist = CharSetUtil.getBlacklist(sharedPreferences,
                    languagePref.getValue());
            String whitelist = CharSetUtil.getWhitelist(sharedPreferences,
                    languagePref.getValue());
            blacklistPref.setText(blacklist);
            whitelistPref.setText(whitelist);
            blacklistPref.setSummary(blacklist);
            whitelistPref.setSummary(whitelist);

        } else if (key.equals("preference_page_segmentation_mode")) {
            // The summary falls back to "Auto" when no mode is stored.
            segmentationPref.setSummary(sharedPreferences.getString(key,
                    "Auto"));
        } else if (key.equals("preference_character_blacklist")) {
            // Copies the edited list into CharSetUtil's store for the current language, using that
            // language's default list when the key has no value.
            CharSetUtil.setBlacklist(
                    sharedPreferences,
                    languagePref.getValue(),
                    sharedPreferences.getString(key,
                            CharSetUtil.defaultBlacklist(languagePref.getValue())));
            // The summary uses the same fallback, so an unset list shows the language default.
            blacklistPref
                    .setSummary(sharedPreferences.getString(key, CharSetUtil
                            .defaultBlacklist(languagePref.getValue())));
        } else if (key.equals("preference_character_whitelist")) {
            CharSetUtil.setWhitelist(
                    sharedPreferences,
                    languagePref.getValue(),
                    sharedPreferences.getString(key,
                            CharSetUtil.defaultWhitelist(languagePref.getValue())));
            whitelistPref
                    .setSummary(sharedPreferences.getString(key, CharSetUtil
                            .defaultWhitelist(languagePref.getValue())));
        } else if (key.equals("preference_extra_parameters")
                && extraParamsPref != null) {
            // An absent value shows the key name as the summary, whereas onResume falls back to an
            // empty string.
            extraParamsPref.setSummary(sharedPreferences.getString(key,
                    "preference_extra_parameters"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Summaries are rebuilt here because changes made while paused reach no listener; the
        // language falls back to "eng".
        languagePref.setSummary(LanguageNames.getLanguageName(getActivity(),
                prefs.getString("sourceLanguageCodeOcrPref", "eng")));
        segmentationPref.setSummary(prefs.getString("preference_page_segmentation_mode",
                "Auto"));
        // Fallbacks for the character lists come from CharSetUtil for the language currently in
        // languagePref.
        blacklistPref.setSummary(prefs.getString("preference_character_blacklist",
                CharSetUtil.defaultBlacklist(languagePref.getValue())));
        whitelistPref.setSummary(prefs.getString("preference_character_whitelist",
                CharSetUtil.defaultWhitelist(languagePref.getValue())));
        if (extraParamsPref != null) {
            extraParamsPref.setSummary(prefs.getString(
                    "preference_extra_parameters", ""));
        }
        // Registration happens only while the fragment is resumed and onPause removes it, so each
        // resume adds a single registration.
        getScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }
}
