/*
 * Hosts the app's main screen: a sliding menu behind a content frame, plus a detail frame beside
 * the list when the current layout has one. onCreate reads preferences, sets up crash reporting,
 * version notes, billing and ads, and adds the card list and menu fragments only on a fresh start;
 * onPostCreate then posts ShowHomeRunnable to show the detail placeholder and open the menu. The
 * menu handlers take a View, as click handlers do, and clear the back stack through clearFragments
 * before swapping a fragment into the content frame or starting another activity. Results from the
 * OCR and text import screens come back through onActivityResult as toasts, and onDestroy writes
 * the card count back to preferences.
 */
package com.lorlefen.andrd.bizcard.main;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.a.InterstitialAdController;
import com.lorlefen.andrd.bizcard.b.AppRater;
import com.lorlefen.andrd.bizcard.backup.DataRecoveryFragment;
import com.lorlefen.andrd.bizcard.contact.common.SaveCallback;
import com.lorlefen.andrd.bizcard.ocr.CharSetUtil;
import com.lorlefen.andrd.bizcard.db.DataContract;
import com.lorlefen.andrd.bizcard.db.PersonType;
import com.lorlefen.andrd.bizcard.help.ActivityWhatsNew;
import com.lorlefen.andrd.bizcard.help.HelpFragment;
import com.lorlefen.andrd.bizcard.help.LegalContentFragment;
import com.lorlefen.andrd.bizcard.help.LegalFragment;
import com.lorlefen.andrd.bizcard.help.SupportFragment;
import com.lorlefen.andrd.bizcard.iab.ActivityIabAdFree;
import com.lorlefen.andrd.bizcard.iab.BillingManager;
import com.lorlefen.andrd.bizcard.iab.ReadyCallbackAdapter;
import com.lorlefen.andrd.bizcard.imgview.ActivityImageViewer;
import com.lorlefen.andrd.bizcard.list.CardDetailBlankFragment;
import com.lorlefen.andrd.bizcard.list.CardDetailFragment;
import com.lorlefen.andrd.bizcard.list.CardListFragment;
import com.lorlefen.andrd.bizcard.list.LabelListFragment;
import com.lorlefen.andrd.bizcard.list.CardListItemSelectionHandler;
import com.lorlefen.andrd.bizcard.mycard.MyCardFragment;
import com.lorlefen.andrd.bizcard.settings.SettingsFragment;
import com.lorlefen.andrd.bizcard.textimport.ActivityTextImport;
import com.lorlefen.andrd.bizcard.upgrade.v1to2.ActivityCardImport;
import com.lorlefen.andrd.bizcard.util.AdSettings;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.Log;
import com.lorlefen.andrd.bizcard.util.StorageUtil;
import com.lorlefen.andrd.bizcard.util.UserLevelManager;
import com.crittercism.app.Crittercism;
import com.slidingmenu.lib.SlidingMenu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * main activity class 
 */
public class ActivityMain extends com.slidingmenu.lib.app.SlidingFragmentActivity implements SaveCallback, CardListItemSelectionHandler {

	/**
	 * Tag passed to every Log call in this class.
	 */
	private static final String logTag = ActivityMain.class.getSimpleName();

	//used to track whether or not we should save preferences again
    private int cardCount;
    
	/**
	 * One controller for the whole activity life: onCreate loads it, onSaveInstanceState stores
	 * its state, a back press from the open menu shows it, and onDestroy releases it.
	 */
	private InterstitialAdController adManager = new InterstitialAdController();

