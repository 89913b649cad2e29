/*
 * Looks up a language code's display name by its position in two string resource arrays.
 */
package com.lorlefen.andrd.bizcard.language;

import android.content.Context;

import com.lorlefen.andrd.bizcard.R;

/**
 * Display names of the OCR language codes, from the ocrlanguagecodes and ocrlanguagenames arrays.
 */
public class LanguageNames {

    /** The name of the language code, or the code itself when it is not listed. */
    public static String getLanguageName(Context context, String languageCode) {
        String[] codes = context.getResources().getStringArray(R.array.ocrlanguagecodes);
        String[] names = context.getResources().getStringArray(R.array.ocrlanguagenames);
        // The arrays pair by index, so names[i] names codes[i]; the loop stops at the shorter
        // array, and a code beyond it comes back unchanged.
        for (int i = 0; i < codes.length && i < names.length; i++) {
            if (codes[i].equals(languageCode)) return names[i];
        }
        return languageCode;
    }
}
