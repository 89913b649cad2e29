/*
 * Opens a new note for the notes list's person by calling openNewNote on the parent
 * CardDetailFragment when clicked.
 */
package com.lorlefen.andrd.bizcard.list;

import android.view.View;

class AddNoteClickListener implements View.OnClickListener {
	
	final NoteListFragment fragment;
	
	AddNoteClickListener(NoteListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		((CardDetailFragment)fragment.getParentFragment()).openNewNote(fragment.getPersonId());
	}
	
}
