package com.lorlefen.andrd.bizcard.list;

import android.text.TextUtils;
import android.widget.SearchView;

import com.lorlefen.andrd.bizcard.R;

/**
 * Passes action-bar search text to the fragment and reruns the query on each change.
 */
class CardSearchQueryListener implements SearchView.OnQueryTextListener {

	final CardListFragment owner;
	
	CardSearchQueryListener(CardListFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submit is consumed here; the list already follows every keystroke.
		return true;
	}

    @Override
    public boolean onQueryTextChange(String newText) {
    	// Called when the action bar search text has changed.  Update
        // the search filter, and restart the loader to do a new query
        // with this filter.
    	String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
        // Don't do anything if the filter hasn't actually changed.
        // Prevents restarting the loader when restoring state.
        if ((owner.searchQuery != null || newFilter != null) && 
        		(owner.searchQuery == null || !owner.searchQuery.equals(newFilter))) {
        	owner.searchQuery = newFilter;
        	// Restarts the loader. This triggers onCreateLoader(), 
        			// which builds the necessary content Uri from the search query.
            owner.getLoaderManager().restartLoader(R.id.cardListLoader, null, owner);
        }	            	
        return true;
    }
}
