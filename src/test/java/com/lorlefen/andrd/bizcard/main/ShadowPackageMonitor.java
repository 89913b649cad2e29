package com.lorlefen.andrd.bizcard.main;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test support: Robolectric's package manager lacks registerPackageMonitorCallback, which a
 * ShareActionProvider's chooser model calls on SDK 35 to hear of installed apps. Here the monitor
 * is not registered; no app is installed while a test runs.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {}
}
