package com.lorlefen.andrd.bizcard.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lorlefen.andrd.bizcard.util.AdSettings;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Controller to manage banner ad on a page.
 */
public class BannerAdController {
    
    /**
     * Kept so resume() and destroy() can tell whether an ad view was ever created.
     */
    private boolean adsEnabled = false;
    private AdView adView;
    
    /**
     * Loads the banner.
     */
    public void loadBanner(Activity activity, View adParent,
            Bundle savedInstanceState, String smallBannerId, String largeBannerId) {
        
        // ads show only to free users who have not bought the ad-free option
        adsEnabled = !AdSettings.getInstance().isProVersion() && !AdSettings.getInstance().isAdsDisabled();
        
        if (adsEnabled) {
            // Create the adView.
            adView = new AdView(activity);
            if (AppUtils.isLargeScreen(activity)) {
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                adView.setAdSize(AdSize.SMART_BANNER);
            }
            else {
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                adView.setAdSize(AdSize.SMART_BANNER);
            }
            
    	    // The ad spans the parent's width and keeps its own height. adParent must be a
    	    // LinearLayout, or the casts below throw ClassCastException.
    	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    	        LinearLayout.LayoutParams.MATCH_PARENT, 
    	        LinearLayout.LayoutParams.WRAP_CONTENT);
    	    
    	    ((LinearLayout) adParent).setGravity(Gravity.CENTER_HORIZONTAL);
    	    ((LinearLayout) adParent).addView(adView, params);
                    
            // Create an ad listener to hear about load events.
            adView.setAdListener(new BannerAdListener());

            // Initiate a generic request to load it with an ad.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else {
            // With ads off, the parent is removed from layout instead of leaving empty space.
            adParent.setVisibility(View.GONE);
        }
    }

    /**
     * Called when an activity is resumed.
     */
    public void resume() {
        // adView stays null until loadBanner runs with ads enabled.
        if (adsEnabled && adView != null) {
            adView.resume();
        }
    }

    /**
     * Called when the page is destroyed, to release the ad view.
     */
    public void destroy() {
        if (adsEnabled && adView != null) {
            adView.destroy();
        }
    }
    
}
