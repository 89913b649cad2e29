/*
 * Shows one business card, or the user's own card when the "myCard" argument is true, as a tabbed
 * pager of image, details and notes pages. onActivityCreated starts a cursor loader for the
 * "cardId" argument; onLoadFinished parses the row into cardDetail, rebuilds the pages list that
 * CardDetailPagerAdapter reads, and refreshes the share intent. Menu actions open the edit, label
 * and note screens for results, and onActivityResult reloads the card or refreshes notes on
 * success. DeleteConfirmListener and the menu actions read cardDetail, so they rely on a load
 * having finished.
 */
package com.lorlefen.andrd.bizcard.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.a.BannerAdController;
import com.lorlefen.andrd.bizcard.contact.ActivityContactEdit;
import com.lorlefen.andrd.bizcard.contact.common.ContactSaver;
import com.lorlefen.andrd.bizcard.contact.common.SaveCallback;
import com.lorlefen.andrd.bizcard.db.CardContract;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.db.DataContract;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.dto.CardTextUtil;
import com.lorlefen.andrd.bizcard.dto.NoteParcel;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.CardQueryUtils;
import com.lorlefen.andrd.bizcard.util.Log;
import com.lorlefen.andrd.bizcard.util.StorageUtil;
import com.lorlefen.andrd.bizcard.util.VCardWriter;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/** fragment for detailed view on single business card
 * 
 * Container for detail view pagers
 * Subview for CardDetailTextFragment (single)
 * 
 */
