package com.lorlefen.andrd.bizcard.a;

import android.app.Activity;
import android.os.Bundle;

import com.lorlefen.andrd.bizcard.util.AdSettings;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Controller to manage interstitial full-page ads.
 */
public class InterstitialAdController {
    
    /**
     * Stays false until loadInterstitial runs with ads enabled. While it is false, saveState and
     * showInterstitial do nothing.
     */
    private boolean adsEnabled = false;
    private InterstitialAd interstitial;
    private InterstitialAdListener listener;
    
    /**
     * Loads the interstitial.
     */
    public void loadInterstitial(Activity activity, Bundle savedInstanceState, String idSmall, String idLarge) {
        
        // ads show only to free users who have not bought the ad-free option
        adsEnabled = !AdSettings.getInstance().isProVersion() && !AdSettings.getInstance().isAdsDisabled();
        
        if (adsEnabled) {
            // Create the interstitial
            if (AppUtils.isLargeScreen(activity)) {
                interstitial = new InterstitialAd(activity);
                interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
            }
            else {
                interstitial = new InterstitialAd(activity);
                interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");               
            }
            
            // Create an ad listener to hear about load events.
            listener = new InterstitialAdListener();
            listener.restoreState(savedInstanceState);//need to restore saved state of interstitial first
            interstitial.setAdListener(listener);

            // Initiate a generic request to load it with an ad.
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }
    
    /**
     * Saves the listener state.
     */
    public void saveState(Bundle outState) {
        // listener is only created when ads are enabled, so this guard keeps the call off a null
        // listener.
        if (adsEnabled) {
            listener.saveState(outState);
        }
    }
    
    public void release() {}
    
    public void showInterstitial() {
        // With ads enabled, interstitial was assigned in loadInterstitial, so it is not null here.
        if (adsEnabled && interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
