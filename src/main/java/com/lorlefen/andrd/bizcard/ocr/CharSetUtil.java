/*
 * Reads and stores the per-language OCR character lists in SharedPreferences, falling back to
 * fixed defaults when a language has no stored value. The setters commit at once, so a later get
 * sees the new value.
 */
package com.lorlefen.andrd.bizcard.ocr;

import android.content.SharedPreferences;

/**
 * The characters that OCR leaves out (blacklist) and the only ones it may read (whitelist, empty
 * for no limit), kept per language under keys of their own.
 */
public class CharSetUtil {

	/** Marks that seldom stand on a card and are often read from specks and edges. */
	private static final String DEFAULT_BLACKLIST = "|~^`{}[]<>\\";

	public static String getBlacklist(SharedPreferences prefs, String lang) {
		// Each key joins a prefix and the language code, so "eng" uses ocr_blacklist_eng.
		return prefs.getString("ocr_blacklist_" + lang, defaultBlacklist(lang));
	}

	public static String getWhitelist(SharedPreferences prefs, String lang) {
		return prefs.getString("ocr_whitelist_" + lang, defaultWhitelist(lang));
	}

	public static void setBlacklist(SharedPreferences prefs, String lang, String chars) {
		prefs.edit().putString("ocr_blacklist_" + lang, chars).commit();
	}

	public static void setWhitelist(SharedPreferences prefs, String lang, String chars) {
		prefs.edit().putString("ocr_whitelist_" + lang, chars).commit();
	}

	public static String defaultBlacklist(String lang) {
		// Every language gets the same default, and lang is not used.
		return DEFAULT_BLACKLIST;
	}

	public static String defaultWhitelist(String lang) {
		return "";
	}
}