	//set default values to handle exception scenarios
	private boolean adFree = false;
	
	
	/**
	 * Any Throwable in the setup below is logged and rethrown as a RuntimeException, so a failed
	 * start crashes with the cause attached and never leaves a half-built screen.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Window features have to be requested before setContentView, so this must stay ahead of
		// the layout calls further down.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	
		Log.i(logTag, "starting activity");

		try {
			//read some preferences
			SharedPreferences settings = PreferenceManager
				    .getDefaultSharedPreferences(this);

			//initialize debug settings
			String extraParams = settings.getString("preference_extra_parameters", null);
			// A null or blank value leaves Log.DEBUG_ENABLED as it was. Any other value sets the
			// flag true or false, depending on whether the upper-cased text contains the marker.
			if (extraParams != null && extraParams.trim().length() > 0) {
				Log.DEBUG_ENABLED = extraParams.toUpperCase().contains("AKHMADEBUG");
			}		
			
			//read ad free status
			adFree = settings.getBoolean("preferences_iab_adfree", false);
			Log.d(logTag, "Loaded purchase data: adFree = "+adFree );
			// Only a stored true turns ads off here. A false value leaves AdSettings as it was,
			// and nothing in this method turns ads back on.
			if (adFree) {
				AdSettings.getInstance().disableAds();
			}
			
			//initialize crittercism
			if (settings.getBoolean("preferences_enable_crittercism", true)) {
				// A JSON failure while filling the config is only logged, and init still runs with
				// whatever keys were set.
				JSONObject crittercismConfig = new JSONObject();
				try {
					crittercismConfig.put("includeVersionCode", true);
					crittercismConfig.put("shouldCollectLogcat", true);
				} catch (JSONException e) {
					Log.e(logTag, "JSON error initializing crittercism config", e);
				}
				Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", crittercismConfig);
			}
			
			// On the first run after install this starts ActivityWhatsNew and calls finish(). The
			// rest of onCreate still runs, so the fragments, billing and ads are still set up for
			// the finishing activity.
			showWhatsNewIfUpdated();
			
			//initialize app rater
			AppRater.onAppLaunch(this);
									
	        setContentView(R.layout.sliding_content_frame);
	        // After a restore the fragment manager brings back the fragments that were present, so
	        // the list is only added on a fresh start. Its "cardList" tag is what showCards and
	        // clearFragments look it up by.
	        if (savedInstanceState == null) {
		        CardListFragment listFrag = new CardListFragment();
		        FragmentManager fManager = this.getSupportFragmentManager();
		        FragmentTransaction fTransaction = fManager.beginTransaction();
		        fTransaction.replace(R.id.sliding_content_frame, listFrag, "cardList");
		        fTransaction.commit();
	        }
	        else {
	        	//remove any residual fragments when only 1 pane exists
	        	if (!isDualPane()) {
		        	// A "cardDetailMasterDetail" fragment saved in dual pane has no detail frame
		        	// to sit in after a switch to the single-pane layout, so it is removed.
		        	FragmentManager fManager = this.getSupportFragmentManager();
		        	Fragment frag = fManager.findFragmentByTag("cardDetailMasterDetail");
		        	if (frag != null) {
				        FragmentTransaction fTransaction = fManager.beginTransaction();
				        fTransaction.remove(frag);
				        fTransaction.commit();
		        	}
	        	}
	        }
			
	        // The menu fragment follows the same rule as the list: it is created only on a fresh
	        // start and found again in its frame after a restore. Either way billing is set up
	        // with that fragment inside the callback adapter, so the menu can react once billing
	        // is ready.
	        setBehindContentView(R.layout.sliding_menu_frame);
	        if (savedInstanceState == null) {
		        SlidingMenuFragment menuFrag = new SlidingMenuFragment(); 
		        FragmentManager fManager = this.getSupportFragmentManager();
		        FragmentTransaction fTransaction = fManager.beginTransaction();
		        fTransaction.replace(R.id.sliding_menu_frame, menuFrag);
		        fTransaction.commit();                	
	        	
				//start BillingManager
				BillingManager.getInstance().setup(this, new ReadyCallbackAdapter(menuFrag));	        	
	        }
	        else {
	        	FragmentManager fManager = this.getSupportFragmentManager();
	        	SlidingMenuFragment menuFrag = (SlidingMenuFragment)fManager.findFragmentById(R.id.sliding_menu_frame);
				//start BillingManager
				BillingManager.getInstance().setup(this, new ReadyCallbackAdapter(menuFrag));	        	
	        }        
	        
			// The menu starts out with full-screen drag. enableMenuSwipe may later narrow this to
			// a margin when the layout is dual pane.
			SlidingMenu menu = getSlidingMenu();
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			menu.setShadowWidthRes(R.dimen.shadow_width);
			menu.setShadowDrawable(R.drawable.shadow);
			menu.setBehindScrollScale(0.25f);
			menu.setFadeDegree(0.25f);
			menu.setSlidingEnabled(true);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

			// Shows the up affordance on the home icon. onOptionsItemSelected turns a tap on it
			// into a menu toggle or a back step.
			ActionBar bar = getActionBar();
			bar.setDisplayHomeAsUpEnabled(true);
			setSlidingActionBarEnabled(true);	     	        
	        
	        //make sure storage media is writable
	        if (!StorageUtil.isExternalStorageWritable()) {
	        	Log.e(logTag, "cannot write to storage media");
	        	AppUtils.showErrorDialog(this, R.string.sdCardUnavailableError);
	        }
	        else {
	            //load cardCount from settings
	            cardCount = settings.getInt("preferences_card_count", 0);
	            // A stored 0 (or a missing key) is not pushed, so UserLevelManager keeps its own
	            // starting count.
	            if (cardCount > 0) {
	            	UserLevelManager.getInstance().setCount(cardCount);
	            }        	
		        //load the ads
	            adManager.loadInterstitial(this, savedInstanceState, "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID");
	        }            
		} catch (Throwable t) {
			Log.e(logTag, "Unexpected exception caught", t);
			throw new RuntimeException(t);
		}        
    }

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
	    
    	// Lets the ad controller keep its state across recreation. The saved bundle is handed back
    	// to loadInterstitial in onCreate.
    	adManager.saveState(state);
	}	    
	    
    
    @Override
    protected void onDestroy() {
    	Log.v(logTag, "OnDestroy called");
    	
    	//save preferences
        if (cardCount != UserLevelManager.getInstance().getCount()) {
    		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preferences_card_count", UserLevelManager.getInstance().getCount()).commit();
        }
    	
    	// The ad and billing resources are released before super.onDestroy.
    	adManager.release();
        BillingManager.getInstance().dispose();

        super.onDestroy();
    }
    
    @Override
    public void onCardSelected(long cardId, long personId) {
        // In dual pane the detail goes into the side frame with no back stack entry, so back does
        // not return to an earlier card. In single pane it replaces the list in the content frame
        // and is pushed on the back stack, so back pops to the list.
        if (isDualPane()) {
            // Each selection builds a new fragment and passes the ids as "cardId" and "personId"
            // arguments.
            CardDetailFragment frag = new CardDetailFragment();

            Bundle arguments = new Bundle();
            
            arguments.putLong("cardId", cardId);
            arguments.putLong("personId", personId);
            
            frag.setArguments(arguments);
            FragmentManager fManager = this.getSupportFragmentManager();
	        FragmentTransaction fTransaction = fManager.beginTransaction();
	        // The tag lets onCreate and clearFragments find and remove this fragment later.
	        fTransaction.replace(R.id.sliding_detail_frame, frag, "cardDetailMasterDetail");
	        //Commit the FragmentTransaction.
	        fTransaction.commit();        	
        }
        else {
    		CardDetailFragment frag = new CardDetailFragment();
    		
    		Bundle arguments = new Bundle();
    		
    		arguments.putLong("cardId", cardId);
    		arguments.putLong("personId", personId);
    		
    		frag.setArguments(arguments);

			FragmentManager fManager = getSupportFragmentManager();			
			FragmentTransaction fTransaction = fManager.beginTransaction();
			// A different tag from the dual-pane case. clearFragments removes both.
			fTransaction.replace(R.id.sliding_content_frame, frag, "cardDetailListDetail");
			fTransaction.addToBackStack(null);
			fTransaction.commit();        	
        }    	
    } 
    
    /**
     * The choice of layout decides the mode: only the dual-pane layout has a sliding_detail_frame.
     * Each call does a fresh view lookup, so the answer follows the layout currently set.
     */
    public boolean isDualPane() {
        View detailsFrame = findViewById(R.id.sliding_detail_frame);
        return detailsFrame != null;    	
    }
    
