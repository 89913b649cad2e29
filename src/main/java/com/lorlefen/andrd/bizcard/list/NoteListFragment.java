package com.lorlefen.andrd.bizcard.list;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.PersonContract;
import com.lorlefen.andrd.bizcard.dto.NoteParcel;

/**
 * Notes for one person, shown as the last page of CardDetailFragment. The parent must be a
 * CardDetailFragment, because item clicks and the add button call into it.
 */
public class NoteListFragment extends ListFragment
		implements LoaderCallbacks<Cursor> {
	private static final String TAG = NoteListFragment.class.getSimpleName();
	
	private NoteListAdapter noteAdapter;
	/**
	 * Stays true until the first load finishes. onResume restarts the loader only after that, so
	 * the first resume does not start a second load.
	 */
	private boolean firstLoad = true;
	
	final Long getPersonId() {
		// Returns 0 when the personId argument is missing.
		return this.getArguments().getLong("personId");
	}
	
	/********* FRAGMENT LIFECYCLE ******************************************************/
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		noteAdapter = new NoteListAdapter(getActivity(), null);
		setListAdapter(noteAdapter);

		if (getPersonId() != null) {
			getLoaderManager().initLoader(R.id.noteListLoader, null, this);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		//the first load is started in onActivityCreated; reload on later resumes
		if (!firstLoad && getPersonId() != null) {
			getLoaderManager().restartLoader(R.id.noteListLoader, null, this);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    if (container == null) {
	        // Currently in a layout without a container, so no reason to create view.
	        return null;
	    }
		View view = inflater.inflate(R.layout.note_list_fragment, container, false);

		// add note button
		ImageButton imgBtn = (ImageButton)view.findViewById(R.id.addNoteBar);
		imgBtn.setOnClickListener(new AddNoteClickListener(this));
		
		return view;
	}
	
	/********* DATA ********************************************************************/
	public void refreshNotes() {
		// Skipped while the fragment is not added, since the loader manager needs an attached
		// fragment.
		if (isAdded()) {
			getLoaderManager().restartLoader(R.id.noteListLoader, null, this);
		}
	}
	
	/********* CURSOR LOADER ***********************************************************/
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		getActivity().setProgressBarIndeterminateVisibility(true);
			
		// Get the person's notes using a CursorLoader
		String[] projection = new String[] {
				"_id",
				"person_id",
				"created",
				"modified",
				"content"
			};
		// Builds personsUri/<personId>/notes, e.g. .../42/notes.
		final Uri contentUri = Uri.withAppendedPath(Uri.withAppendedPath(
				PersonContract.personsUri, 
				getPersonId().toString()),
				"notes");
		return new CursorLoader(this.getActivity(), 
				contentUri, 
				projection, null, null, null);
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		getActivity().setProgressBarIndeterminateVisibility(false);
		
		// swapCursor does not close the old cursor; the loader owns it.
		noteAdapter.swapCursor(cursor);
		
		if (firstLoad) {
			firstLoad = false;
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// is about to be reset and removed from use. We need to make sure
		// we are no longer using it.
		noteAdapter.swapCursor(null);
	}
	/** Called when note list item selected */
	@Override 
	public void onListItemClick(ListView l, View v, int position, long id) {	
		// A cursor adapter returns its cursor moved to this row.
		final Cursor cursor = (Cursor) getListAdapter().getItem(position);
		NoteParcel note = new NoteParcel(
				cursor.getLong(cursor.getColumnIndexOrThrow("_id")), 
				cursor.getLong(cursor.getColumnIndexOrThrow("person_id")), 
				cursor.getString(cursor.getColumnIndexOrThrow("content"))
				);
        ((CardDetailFragment)getParentFragment()).openNote(note);
	}
}
