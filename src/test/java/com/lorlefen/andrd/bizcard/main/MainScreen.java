/*
 * Shared helpers for the Robolectric tests that drive ActivityMain. They set up the device, launch
 * through the launcher intent, run a first start before the real launch, send Back and taps as
 * input events, and poll for work that finishes off the main thread. Each helper idles the main
 * looper after acting, so its effects are in place for the caller's next assert.
 */
package com.lorlefen.andrd.bizcard.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.providers.contacts.ContactsProvider;
import com.lorlefen.andrd.bizcard.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Test support: the device set up as Start does it, and ActivityMain launched from the launcher.
 */
public final class MainScreen {

    private MainScreen() {}

    /**
     * Launching ActivityMain needs mounted external storage and the contacts provider.
     * ActivityMainTest skips this call to reach the storage error.
     */
    public static void setUpDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * Builds ActivityMain from the launcher intent and runs it through setup, then idles so posted
     * work runs. The controller is returned so callers can drive the lifecycle further, as
     * launchAfterFirstStart does.
     */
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
        // The first instance is torn down fully before the second launch, so only one ActivityMain
        // is live afterwards.
        launch().pause().stop().destroy();
        return launch().get();
    }

    /** The Back key, pressed and let go. */
    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** A finger's tap on the middle of the view, through the window, scrolled into sight first. */
    public static void tap(View view) {
        // Asks the parents to scroll the whole view into sight at once, so the tap's coordinates
        // land on it.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Aims at the centre of the view in window coordinates. A view at (0, 200) sized 300 by 48
        // is tapped at (150, 224).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events are sent from the root view, so the normal touch routing decides which view
        // receives them, including any parent that intercepts touches.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // a list takes the tap after the pressed state has shown
        ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until the condition holds, for at most a minute, then once more so that
     * what the condition waited for has been shown.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, 60000 ms ahead. Between checks the thread sleeps 10 ms
        // so background work can finish, then idles the looper to deliver its results. Once past
        // the deadline the assert fails with "timed out".
        long end = System.currentTimeMillis() + 60000;
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The fragment shown in the content frame, once the queued transactions have run. */
    public static Fragment content(ActivityMain main) {
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.sliding_content_frame);
    }
}
