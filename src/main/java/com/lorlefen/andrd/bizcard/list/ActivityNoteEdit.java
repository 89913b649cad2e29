/*
 * Lets the user write one note: onCreate fills the text field from the NoteParcel extra, and save
 * writes the field through NoteWriter, inserting it for the note's person when it has no id and
 * updating it by id otherwise. It then reports the outcome as the result code and finishes.
 */
package com.lorlefen.andrd.bizcard.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.NoteWriter;
import com.lorlefen.andrd.bizcard.dto.NoteParcel;
import com.lorlefen.andrd.bizcard.util.Log;

/**
 * Edits the "note" extra, a new note when its id is null. Saving returns 201, or 202 when the note
 * could not be stored.
 */
public class ActivityNoteEdit extends Activity {
	private static final String TAG = ActivityNoteEdit.class.getSimpleName();

	private NoteParcel note;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_edit);
		note = getIntent().getParcelableExtra("note");
		((EditText) findViewById(R.id.noteEditText)).setText(note.getContent());
	}

	public void save(View view) {
		String content = ((EditText) findViewById(R.id.noteEditText)).getText().toString();
		try {
			if (note.getId() == null) {
				new NoteWriter().insertNote(getContentResolver(), note.getPersonId(), content);
			} else {
				new NoteWriter().updateNote(getContentResolver(), note.getId(), content);
			}
			setResult(201);
		} catch (RuntimeException e) {
			Log.e(TAG, "error saving note", e);
			setResult(202);
		}
		// Finishing runs on both outcomes, so after a save the caller gets 201 or 202 either way.
		finish();
	}

	public void cancel(View view) {
		// No result code is set here, so the caller gets the activity's default result.
		finish();
	}
}
