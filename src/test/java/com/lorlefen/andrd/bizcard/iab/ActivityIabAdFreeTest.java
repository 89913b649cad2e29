/*
 * Tests the ad-free purchase screen and how its result reaches the ad settings. open starts the
 * screen through the main activity's goAdFree and builds it from the recorded intent. tap clicks a
 * button found by its label and returns the message of the dialog that answers. assertAdsShown
 * checks the banner on a text import screen and the interstitial key in the main screen's saved
 * state. The one test is a fixed sequence: an unpaid failure, billing lost when the main screen is
 * destroyed, a delivered purchase, then a new launch with ads off. Its order matters because the
 * preference and the AdSettings singleton carry over from step to step.
 */
package com.lorlefen.andrd.bizcard.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.main.MainScreen;
import com.lorlefen.andrd.bizcard.textimport.ActivityTextImport;
import com.lorlefen.andrd.bizcard.util.AdSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityIabAdFreeTest {

    /** Opens the ad-free screen from the main screen's menu entry. */
    private static ActivityIabAdFree open(ActivityMain main) {
        // Clearing the queue makes the next started intent the one goAdFree starts, which the
        // class-name check relies on.
        shadowOf(main).clearNextStartedActivities();
        main.goAdFree(null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityIabAdFree.class.getName(), started.getComponent().getClassName());
        // The screen is built from the very intent the main activity started, so any extras it
        // carries reach the screen.
        return Robolectric.buildActivity(ActivityIabAdFree.class, started).setup().get();
    }

    /** Taps the button with this text and returns the message of the dialog that answers. */
    private static String tap(View view, String text) {
        // This is a depth-first search in child order, and the first button whose text matches is
        // the one clicked. It returns null when nothing in this subtree matches, so a wrong label
        // ends as a null message in the caller's assertEquals.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            view.performClick();
            // Running the main looper lets the dialog that answers the click appear before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String answer = tap(((ViewGroup) view).getChildAt(i), text);
                if (answer != null) return answer;
            }
        }
        return null;
    }

    /** Whether the banner is shown on a page that has one, and the interstitial kept by the main screen. */
    private static void assertAdsShown(boolean shown, ActivityController<ActivityMain> mainScreen) {
        // A new text import screen is built each time, so its banner shows the current ad setting.
        // With ads on, the ad view is visible and holds one child; with ads off, it is GONE and
        // holds none.
        View banner = Robolectric.buildActivity(ActivityTextImport.class).setup().get().findViewById(R.id.adview);
        assertEquals(shown ? View.VISIBLE : View.GONE, banner.getVisibility());
        assertEquals(shown ? 1 : 0, ((ViewGroup) banner).getChildCount());
        Bundle state = new Bundle();
        // The main screen's saved state has the "interstitialReady" key only while ads are on.
        mainScreen.saveInstanceState(state);
        assertEquals(shown, state.containsKey("interstitialReady"));
    }

    @Test
    public void buyingFailsUnpaidThenADeliveredPurchaseTurnsAdsOff() {
        MainScreen.setUpDevice();
        MainScreen.launch().pause().stop().destroy();
        ActivityController<ActivityMain> mainScreen = MainScreen.launch();
        ActivityMain main = mainScreen.get();
        // the device's store account
        shadowOf(AccountManager.get(main)).addAccount(new Account("user@example.com", "com.google"));
        // The test reads the "preferences_iab_adfree" flag from this default preferences file
        // after each purchase attempt.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // a free user sees ads
        assertAdsShown(true, mainScreen);
        View screen = open(main).getWindow().getDecorView();

        // The first Buy fails with the purchase error, and neither the preference nor AdSettings
        // turns ads off.
        assertEquals("Sorry. There was an error completing your purchase", tap(screen, "Buy"));
        assertFalse(prefs.getBoolean("preferences_iab_adfree", false));
        assertFalse(AdSettings.getInstance().isAdsDisabled());

        // the main screen closed under it takes billing with it
        mainScreen.pause().stop().destroy();
        assertEquals("There was an error accessing Google Play Billing Service. Purchase cannot be completed. Please try later !",
                tap(screen, "Buy"));

        // A fresh main screen is launched before the purchase that succeeds.
        main = MainScreen.launch().get();
        com.a.a.a.d.deliverNextPurchase(new com.a.a.a.h("adfree", ""));
        assertEquals("Thank you for upgrading to premium!", tap(open(main).getWindow().getDecorView(), "Buy"));
        // The purchase sets the preference at once, but AdSettings keeps ads on. The following
        // lines show that ads go off only when the next main screen is launched.
        assertTrue(prefs.getBoolean("preferences_iab_adfree", false));
        assertFalse(AdSettings.getInstance().isAdsDisabled());

        ActivityController<ActivityMain> nextScreen = MainScreen.launch();
        ActivityMain next = nextScreen.get();
        assertTrue(AdSettings.getInstance().isAdsDisabled());
        // After that launch the banner is gone and the interstitial key is missing.
        assertAdsShown(false, nextScreen);
        // A third Buy on a newly opened screen is refused because the purchase is already
        // recorded.
        assertEquals("You have already purchased the ad-free option. No need to buy it again !!",
                tap(open(next).getWindow().getDecorView(), "Buy"));
    }
}
