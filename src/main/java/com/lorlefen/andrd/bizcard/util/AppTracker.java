/*
 * One shared, stateless instance that writes usage events, such as a shown menu, to the debug log.
 */
package com.lorlefen.andrd.bizcard.util;

/**
 * Notes uses of the app in the log.
 */
public class AppTracker {

    private static final String TAG = AppTracker.class.getSimpleName();

    private static final AppTracker instance = new AppTracker();

    public static AppTracker getInstance() {
        return instance;
    }

    public void onMenuShown() {
        Log.d(TAG, "menu shown");
    }
}
