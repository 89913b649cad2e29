package com.lorlefen.andrd.bizcard.main;

import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support: the device set up as Start does it, and ActivityMain launched from the launcher.
 */
public final class MainScreen {

    private MainScreen() {}

    public static void setUpDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    public static ActivityController<ActivityMain> launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lorlefen.andrd.bizcard", ActivityMain.class.getName());
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, launch).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The first launch shows the wizard and writes the defaults; the second shows the main screen. */
    public static ActivityMain launchAfterFirstStart() {
        setUpDevice();
        launch().pause().stop().destroy();
        return launch().get();
    }
}
