/*
 * Builds the address of one language's OCR data file by appending the code and ".traineddata" to
 * the configured base location.
 */
package com.lorlefen.andrd.bizcard.ocr;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorlefen.andrd.bizcard.R;

/**
 * Where the OCR language data is fetched from: the location in the setting
 * "preference_language_data_url" (by default R.string.languageDataUrl) followed by the
 * language's file name, for example .../eng.traineddata.
 */
public class LanguageDataPaths {

	public static String getDataPath(Context context, String languageCode) {
		// No separator is added, so the stored base location must end with one.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"preference_language_data_url", context.getString(R.string.languageDataUrl))
				+ languageCode + ".traineddata";
	}
}
