/*
 * Drives the card list. The search text, search-field mask, label filter and sort choice are all
 * read by onCreateLoader. Menu actions, activity results and later resumes that change them
 * restart the loader, so the cursor is rebuilt and shown by showCards. Normal taps go to the
 * host's selection handler, while the manage action mode (CardManageCallback) switches the list to
 * multiple choice and returns here through onActivityResult to save labels.
 * CardSearchQueryListener writes searchQuery directly, and onPrepareOptionsMenu redraws the
 * criteria check marks from the mask and turns an empty mask back into ALL.
 */
package com.lorlefen.andrd.bizcard.list;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.CardContract;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.util.CardQueryUtils;
import com.lorlefen.andrd.bizcard.util.Log;
import com.lorlefen.andrd.bizcard.util.UserLevelManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists cards through one cursor loader, filtered by search text or a single label and sorted by
 * the chosen field and direction. The host activity must implement
 * CardListItemSelectionHandler and be an ActivityMain.
 */
public class CardListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = CardListFragment.class.getSimpleName();
    /**
     * Package-visible so CardSearchQueryListener can set it; null or empty means no text search,
     * and the plain cards URI is queried instead.
     */
    String searchQuery = null;
    /**
     * Bitwise OR of SearchField masks sent with text searches; 0 is a passing state that
     * onPrepareOptionsMenu turns back into ALL.
     */
    private int searchCriteriaMask = SearchField.ALL.getMask();
    /**
     * Label name to filter by, or null for all cards; set from the label selector result with
     * request code 2.
     */
    private String labelFilter = null;	
    private SortField sortField = SortField.NAME;
    private SortDirection sortOrder = SortDirection.ASC;
    ContentResolver contentResolver = null;
    /**
     * Set by CardManageCallback before it opens the label selector, so onActivityResult can finish
     * that mode and null it afterwards.
     */
    ActionMode actionMode = null;
    /**
     * Package-visible because CardManageCallback switches its selection mode on and off.
     */
    CardListAdapter cardAdapter;
    /**
     * True until the first load finishes; stops onResume from restarting a loader that initLoader
     * has just started.
     */
    private boolean firstLoad = true;
    private CardListItemSelectionHandler selectionHandler;

    public String getSearchQuery() {
		return searchQuery;
	}

	public SortField getSortField() {
		return sortField;
	}
	
	/** Called when a fragment is first attached to its activity. onCreate(Bundle) will be called after this. */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that the container activity handles card selection
        try {
        	// The cast is made here so a host without the interface fails on attach, rethrown with
        	// a message naming the activity, rather than at the first tap.
        	selectionHandler = (CardListItemSelectionHandler) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CardListItemSelectionHandler");
        }
        contentResolver = activity.getContentResolver();
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		Log.w(TAG, "fragment created");
		
		// Retaining the instance keeps the search, filter and sort fields across rotation.
		setRetainInstance(true);	// handle rotation
		setHasOptionsMenu(true);
		
		// The adapter starts with no cursor; onLoadFinished supplies one.
		cardAdapter = new CardListAdapter(getActivity(), this, null);
		setListAdapter(cardAdapter);
		
		// Choice mode depends on the activity's dual-pane layout, so it is set only once the
		// activity exists.
		updateChoiceMode();
		// initLoader reuses an existing loader with this id, for example after rotation, instead
		// of querying again.
		getLoaderManager().initLoader(R.id.cardListLoader, null, this);
	}
	
	/**
	 * Tells the activity the list is reloading, then restartLoader drops the old loader so that
	 * onCreateLoader builds a fresh query from the current fields.
	 */
	final void reloadCards()
    {
		((ActivityMain)getActivity()).onCardListReload();
        getLoaderManager().restartLoader(R.id.cardListLoader, null, this);
    } 
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Later resumes query again so the list reflects data changed while the fragment was
		// paused; the first resume is skipped because initLoader already started a load.
		if (!firstLoad)
			getLoaderManager().restartLoader(R.id.cardListLoader, null, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		// Without a container the fragment has no place in the layout, so no view is inflated.
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.card_list_fragment,
				container, false);
	}
	

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.card_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	
        final MenuItem searchItem = menu.findItem(R.id.menuCardSearch);

        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Search cards");
        
        // A new listener is attached each time the menu is prepared; it ignores text equal to
        // searchQuery, so setQuery below does not trigger a reload.
        searchView.setOnQueryTextListener(new CardSearchQueryListener(this));
        if (searchQuery != null) searchView.setQuery(searchQuery, false);
        searchView.clearFocus();
        
        // Each item is checked when its bits overlap the current mask.
        setMenuItemChecked(menu, R.id.menuCardSearchCriteriaAll, SearchField.ALL.getMask(), searchCriteriaMask);
        setMenuItemChecked(menu, R.id.menuCardSearchCriteriaName, SearchField.NAME.getMask(), searchCriteriaMask);
        setMenuItemChecked(menu, R.id.menuCardSearchCriteriaCompany, SearchField.COMPANY.getMask(), searchCriteriaMask);
        setMenuItemChecked(menu, R.id.menuCardSearchCriteriaTitle, SearchField.TITLE.getMask(), searchCriteriaMask);
        setMenuItemChecked(menu, R.id.menuCardSearchCriteriaNotes, SearchField.NOTES.getMask(), searchCriteriaMask);
        // An empty mask is reset to ALL with All checked; any other mask that is not exactly ALL
        // loses its ALL bits and shows All unchecked. Example: unticking the only ticked criterion
        // leaves 0 here, which restores ALL.
        if (searchCriteriaMask == 0)
        {
        	menu.findItem(R.id.menuCardSearchCriteriaAll).setChecked(true);
        	searchCriteriaMask = SearchField.ALL.getMask();
        }
        else if (searchCriteriaMask != SearchField.ALL.getMask())
        {
        	menu.findItem(R.id.menuCardSearchCriteriaAll).setChecked(false);
        	searchCriteriaMask &= ~SearchField.ALL.getMask();
        }     
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "activity result obtained : " + resultCode);
		// Request code 1 comes from CardManageCallback's label action and 2 from the label filter
		// menu item.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 401:
				// The same selected-labels string is written to every checked card.
				String selectedLabels = data.getStringExtra("labels");
	    		List<Integer> selectedCards = new ArrayList<Integer>();
	    		// save to database
	    		int cardCount = getListAdapter().getCount();
	    		// Checked rows are read before the action mode is finished, because ending it
	    		// restores the normal choice mode.
	    		for (int i=0; i<cardCount; i++)
	    		{
	    			if (getListView().isItemChecked(i))
	    			{
	    				Cursor card = (Cursor)getListAdapter().getItem(i);
	    				int cardId = card.getInt(card.getColumnIndexOrThrow("_id"));
	    				selectedCards.add(cardId);
	    			}
	    		}
	    		if (selectedCards.size() > 0)
	    		{
	    			for (Integer cardId : selectedCards)
	    			{
	    				// One update per card, addressed by appending the card id to the labels
	    				// URI; for example, id 7 gives cardLabelsUri/7.
	    				Uri cardLabelsUri = Uri.withAppendedPath(CardContract.cardLabelsUri , cardId.toString());
	    				ContentValues values = new ContentValues();
	    				values.put("content", selectedLabels);
	    				contentResolver.update(cardLabelsUri, values, null, null);
	    			}
	    			
	        		Log.v(TAG, "Labels saved");
	        		
	    			// toast
	    			Toast toast = Toast.makeText(getActivity(), "Labels saved", Toast.LENGTH_SHORT);
	    			toast.setGravity(Gravity.TOP, 0, 0);
	    			toast.show();
	    		}
	    		// Finishing the mode stored by CardManageCallback runs its onDestroyActionMode,
	    		// which leaves selection mode.
	    		if (actionMode != null)
	    		{
	    			actionMode.finish();
	    			actionMode = null;
	    		}
	    		// Reloading is needed because the list rows come from the query, so the new labels
	    		// appear only after it.
	    		reloadCards();
				break;
			case 402:
				// No labels were chosen: nothing is saved and only the action mode is closed.
				Log.v(TAG, "No labels selected");
				if (actionMode != null)
	    		{
	    			actionMode.finish();
	    			actionMode = null;
	    		}
				break;
			}			
			break;
		case 2:
			switch (resultCode) {
			case 401:
				String selectedLabel = data.getStringExtra("selectedLabel");
				// An empty or missing label clears the filter, so the list returns to all cards.
				if (!TextUtils.isEmpty(selectedLabel))
					labelFilter = selectedLabel;
				else labelFilter = null;
				reloadCards();
				break;
			}
			break;
		}
    }
    
    private void setMenuItemChecked(Menu menu, int menuItemId, int menuItemMask, int mask)
    {
    	// Any shared bit counts as a match, not only an exact mask.
    	if ((menuItemMask & mask) != 0)
        	menu.findItem(menuItemId).setChecked(true);
        	else menu.findItem(menuItemId).setChecked(false);
    }
    
    private void toggleSearchCriteria(int menuItemMask)
    {
    	// Flips the criterion: bits already set are cleared, and missing bits are added.
    	if ((searchCriteriaMask & menuItemMask) != 0)
    	{
    		searchCriteriaMask &= ~menuItemMask;
    	}
    	else
    	{
    		searchCriteriaMask |= menuItemMask;
    	}
    	// a single criterion is never searched with ALL, which would search every field
    	searchCriteriaMask &= ~SearchField.ALL.getMask();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	try {
		    Intent intent;
		    switch (item.getItemId()) { 
            
            // Each sort item sets field and direction, flips its own check mark and queries again;
            // the order clause itself is built by CardQueryUtils in onCreateLoader.
            case R.id.menuCardSortNameAsc:
            	sortField = SortField.NAME;
            	sortOrder = SortDirection.ASC;
            	item.setChecked(!item.isChecked() );
            	reloadCards();
    	        return true;
            case R.id.menuCardSortNameDesc:
            	sortField = SortField.NAME;
            	sortOrder = SortDirection.DESC;
            	item.setChecked(!item.isChecked() );
            	reloadCards();
    	        return true;
            case R.id.menuCardSortCompanyAsc:
            	sortField = SortField.COMPANY;
            	sortOrder = SortDirection.ASC;
            	item.setChecked(!item.isChecked() );
            	reloadCards();
    	        return true;
            case R.id.menuCardSortCompanyDesc:
            	sortField = SortField.COMPANY;
            	sortOrder = SortDirection.DESC;
            	item.setChecked(!item.isChecked() );
            	reloadCards();
    	        return true;
            case R.id.menuCardSortModifiedDateAsc:
            	sortField = SortField.MODIFIED_DATE;
        		sortOrder = SortDirection.ASC;
        		item.setChecked(!item.isChecked() );
        		reloadCards();
        		return true;
            case R.id.menuCardSortModifiedDateDesc:
            	sortField = SortField.MODIFIED_DATE;
            	sortOrder = SortDirection.DESC;
            	item.setChecked(!item.isChecked() );
            	reloadCards();
    	        return true;
            case R.id.menuCardLabel:
            	// select labels
            	intent = new Intent();
	    		// Single-select label picker; its result arrives in onActivityResult with request
	    		// code 2.
	    		intent.setClass(getActivity(), ActivityLabelSelector.class);
	    		intent.putExtra("multiSelect",false);
                startActivityForResult(intent, 2);	            	
            	return true;
            case R.id.menuCardSearchCriteriaAll:
            	// isChecked still holds the state from before this tap: checked sets ALL, and
            	// unchecked sets 0, which onPrepareOptionsMenu turns into ALL when the invalidated
            	// menu is prepared again.
            	if (item.isChecked())
            	{
            		searchCriteriaMask = SearchField.ALL.getMask();
            	}
            	else
            	{
            		searchCriteriaMask = 0;
            	}
            	getActivity().invalidateOptionsMenu();
            	reloadCards();
            	return true;
            case R.id.menuCardSearchCriteriaName:
            	// Invalidating the menu makes onPrepareOptionsMenu redraw every criteria check
            	// mark from the new mask.
            	toggleSearchCriteria(SearchField.NAME.getMask());
            	getActivity().invalidateOptionsMenu();
            	reloadCards();
            	return true;
            case R.id.menuCardSearchCriteriaCompany:
            	toggleSearchCriteria(SearchField.COMPANY.getMask());
            	getActivity().invalidateOptionsMenu();
            	reloadCards();
            	return true;
            case R.id.menuCardSearchCriteriaTitle:
            	toggleSearchCriteria(SearchField.TITLE.getMask());
            	getActivity().invalidateOptionsMenu();
            	reloadCards();
            	return true;
            case R.id.menuCardSearchCriteriaNotes:
            	toggleSearchCriteria(SearchField.NOTES.getMask());
            	getActivity().invalidateOptionsMenu();
            	reloadCards();
            	return true;
            case R.id.menuCardManage:
            	CardManageCallback callback = new CardManageCallback(this);
            	// Multiple choice is switched on before the action mode starts, so the callback's
            	// row checking works while the mode is open.
            	enableManageChoice();
            	getActivity().startActionMode(callback);
                return true;
            }
		    
		    return false;
    	} catch (Throwable e)
    	{
    		// Any failure is logged and rethrown unchecked, so it still surfaces instead of being
    		// swallowed.
    		Log.e(TAG, "Unexpected exception caught", e);
    		throw new RuntimeException(e);
    	}
    }
    
    final void updateChoiceMode()
    {
    	// isAdded keeps calls from the action mode from touching the list once the fragment has
    	// left its activity; in dual pane one row stays checked, and otherwise rows cannot be
    	// checked.
    	if (isAdded())
    	{
	    	if (((ActivityMain)getActivity()).isDualPane())
	    		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    	else getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
    	}
    }
    
    private void enableManageChoice()
    {
    	getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
	
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	// The progress indicator turned on here is turned off again in showCards.
    	getActivity().setProgressBarIndeterminateVisibility(true);
		// This is called when a new Loader needs to be created. There is
        // only one Loader, so the ID is not checked.

    	String[] projection = {
    			"_id", 
    			"person_id", 
    			"modified", 
    			"storage_loc", 
    			"flip_storage_loc", 
    			"contact_uri",
    			"cache_name",
    			"cache_company",
    			"concat_side",
    			"concat_type",
    			"concat_value"};
    	List<String> projectionList  = new ArrayList<String>(Arrays.asList(projection));
    	
		Uri baseUri;
		StringBuilder selection = new StringBuilder();
		List<String> selectionArgs = new ArrayList<String>();
    	// Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
    	if (!TextUtils.isEmpty(searchQuery)) {
    		// Text search goes to searchUri without SQL: the uppercased query, the optional label
    		// and the criteria mask travel as one JSON string in the selection argument; for
    		// example, the query bob carries search BOB.
    		String search = searchQuery.toUpperCase();
    		baseUri = CardContract.searchUri;
    		JSONObject jsonParam = new JSONObject();
    		try {
				jsonParam.put("search", search);
				if (!TextUtils.isEmpty(labelFilter))
					jsonParam.put("label", labelFilter);
				jsonParam.put("searchCriteriaMask", searchCriteriaMask);
			} catch (JSONException e) {
				Log.e(TAG, "error creating JSON object for params", e);
				return null;
			}
			selection.append(jsonParam.toString()); 							
		} else {
    		baseUri = CardContract.cardsUri;
    		
    		// Without search text, a label filter becomes a subquery that keeps cards having a
    		// LABEL-type detail whose value matches the label as a GLOB pattern, with the label
    		// bound as the only argument. For example, Clients yields (card._id IN (SELECT
    		// card_detail.card_id FROM card_detail WHERE card_detail.value GLOB ? AND
    		// (card_detail.type=<LABEL id> ) )) with args [Clients].
    		if (!TextUtils.isEmpty(labelFilter)) {
    			selection.append("(");
    			selection.append("card._id");
    			selection.append(" IN (");
    			selection.append("SELECT ");
    			selection.append("card_detail.card_id");
    			selection.append(" FROM ");
    			selection.append("card_detail");
    			selection.append(" WHERE ");   			
    			selection.append("card_detail.value");
    			selection.append(" GLOB ?");
    			selection.append(" AND (");
    			selection.append("card_detail.type");
    			selection.append("=");
    			selection.append(ContactFieldType.LABEL.getId());
    			selection.append(" ) ");
    			selection.append("))");
    			
    			selectionArgs.add(labelFilter);
    		}
		}
		
		String orderBy = null;
		// Both sort fields start non-null, so an order clause is built unless they were set to
		// null.
		if (sortField !=null && sortOrder !=null)
			orderBy = CardQueryUtils.buildOrderClause(sortField, sortOrder);
    	
        // An empty argument list is passed as null.
        return new CursorLoader(getActivity(), baseUri, projectionList.toArray(new String[]{}),
        		(selection == null) ? null : selection.toString(), 
        		(selectionArgs.size() == 0) ? null : selectionArgs.toArray(new String[]{}), 
        		orderBy); 
    }

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		showCards(loader, cursor);
	}

	/**
	 * Stores the card total in UserLevelManager only for the unfiltered list, titles the action
	 * bar from label and search, and shows the count as subtitle. Example: label Clients, search
	 * bob and 12 rows give the title Clients (bob) and the subtitle " 12 cards".
	 */
	public void showCards(Loader<Cursor> loader, Cursor cursor) {
		getActivity().setProgressBarIndeterminateVisibility(false);

		if (TextUtils.isEmpty(searchQuery) && TextUtils.isEmpty(labelFilter))
			UserLevelManager.getInstance().setCount(cursor.getCount());
		
		// update list title
		String title = "All Cards";
		if (labelFilter != null) title = labelFilter;
		if (!TextUtils.isEmpty(searchQuery))
			title += " (" + searchQuery + ")";
		
		getActivity().getActionBar().setTitle(title);
		getActivity().getActionBar().setSubtitle(null);
		// update subtitle
		if (cursor != null) {
			int cardCount = cursor.getCount();						
			if (cardCount >= 0)
				getActivity().getActionBar().setSubtitle(" " + cardCount + " cards");			
		}
				
		cardAdapter.changeCursor(cursor);
		
		// From now on onResume restarts the loader.
		if (firstLoad) firstLoad = false;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
    	cardAdapter.changeCursor(null);
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		// In manage mode a tap only changes the checked rows, so no card is opened.
		if (!cardAdapter.isSelectionMode())
		{
			// The adapter item is a cursor at this row, from which the card and person ids are
			// read and passed to the host.
			Cursor card = (Cursor)getListAdapter().getItem(position);
			
			// get ids
			int indexId = card.getColumnIndexOrThrow("_id");
			int indexPersonId = card.getColumnIndexOrThrow("person_id");
			long cardId = card.getLong(indexId);
			long personId = card.getLong(indexPersonId);		
			
			selectionHandler.onCardSelected(cardId, personId);
		}
    }
}
