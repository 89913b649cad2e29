/*
 * Callback for when a preference screen is ready, given with a resource id.
 */
package com.lorlefen.andrd.bizcard.settings;

import android.preference.PreferenceScreen;

public interface PreferenceScreenListener {

    public void onScreenReady(PreferenceScreen screen, int resId);
}