    /**
     * In dual pane a tap shows the card beside the list, so the rows need no action view.
     */
    public boolean hidesCardActions() {
        // Gives the same answer as isDualPane.
        return isDualPane();
    }

    /**
     * A reload may drop the card shown in the detail pane, so the placeholder takes its place.
     */
    public void onCardListReload() {
        // In single pane showDetailPlaceholder does nothing, so a reload changes nothing there.
        showDetailPlaceholder();
    }

    public void enableMenuSwipe() {
    	//change the touch mode of the sliding menu when in dual pane mode
    	if (isDualPane()) {
    		// Limits menu dragging to a margin whose width comes from a resource integer, so
    		// touches on the rest of the screen go to the list and detail panes. In single pane
    		// the full-screen mode set in onCreate stays in place.
    		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    		getSlidingMenu().setTouchmodeMarginThreshold(getResources().getInteger(
    				R.integer.slidingmenu_margin_threshold));
    	}
    }
    
    public void showDetailPlaceholder() {
    	//show blank only if dual pane
    	if (isDualPane()) {
	    	// The blank fragment has no tag, so clearFragments does not remove it. It is replaced
	    	// the next time a card is selected.
	    	FragmentManager fManager = getSupportFragmentManager();
	        CardDetailBlankFragment frag = new CardDetailBlankFragment();
	        FragmentTransaction fTransaction = fManager.beginTransaction();
	        fTransaction.replace(R.id.sliding_detail_frame, frag);
	        fTransaction.commit();        	
    	}    	
    }

    
    public void showHomeFragment(boolean showMyCard) {   
    	// When true, MyCardFragment replaces the content frame without a back stack entry.
    	if (showMyCard) {
			MyCardFragment frag = new MyCardFragment();
			FragmentManager fManager = getSupportFragmentManager();
			FragmentTransaction fTransaction = fManager.beginTransaction();
			fTransaction.replace(R.id.sliding_content_frame, frag);
			fTransaction.commit();    		
    	}
    	else {
	        if (isDualPane()) {
	            //show properties fragment
	        	showDetailPlaceholder();
	        }
	        else{
	        	//show the list if only a single pane
	        	getSupportFragmentManager().popBackStack();
		        CardListFragment listFrag = new CardListFragment();
		        FragmentManager fManager = this.getSupportFragmentManager();
		        FragmentTransaction fTransaction = fManager.beginTransaction();
		        fTransaction.replace(R.id.sliding_content_frame, listFrag, "cardList");
		        fTransaction.commit();
	        }
        }    	
    }
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// Runs only on a fresh start, after onCreate has committed the fragments. After a restore
		// the menu and detail pane keep their restored state.
		super.onPostCreate(savedInstanceState);
		//on first load display placeholder and the sliding menu
		if (savedInstanceState == null) {
			//has to run later as attempting while querying your child hierarchy in your onCreate() method 
			//from the offscreen menu doesn't work.
			//workaround with a Runnable posted to the message queue
			new Handler().post(new ShowHomeRunnable(this));
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// back key: pop the back stack, exit if the menu is showing, else show the menu
		boolean retVal = false;
		// Only the back key is handled here, and it always returns true. Every other key returns
		// false so the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Order matters: a stacked screen is popped first. Only at the top level does an open
			// menu exit the app, after showing the interstitial. A closed menu is opened instead,
			// so leaving takes two back presses from the content view.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0){
				getSupportFragmentManager().popBackStack();
			}
			else if (getSlidingMenu().isMenuShowing()){
				adManager.showInterstitial();				
				finish();
			}
			else {
				getSlidingMenu().showMenu(true);
			}
					