public class CardDetailFragment extends Fragment 
			implements LoaderCallbacks<Cursor> {
	private static final String TAG = CardDetailFragment.class.getSimpleName();
	
	/**
	 * Null until onLoadFinished parses a row; replaced on every later load, e.g. after an edit or
	 * label change restarts the loader.
	 */
	CardDetailParcel cardDetail;
	/**
	 * Tab order: front image, optional back image, details text, then notes for regular cards;
	 * built as a new list on each load and only swapped in once complete.
	 */
	List<Fragment> pages = new ArrayList<Fragment>();
	/**
	 * Set in onCreateOptionsMenu; until then updateShareIntent does nothing, so a load that
	 * finishes before the menu exists leaves no share intent until the next load.
	 */
	private ShareActionProvider shareActionProvider = null;
	/**
	 * Host cast to SaveCallback and handed to ContactSaver; null after onDetach.
	 */
	private SaveCallback contactListener = null;
	
	/**
	 * Host from onAttach; DeleteConfirmListener also uses it for the content resolver and to
	 * switch screens.
	 */
	Activity activity = null;
	
	private BannerAdController adHelper = new BannerAdController();
	
	/********* LIFECYCLE ***********************************************/
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    this.activity = activity;
	    // A host that does not implement SaveCallback fails here with a ClassCastException.
	    contactListener = (SaveCallback) activity;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		contactListener = null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.w(TAG, "fragment created");
		
		((ActivityMain)activity).enableMenuSwipe();
		
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
		// initLoader reuses a loader with this id if one exists, delivering its last cursor rather
		// than querying again.
		this.getLoaderManager().initLoader(R.id.cardDetailLoader, null, this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!isMyCard()) {
			getActivity().getActionBar().setTitle("Details");
			getActivity().getActionBar().setSubtitle(null);
		}else {
			getActivity().getActionBar().setTitle("My Card");
			getActivity().getActionBar().setSubtitle(null);
		}
		View view = inflater.inflate(R.layout.fragment_card_detail, container, false);
		
		Log.i(TAG, "myCardMode : " + isMyCard() + " cardId : " + getCardId() + " personId : " + getPersonId());
		
		//reload data when restoring from saved state
		if (savedInstanceState != null)
			getLoaderManager().restartLoader(R.id.cardDetailLoader, null, this);
		
		// The adapter set here reads the current pages list, which is empty until the first load;
		// onLoadFinished installs a new adapter once pages is rebuilt.
		ViewPager pager = (ViewPager) view.findViewById(R.id.card_detail_pager);
		TabPageIndicator titleIndicator = (TabPageIndicator) view.findViewById(R.id.card_detail_indicator);
		pager.setAdapter(new CardDetailPagerAdapter(this, getChildFragmentManager()));
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new DetailPageChangeListener(this));
		
		adHelper.loadBanner(getActivity(), view.findViewById(R.id.adview), savedInstanceState,
				"ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/0000000000");
		
		return view;
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.card_detail, menu);
		
		// The label action is hidden for MyCard, so menuCardDetailLabel is only reached for
		// regular cards.
		if (isMyCard()) {
			MenuItem manageLabelsItem = menu.findItem(R.id.menuCardDetailLabel);
			manageLabelsItem.setVisible(false);
		}
		
		shareActionProvider = (ShareActionProvider) menu.findItem(R.id.menu_detail_share_card).getActionProvider();
		shareActionProvider.setShareHistoryFileName("share_card_detail_history.xml");
		
		// Note: initial setShareIntent() is done in onLoadFinished()
	}
	
	/** Call to update the share intent */
	private void updateShareIntent() {
		// Builds an intent carrying a text summary, a freshly written vCard file and file URIs for
		// each image whose storage location is set; e.g. a card with front and back images shares
		// three URIs.
		if (shareActionProvider != null) {
			
			// Created as ACTION_SEND and switched to ACTION_SEND_MULTIPLE below, since
			// EXTRA_STREAM carries a list of URIs.
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			
			try {
				shareIntent.setType("*/*");
				shareIntent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing Contact");
				
				// With cardDetail still null, nothing is attached and the intent carries only the
				// subject.
				ArrayList<Uri> fileUris = new ArrayList<Uri>();
						
				//build array of URIs 
				if (cardDetail != null) {
					shareIntent.putExtra(Intent.EXTRA_TEXT, CardTextUtil.formatCard(cardDetail));
					 
					// writing vcard to file
					File vcardFile = StorageUtil.createVCardFile(activity);
					// The vCard is regenerated from the current cardDetail each time the intent is
					// refreshed.
					VCardWriter.write(cardDetail, vcardFile);
					Uri vcardUri = Uri.parse("file://" + vcardFile.getAbsolutePath());
					fileUris.add(vcardUri);
					
					//get front card image path, add to array 
					if (!TextUtils.isEmpty(cardDetail.getStorageLocation())) {
						// return value, a full path + filename
						String mediaStoragePath = StorageUtil.getReadableFilePath(cardDetail.getStorageLocation(), activity);
						Uri mediaUri = Uri.parse("file://" + mediaStoragePath);
						fileUris.add(mediaUri);
					}
					//get back card image path, add to array
					if (!TextUtils.isEmpty(cardDetail.getFlipStorageLocation())) {
						// return value, a full path + filename
						String mediaStoragePath = StorageUtil.getReadableFilePath(cardDetail.getFlipStorageLocation(), activity);
						Uri mediaUri = Uri.parse("file://" + mediaStoragePath);
						fileUris.add(mediaUri);
					}
					
					for (Uri fileUri : fileUris) {
						Log.w(TAG, "sharing file : " + fileUri.toString());
					}
					shareIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, fileUris);

				}							
			} catch (IOException ioe) {
				Log.e(TAG, "Error reading card storage loc", ioe);
				AppUtils.showErrorMessage(activity, "There was an error while reading the card image." +
						" Please email the logs from the Help menu so we can try to fix this.");
			} catch (a_vcard.android.syncml.pim.vcard.VCardException vcardE) {
				Log.e(TAG, "Error creating vcard file", vcardE);
				AppUtils.showErrorMessage(activity, "There was an error while generating the" +					
						" vcard for this contact. Please email the logs from the Help menu so we can try to fix this.");
			}
			
			// Also reached after either catch, installing an intent with whatever extras were set
			// before the failure and no EXTRA_STREAM.
			shareActionProvider.setShareIntent(shareIntent);
			
		} 
	}
	
	
	  @Override public void onDestroy() {
	    adHelper.destroy();
	    super.onDestroy();
	  }
	  
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// In MyCard mode or dual pane, home toggles the sliding menu; otherwise it pops the
			// back stack.
			if (isMyCard() || ((ActivityMain)activity).isDualPane()) {
				((com.slidingmenu.lib.app.SlidingFragmentActivity)getActivity()).toggle();
			}else {
				getFragmentManager().popBackStack();
			}
			
			return true;
		case R.id.menuCardDetailEdit:
			// Request code 1: onActivityResult treats result 101 as saved and 102 as a save error.
			Intent intent = new Intent();
			intent.setClass(activity, ActivityContactEdit.class);
			if (isMyCard()) {
				 // The myCard extra is added only when true; the current cardDetail is always
				 // passed for editing.
				 intent.putExtra("myCard", isMyCard());
			}
			intent.putExtra("cardDetail", cardDetail);
			startActivityForResult(intent, 1);
			return true;
		case R.id.menuCardDetailLabel:
			// A set drops duplicate LABEL values before they are comma-joined; e.g. work, work,
			// vip gives two labels, joined as "work,vip" or "vip,work" since HashSet order is not
			// fixed. A single label gets no comma, and no labels give an empty string.
			Set<String> labelList = new HashSet<String>();
			//get labels
			for (CardDetailValuePair p : cardDetail.getDetails()) {
				if (p.getValueType() == ContactFieldType.LABEL) {
					labelList.add(p.getValue());
				}
			}
			// delimit labels with commas
			StringBuilder labels = new StringBuilder();
			for (String label : labelList) {
				if (labels.length() > 0)
					labels.append(",");
				
				labels.append(label);
			}
			Intent labelsIntent = new Intent();
			labelsIntent.setClass(activity, ActivityLabelSelector.class);
			labelsIntent.putExtra("labels", labels.toString());
			// Request code 3: result 401 returns the chosen labels, 402 means none were selected.
			startActivityForResult(labelsIntent, 3);
			return true;
		case R.id.menuCardDetailDelete:
			
				// Ok runs DeleteConfirmListener, which removes the card row and its image files;
				// Cancel only dismisses.
				AlertDialog dialog = new AlertDialog.Builder(getActivity())
			    .setMessage("Do you want to delete the selected card ?")
			    .setTitle("Confirm")
			    .setPositiveButton("Ok", new DeleteConfirmListener(this))
			    .setNegativeButton("Cancel", new CancelDeleteListener(this))
			    .create();
				dialog.show();
			return true;
		case R.id.menu_detail_contact_write:
			// Writing to device contacts begins with ContactSaver's account selection, reporting
			// through contactListener.
			ContactSaver cs = new ContactSaver(this, cardDetail, contactListener);
			cs.startAccountSelection();
			return true;
		}
		return false;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		Log.v(TAG, "activity result obtained : " + resultCode);
		
		// Request codes: 1 card edit, 2 note editor, 3 label selector, 5 resumes a contact save.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 101:
				Toast toast;
				if (isMyCard()) {
					Log.v(TAG, "MyCard saved");
					toast = Toast.makeText(activity, "MyCard saved", Toast.LENGTH_SHORT);
				}else {
					Log.v(TAG, "Contact saved");
					toast = Toast.makeText(activity, R.string.contactSavedMsg, Toast.LENGTH_SHORT);
				}
				toast.setGravity(Gravity.TOP, 0, 0);
				// After the toast the loader is restarted so the edited card is re-read,
				// rebuilding pages and the share intent.
				toast.show();
				// refresh card details
				getLoaderManager().restartLoader(R.id.cardDetailLoader, null, this);
				break;
			case 102:
				if (isMyCard()) {
					Log.v(TAG, "error saving myCard");
					Toast.makeText(activity.getApplicationContext(), "Error saving MyCard", Toast.LENGTH_SHORT).show();
				}else {
					Log.v(TAG, "error saving contact");
					Toast.makeText(activity.getApplicationContext(), R.string.adderErrorToast, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			break;
		case 2: 
			switch (resultCode) {
			case 201:
				Log.v(TAG, "Note saved");
				Toast toast = Toast.makeText(getActivity(), "Note saved", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
				// Notes are refreshed only when getNoteListFragment finds one, i.e. the pager
				// holds three or more pages.
				if (getNoteListFragment() != null)
					getNoteListFragment().refreshNotes();
				break;
			case 202:
				Log.v(TAG, "error saving note");
				Toast.makeText(getActivity(), "Error saving note", Toast.LENGTH_SHORT).show();
				break;
			}		
			break;
		case 3:
			switch (resultCode) {
			case 401:
				// The label string is stored whole in the content column of this card's labels
				// URI, e.g. card 42 updates cardLabelsUri/42, then the card is reloaded.
				String labelString = data.getStringExtra("labels");
				
				final Uri labelUri = Uri.withAppendedPath(CardContract.cardLabelsUri, String.valueOf(getCardId()));
				
				ContentValues values = new ContentValues();
				values.put("content", labelString);
				
				activity.getContentResolver().update(labelUri, values , null, null);
				Log.v(TAG, "Labels saved");
				Toast toast = Toast.makeText(activity, "Labels saved", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
				// refresh card details
				getLoaderManager().restartLoader(R.id.cardDetailLoader, null, this);
				break;
			case 402:
				Log.v(TAG, "No labels selected");
				break;
				
			}
			break;
		case 5:
			// Only result code 1 continues: a new ContactSaver built from the current cardDetail
			// saves the card images and the contact.
			if (resultCode == 1) {
				ContactSaver cs = new ContactSaver(this, cardDetail, contactListener);
				cs.saveCardImagesAndContact();
			}
			break;
		}
	}
	/********* PAGER ***************************************************/
	private NoteListFragment getNoteListFragment() {
		// The last page is taken as the notes page once there are at least three; e.g. front,
		// details, notes returns index 2.
		if (pages.size() >= 3)
			return (NoteListFragment) pages.get(pages.size()-1);
		return null;
	}
	/********* Data ****************************************************/
	final boolean isMyCard() {
		return this.getArguments().getBoolean("myCard", false);
	}
	final Long getCardId() {
		// getLong gives 0 for a missing key, boxed into a Long, so this never returns null.
		return this.getArguments().getLong("cardId");
	}
	private Long getPersonId() {
		return this.getArguments().getLong("personId");
	}
	
	
	/********* LOADER **************************************************/
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The spinner is switched off again at the start of onLoadFinished.
		activity.setProgressBarIndeterminateVisibility(true);
		
		Loader<Cursor> loader;
		// MyCard is one data row whose value column holds the card as JSON; a regular card is a
		// cards row whose concat columns hold its fields for CardQueryUtils to split.
		if (isMyCard()) {
			// Get the MyCard data using a CursorLoader
			String[] projection = new String[] {
					"_id",
					"type",
					"value"
				};
			// The card id becomes the row id in the URI, e.g. card 7 queries dataUri/7.
			final Uri contentUri = ContentUris.withAppendedId(DataContract.dataUri, getCardId());
			loader = new CursorLoader(activity, 
					contentUri, 
					projection, null, null, null);
			
		}else {
			// Get the business card using a CursorLoader
			String[] projection = new String[] {
					"_id",
					"person_id",
					"source_type",
					"modified",
					"storage_loc",
					"flip_storage_loc",
					"contact_uri",
					"cache_name",
					"cache_company",
					"concat_side",
					"concat_type",
					"concat_value",
					"concat_rect"	};
			
			final Uri contentUri = ContentUris.withAppendedId(CardContract.cardsUri, getCardId());
				
			loader = new CursorLoader(activity, 
					contentUri, 
					projection, null, null, null);
		}
		
		return loader;
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		activity.setProgressBarIndeterminateVisibility(false);
		// data is now available
		cursor.moveToFirst();
		// With zero rows nothing else happens: cardDetail, pages and the pager keep their previous
		// content.
		if (cursor.getCount() > 0) {
		
			//back card field not available for myCard

			if (isMyCard()) {
				
				try {
					// getting the card JSON string from the DB
					String cardInfo = cursor.getString(cursor.getColumnIndexOrThrow("value"));
					cardDetail = CardDetailParcel.fromJson(cardInfo);
					
					// fall back to the row id when the JSON carries no card id
					if (cardDetail.getCardId()<0) {
						cardDetail.setCardId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					}
					
				} catch (JSONException jsone) {
					Log.e(TAG, "Error reading MyCard data", jsone);
					AppUtils.showErrorMessage(activity, "There was an error reading MyCard data." +
							" Please email the logs from the Help menu so we can try to fix this.");
					// Returning here keeps the previous pages, pager and share intent.
					return;
				}
			}else {
				int cardId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				int sourceTypeCode = cursor.getInt(cursor.getColumnIndexOrThrow("source_type"));
				String storageLoc = cursor.getString(cursor.getColumnIndexOrThrow("storage_loc"));
				String flipStorageLoc = cursor.getString(cursor.getColumnIndexOrThrow("flip_storage_loc"));
				
				String concatSide, concatType, concatValue, concatRect;
				
				concatSide = cursor.getString(cursor.getColumnIndexOrThrow("concat_side"));
				concatType = cursor.getString(cursor.getColumnIndexOrThrow("concat_type"));
				concatValue = cursor.getString(cursor.getColumnIndexOrThrow("concat_value"));
				concatRect = cursor.getString(cursor.getColumnIndexOrThrow("concat_rect"));
				
				// The four concat columns are split by CardQueryUtils into the card's list of
				// value pairs.
				List<CardDetailValuePair> cardDetailList = CardQueryUtils.parseCardDetails(
						concatSide, 
						concatType, 
						concatValue, 
						concatRect);

				cardDetail =  new CardDetailParcel(
						cardId,
						CardSourceType.fromCode(sourceTypeCode),
						storageLoc, 
						flipStorageLoc, 
						cardDetailList);
			}
			
			// fragments are regenerated for pager only upon new load
			List<Fragment> pages = new ArrayList<Fragment>();
			
			//pager front card image fragment
			
			CardDetailImageFragment frontImage = new CardDetailImageFragment();
			// Titles in CardDetailPagerAdapter are counted from the end, so the order built here
			// (images first, then details, then notes) decides every tab title.
			frontImage.setSourceType(cardDetail.getSourceType());
			frontImage.setImagePath(cardDetail.getStorageLocation());
			// The front page is always added, even when the storage location is empty; its source
			// type decides whether a placeholder is shown.
			pages.add(frontImage);
			
			//pager back card image fragment
			if (!TextUtils.isEmpty(cardDetail.getFlipStorageLocation())) {
				CardDetailImageFragment backImage = new CardDetailImageFragment();
				backImage.setSourceType(cardDetail.getSourceType());
				backImage.setImagePath(cardDetail.getFlipStorageLocation());
				pages.add(backImage);
			}

			//pager text fragment
			CardDetailTextFragment textFrag= new CardDetailTextFragment();
			Bundle args = new Bundle();
			// The details page gets the whole parcel as its cardDetail argument.
			args.putParcelable("cardDetail", cardDetail);
			textFrag.setArguments(args);
			pages.add(textFrag);
					
			if (!isMyCard()) {
				NoteListFragment notesPage = new NoteListFragment();
				Bundle noteArgs = new Bundle();
				// Only regular cards get a notes page, keyed by the personId argument.
				noteArgs.putLong("personId", getPersonId());
				notesPage.setArguments(noteArgs);
				pages.add(notesPage);
			}
			
			//refresh share provider intent
			updateShareIntent();
			
			//update pager
			this.pages = pages;
			
			// A new adapter replaces the old so the pager reads the rebuilt list; the indicator is
			// then rebound and refreshed for the new titles.
			ViewPager pager = (ViewPager) getView().findViewById(R.id.card_detail_pager);
			TabPageIndicator titleIndicator = (TabPageIndicator) getView().findViewById(R.id.card_detail_indicator);
			pager.setAdapter(new CardDetailPagerAdapter(this, getChildFragmentManager()));
			titleIndicator.setViewPager(pager);
			titleIndicator.notifyDataSetChanged();
		}
	}
	/**
	 * Nothing to release: onLoadFinished copies the values it needs out of the cursor into
	 * cardDetail.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	/**
	 * Request code 2; a NoteParcel without id or content is passed for this person, and results
	 * 201 or 202 are handled in onActivityResult.
	 */
	public void openNewNote(Long personId) {
		Intent intent = new Intent();
		intent.setClass(activity, ActivityNoteEdit.class);
		intent.putExtra("note", new NoteParcel(null, personId, null));
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Opens an existing note with the same request code 2, so a successful save also refreshes the
	 * notes page.
	 */
	public void openNote(NoteParcel note) {
		Intent intent = new Intent();
		intent.setClass(activity, ActivityNoteEdit.class);
		intent.putExtra("note", note);
		startActivityForResult(intent, 2);
	}
}
