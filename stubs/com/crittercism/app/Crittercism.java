/*
 * Stand-in for the Crittercism crash-report service: it sends nothing and reaches no network.
 */
package com.crittercism.app;

import android.content.Context;

import org.json.JSONObject;

public class Crittercism {
    /** Starts crash reporting for the app id with the given options: nothing is reported. */
    public static void init(Context appContext, String appId, JSONObject config) {}
}