			retVal = true;
		}
		return retVal;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(logTag, "activity result obtained : " + resultCode);
		// Request code 1 comes from takePhoto and pickImage, and 2 from importText. Any other code
		// goes to super. The result codes 100, 101 and 102 each just show a toast. For code 1 or
		// 2, any other result code is ignored.
		switch (requestCode) {
		//OCR request completed
		case 1:
			switch (resultCode) {
			//OCR error
			case 100:
				Log.v(logTag, "OCR error");
				//show warning
				Toast warningMsg = Toast.makeText(this,
						R.string.ocrFailedMsg, Toast.LENGTH_SHORT);
				warningMsg.setGravity(Gravity.TOP, 0, 0);
				warningMsg.show();					
				break;
			//contact saved
			case 101:
				Log.v(logTag, "Contact saved");
				final Toast msg = Toast.makeText(this,
						R.string.contactSavedMsg, Toast.LENGTH_SHORT);
				msg.setGravity(Gravity.TOP, 0, 0);
				msg.show();					
				break;
			// Uses the application context, unlike the other toasts, and keeps the default gravity
			// instead of the top of the screen.
			case 102:
				Log.v(logTag, "error saving contact");
				Toast.makeText(this.getApplicationContext(),
						R.string.adderErrorToast, Toast.LENGTH_SHORT).show();				
				break;
			}
			break;
			//Text import request completed
		case 2:
			switch (resultCode) {
			//contact saved
			case 101:
				Log.v(logTag, "Contact saved");
				final Toast msg = Toast.makeText(this,
						R.string.contactSavedMsg, Toast.LENGTH_SHORT);
				msg.setGravity(Gravity.TOP, 0, 0);
				msg.show();					
				break;
			case 102:
				Log.v(logTag, "error saving contact");
				Toast.makeText(this.getApplicationContext(),
						R.string.adderErrorToast, Toast.LENGTH_SHORT).show();				
				break;
			}
			break;	
			default:
			// Any other request code goes to the default handling. This includes the code 5 that
			// getRequestCode returns.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}	
	//show what's new and update default preferences when a new version is installed
	private void showWhatsNewIfUpdated() {
        // Compared against the last version this code saw. For example, stored 0 and installed 12
        // stores 12, fills default preferences and opens ActivityWhatsNew. Stored 10 shows the
        // zoom message, and stored 5 shows the numbered list. When the stored value already equals
        // 12, nothing happens.
        int versionCode = AppUtils.getAppVersion(this);
		
        //read the previous version from preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int helpVersionShown = sharedPreferences.getInt("preferences_help_version_shown", 0);
        if (versionCode > helpVersionShown) {
        	Log.v(logTag, "new version installed "+ versionCode);
        	// The new version is stored before any dialog is shown, so the notes appear once per
        	// version even if the user leaves at once.
        	sharedPreferences.edit().putInt("preferences_help_version_shown", versionCode).commit();
        	// Runs on every version change, not only on first install, so keys added by an update
        	// get their defaults.
        	this.applyDefaultPreferences(sharedPreferences);
        	//show whatsNew dialog
        	if (helpVersionShown==0) {
            	Intent intent = new Intent(this, ActivityWhatsNew.class);
            	startActivity(intent);
            	finish();        		
        	}
        	else if (helpVersionShown >=10) {
        		AppUtils.showMessageDialog(this, "What's New", "You can now zoom and pan the card image in the details screen. Use the pinch gesture to zoom in on the image.");
        	}
        	else {
        		AppUtils.showMessageDialog(this, "What's New", "1. Card Images are saved to your phone book along with contact details\n"
        				+ " 2. You can now drag and drop contact details in edit mode.");
        	}
        }//end if updated	    
		
	}

	//Set default values which may not exist in a shared preference instance
	//e.g. if we add new keys in an update
	private void applyDefaultPreferences(SharedPreferences sharedPreferences) {
        // Each key is written only when it is absent, so a value the user changed survives
        // updates. Each write is committed on its own.
        if (!sharedPreferences.contains("sourceLanguageCodeOcrPref")) {
        	sharedPreferences.edit().putString("sourceLanguageCodeOcrPref", "eng").commit();
        }                
        if (!sharedPreferences.contains("preference_character_blacklist")) {
        	// The character-list defaults are built for "eng", the same code set as the default
        	// language just above.
        	sharedPreferences.edit().putString("preference_character_blacklist", 
        			CharSetUtil.defaultBlacklist("eng")).commit();
        }                	        	
        if (!sharedPreferences.contains("preference_character_whitelist")) {
        	sharedPreferences.edit().putString("preference_character_whitelist", 
        			CharSetUtil.defaultWhitelist("eng")).commit();
        }                	        	
        if (!sharedPreferences.contains("preference_page_segmentation_mode")) {
        	sharedPreferences.edit().putString("preference_page_segmentation_mode", 
        			"Auto").commit();
        }                	        	
        if (!sharedPreferences.contains("preferences_use_sys_camera")) {
        	sharedPreferences.edit().putBoolean("preferences_use_sys_camera", 
        			false).commit();
        }   
         
        if (!sharedPreferences.contains("preference_show_account_selection")) {
    		sharedPreferences.edit().putBoolean("preference_show_account_selection", 
    				true).commit();
        }   
  
        if (!sharedPreferences.contains("preference_card_as_photo")) {
    		sharedPreferences.edit().putBoolean("preference_card_as_photo", 
    				true).commit();
        }           
        if (!sharedPreferences.contains("preferences_enable_continuous_autofocus")) {
    		sharedPreferences.edit().putBoolean("preferences_enable_continuous_autofocus", 
    				false).commit();
        }            
        if (!sharedPreferences.contains("preferences_enable_crittercism")) {
    		sharedPreferences.edit().putBoolean("preferences_enable_crittercism", 
    				true).commit();
        }     
        if (!sharedPreferences.contains("preferences_contact_edit_dragndrop")) {
    		sharedPreferences.edit().putBoolean("preferences_contact_edit_dragndrop", 
    				false).commit();
        }             
	}
	

	
	//Hides the menu drawer and clears the back stack.
	//Unless keepFragments is set, also removes the list and detail fragments.
	private void clearFragments(boolean keepFragments) {
    	//attempt to hide menu drawer
		getSlidingMenu().showContent();
    	//clear the backstack
    	FragmentManager fManager = this.getSupportFragmentManager();
    	// Calls popBackStack once for each entry counted now. The pops are queued and run later,
    	// so the stack is not yet empty when this loop ends.
    	for (int i = fManager.getBackStackEntryCount(); i>0; i--) {
    		getSupportFragmentManager().popBackStack();
    	}
    	// With keepFragments true, the list and any detail fragment stay in place, and the new
    	// screen simply replaces whatever is in the content frame.
    	if (!keepFragments) {
    		//remove homepage 
	        CardListFragment listFrag = (CardListFragment)fManager.findFragmentByTag("cardList");
	        if (listFrag!=null) {
		        FragmentTransaction fTransaction = fManager.beginTransaction();
		        fTransaction.remove(listFrag);
		        fTransaction.commit();
	        }
	    	//clear detail pages
	    	CardDetailFragment frag = (CardDetailFragment)fManager.findFragmentByTag("cardDetailMasterDetail");
	    	if (frag != null) {
		        FragmentTransaction fTransaction = fManager.beginTransaction();
		        fTransaction.remove(frag);
		        fTransaction.commit();
	    	}
	    	frag = (CardDetailFragment)fManager.findFragmentByTag("cardDetailListDetail");
	    	if (frag != null) {
		        FragmentTransaction fTransaction = fManager.beginTransaction();
		        fTransaction.remove(frag);
		        fTransaction.commit();
	    	}
	    	// The my-card detail tag is set in myCard. It is removed together with the list and
	    	// card detail tags.
	    	frag = (CardDetailFragment)fManager.findFragmentByTag("cardDetailMyCardDetail");
	    	if (frag != null) {
		        FragmentTransaction fTransaction = fManager.beginTransaction();
		        fTransaction.remove(frag);
		        fTransaction.commit();
	    	}	    	    	
    	}
	}

	@Override
	public void onSaveSuccess() {
		// Part of SaveCallback, like onSaveFailure and getRequestCode below.
		Toast.makeText(this, "Saved to device contacts", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSaveFailure() {
		Log.e(logTag, "Exception encountered while inserting contact");
		Toast.makeText(this, "Error writing to device contacts", Toast.LENGTH_SHORT).show();
	}

	@Override
	public int getRequestCode() {
		// This code is not among the request codes handled in onActivityResult, so a result sent
		// with it goes to super.
		return 5;
	}
	
    public void takePhoto(View view) {
    	// Keeps the list in place and only empties the back stack and hides the menu before
    	// leaving for the image screen.
    	this.clearFragments(true);  

		//this activity will just show the image as a placeholder	
		Intent intent = new Intent(ActivityMain.this, ActivityImageViewer.class);
		// The action code tells ActivityImageViewer which path to take (1 here, 2 in pickImage).
		// Both use request code 1, so their results land in the OCR branch of onActivityResult.
		intent.putExtra("actionCode", 1);
		//waits for the ocr activity to complete and reshows the activity
    	startActivityForResult(intent, 1);    	
    }	    
	
    public void pickImage(View view) {
    	this.clearFragments(true);  

		//this activity will just show the image as a placeholder	
		Intent intent = new Intent(ActivityMain.this, ActivityImageViewer.class);
		intent.putExtra("actionCode", 2);
		//waits for the ocr activity to complete and reshows the activity
    	startActivityForResult(intent, 1);    	
    }	    
    
    public void showCards(View view) {
    	//if already showing the home fragment, just pop the back stack and hide the drawer
		if (this.getSupportFragmentManager().findFragmentByTag("cardList") != null
				&& getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
	        getSlidingMenu().showContent();
		}
		else {
			this.clearFragments(false);
	        
			//show the card list
	        CardListFragment listFrag = new CardListFragment();
	        FragmentManager fManager = this.getSupportFragmentManager();
	        FragmentTransaction fTransaction = fManager.beginTransaction();
	        fTransaction.replace(R.id.sliding_content_frame, listFrag, "cardList");
	        fTransaction.commit();
		}	   
        
    }
	
    public void importText(View view) {
    	this.clearFragments(true);
    	//start activity for result
		Intent intent = new Intent(this, ActivityTextImport.class);
		// Request code 2 sends the result to the text import branch of onActivityResult.
		startActivityForResult(intent, 2);    	    	
    }	 
    
    public void goAdFree(View view) {
    	// Started without a request code, so this screen reports nothing back through
    	// onActivityResult.
    	this.clearFragments(true);
		Intent intent = new Intent(this, ActivityIabAdFree.class);
		startActivity(intent);    	    	
    }    
    
    public void myCard(View view) {
    	this.clearFragments(false);  

    	String[] projection = new String[] {
    		"_id"
    	};
    	Uri dataUri = DataContract.dataUri;
    	// The where clause selects rows whose type equals the MYCARD code. Only the first match is
    	// used, even if the query returns several.
    	String where = "data.type=" + PersonType.MYCARD.getCode();

    	ContentResolver cr = this.getContentResolver();    	
    	Cursor c = cr.query(dataUri, projection, where, null, null);
    	try {
    		// When the cursor is empty, moveToFirst leaves it after the last row, so isAfterLast
    		// chooses between showing the saved card and MyCardFragment.
    		c.moveToFirst();
    		if (!c.isAfterLast()) {
    			Long cardId = c.getLong(c.getColumnIndexOrThrow("_id"));
    			//show the card detail page for mycard
    			
    			CardDetailFragment frag = new CardDetailFragment();

    			Bundle arguments = new Bundle();
    			
    			arguments.putLong("cardId", cardId);
    			// The myCard flag and the "cardDetailMyCardDetail" tag set this apart from a list
    			// selection. No personId is passed here.
    			arguments.putBoolean("myCard", true);
    			
    			frag.setArguments(arguments);

    			FragmentManager fManager = getSupportFragmentManager();
    			FragmentTransaction fTransaction = fManager.beginTransaction();
    			fTransaction.replace(R.id.sliding_content_frame, frag, "cardDetailMyCardDetail");
    			//Commit the FragmentTransaction.
    			fTransaction.commit(); 
    		}
    		else {
    			MyCardFragment frag = new MyCardFragment();
    			FragmentManager fManager = getSupportFragmentManager();
    			FragmentTransaction fTransaction = fManager.beginTransaction();
    			fTransaction.replace(R.id.sliding_content_frame, frag);
    			fTransaction.commit();    		
    		}
    	}
    	finally {
    		// Closed in finally, so the cursor is released even if building or committing the
    		// fragment throws.
    		c.close();
    	}    	
    }	
    
    public void backupRestore(View view) {
		// Removes the list and detail fragments, so the recovery screen starts from an empty
		// content frame with no back stack.
		this.clearFragments(false);  
		DataRecoveryFragment frag = new DataRecoveryFragment();
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		fTransaction.replace(R.id.sliding_content_frame, frag);
		fTransaction.commit();    
    }
    
    
    public void settingsClicked(View view) {
    	this.clearFragments(true);  
    	//display preferences
        SettingsFragment prefs = new SettingsFragment();
        
        Bundle arguments = new Bundle();
        // Passes the preference XML resource id that SettingsFragment is to show.
        arguments.putInt("xml", R.xml.preferences);
        prefs.setArguments(arguments);
        
		getSupportFragmentManager().beginTransaction()
                .replace(R.id.sliding_content_frame, prefs)
                .commit();     	
    }
    
    
    public void labelsClicked(View view) {
    	this.clearFragments(true);  
    	//display labels
        LabelListFragment frag = new LabelListFragment();
        
        Bundle arguments = new Bundle();
        // Both flags are passed as arguments to the label list.
        arguments.putBoolean("multiSelect", true);
        arguments.putBoolean("showDelete", true);
        frag.setArguments(arguments);
        
		getSupportFragmentManager().beginTransaction()
                .replace(R.id.sliding_content_frame, frag)
                .commit();     	
    }    
    
    public void helpClicked(View view) {
    	// The help screen replaces the list outright. The overview, tips and legal screens below
    	// are pushed on the back stack from it, so back returns to help.
    	this.clearFragments(false);  
    	//display help
		HelpFragment frag = new HelpFragment();
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		fTransaction.replace(R.id.sliding_content_frame, frag);
		fTransaction.commit();  
    }
    
    public void showHelpOverview() {
    	LegalFragment frag = new LegalFragment();
    	FragmentManager fManager = getSupportFragmentManager();
    	FragmentTransaction fTransaction = fManager.beginTransaction();
    	fTransaction.replace(R.id.sliding_content_frame, frag);
    	fTransaction.addToBackStack(null);
    	fTransaction.commit();  
    }    
    
    public void showHelpTips() {
    	SupportFragment frag = new SupportFragment();
    	FragmentManager fManager = getSupportFragmentManager();
    	FragmentTransaction fTransaction = fManager.beginTransaction();
    	fTransaction.replace(R.id.sliding_content_frame, frag);
    	fTransaction.addToBackStack(null);
    	fTransaction.commit();  
    }    
    
    public void showTermsOfUse() {
    	LegalContentFragment frag = new LegalContentFragment();
		Bundle args = new Bundle();
		// The three legal screens share one fragment class and differ only in the "title"
		// argument.
		args.putString("title", "Terms of Use");
		frag.setArguments(args);
    	FragmentManager fManager = getSupportFragmentManager();
    	FragmentTransaction fTransaction = fManager.beginTransaction();
    	fTransaction.replace(R.id.sliding_content_frame, frag);
    	fTransaction.addToBackStack(null);
    	fTransaction.commit();  
    }        

    public void showAttributions() {
    	LegalContentFragment frag = new LegalContentFragment();
		Bundle args = new Bundle();
		args.putString("title", "Attributions");
		frag.setArguments(args);
    	FragmentManager fManager = getSupportFragmentManager();
    	FragmentTransaction fTransaction = fManager.beginTransaction();
    	fTransaction.replace(R.id.sliding_content_frame, frag);
    	fTransaction.addToBackStack(null);
    	fTransaction.commit();  
    }           
    
    public void showPrivacyPolicy() {
    	LegalContentFragment frag = new LegalContentFragment();
		Bundle args = new Bundle();
		args.putString("title", "Privacy Policy");
		frag.setArguments(args);
    	FragmentManager fManager = getSupportFragmentManager();
    	FragmentTransaction fTransaction = fManager.beginTransaction();
    	fTransaction.replace(R.id.sliding_content_frame, frag);
    	fTransaction.addToBackStack(null);
    	fTransaction.commit();  
    }         

    public void exportClicked(View view) {
    	this.clearFragments(false);  
    	// Clears the list and detail fragments before the export runs, so the content frame is
    	// left empty afterwards.
    	StorageUtil.exportDatabase(this); 
    } 
    
    public void importClicked(View view) {
    	this.clearFragments(true);  
    	// Unlike importText, this screen is started without a request code, so its outcome does
    	// not reach onActivityResult.
    	Intent intent = new Intent(this, ActivityCardImport.class);
    	startActivity(intent); 
    }           
    
	
    /**
     * With an empty back stack the home item calls toggle(); otherwise it pops one screen. Returns
     * true for the home item and false for any other.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
        	//at the top level the sliding menu is used, otherwise go back
			if (getSupportFragmentManager().getBackStackEntryCount() < 1){
				// toggle() opens or closes the sliding menu, which the home icon stands in for at
				// the top level.
				toggle();
			}
			else {
				getSupportFragmentManager().popBackStack();
			}
			return true;
        }
        return false;
    }    
	
}
