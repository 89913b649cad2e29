/*
 * Shows a cursor of notes as list rows, each with the note's "content" text and a date line.
 * bindView compares the "created" and "modified" timestamps and prefixes "Created" when they are
 * equal, otherwise "Modified". Either way the date shown is the modified time, formatted in the
 * default locale's date style.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;

import java.text.DateFormat;
import java.util.Date;

public class NoteListAdapter extends CursorAdapter implements Filterable {
	/** Use class simple name as tag */
	private static final String TAG = NoteListAdapter.class.getSimpleName();
	
	/** An inflater to reuse */
	private LayoutInflater inflater;

    public NoteListAdapter(Context context, Cursor c) {
        super(context, c, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.note_list_entry, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) { 
    	String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
    	// The values are boxed into Long, so the comparison below must use equals; == would
    	// compare object identity.
    	Long created = cursor.getLong(cursor.getColumnIndexOrThrow("created"));
    	Long modified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
    	
    	TextView noteContent = (TextView) view.findViewById(R.id.noteContent);
    	TextView noteModDate = (TextView) view.findViewById(R.id.noteModificationDate);
    	
		if (created.equals(modified)) {
			noteModDate.setText("Created " + DateFormat.getDateInstance().format(new Date(modified)));
		} else {
			// Only the date is shown, so a note edited on the same day it was created still reads
			// "Modified" with that same date.
			noteModDate.setText("Modified " + DateFormat.getDateInstance().format(new Date(modified)));
		}
		noteContent.setText(content);
    }
}
