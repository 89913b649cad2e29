/*
 * Replaces PackageMonitor's register and unregister with empty bodies under Robolectric, so code
 * that calls them carries on without reaching the package manager.
 */
package com.lorlefen.andrd.bizcard;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import com.android.internal.content.PackageMonitor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host: Robolectric's package manager refuses registerPackageMonitorCallback, which every
 * ShareActionProvider reaches when its menu item is shown; no package changes happen under test,
 * so registering and unregistering do nothing. Named in robolectric.properties.
 */
@Implements(PackageMonitor.class)
public class ShadowPackageMonitor {

    /**
     * The context, user and handler are ignored, so no callback is registered and nothing is
     * posted to the handler.
     */
    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }

    /**
     * Kept empty to match register: there is nothing to undo, so a call without a prior register
     * does not throw.
     */
    @Implementation
    protected void unregister() {
    }
}
