/*
 * Holds ad-related flags in one shared in-memory map, reached through getInstance. disableAds sets
 * the flag, and isAdsDisabled reads it back.
 */
package com.lorlefen.andrd.bizcard.util;

import java.util.HashMap;
import java.util.Map;

public class AdSettings {

	private static AdSettings instance = new AdSettings();

	/**
	 * Keyed by AdSettingKey. It is only written by disableAds, so the one possible value is TRUE.
	 */
	private Map settings;

	private AdSettings() {
		this.settings = new HashMap();
	}

	public static AdSettings getInstance() {
		return instance;
	}

	public boolean isProVersion() {
		return false;
	}

	public void disableAds() {
		this.settings.put(AdSettingKey.AD_DISABLED, Boolean.valueOf(true));
	}

	/**
	 * A missing key counts as ads enabled. Only a stored Boolean.TRUE counts as disabled.
	 */
	public boolean isAdsDisabled() {
		return (this.settings.containsKey(AdSettingKey.AD_DISABLED))
				&& (Boolean.TRUE.equals(this.settings
						.get(AdSettingKey.AD_DISABLED)));
	}
}
