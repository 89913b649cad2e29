package com.lorlefen.andrd.bizcard.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Class for writing to the database
 */
public class NoteWriter {
    // perform INSERT on Note table
    public Uri insertNote(ContentResolver contentResolver, Long personId, String content) {
        // serialize note into ContentValues
        ContentValues values = new ContentValues();
        // personId is placed in the persons path: 7 gives /persons/7/notes. It must be non-null, or
        // toString() throws.
        values.put("content", content);

        // execute INSERT and return URI of the new note
        return contentResolver.insert(Uri.withAppendedPath(Uri.withAppendedPath(PersonContract.personsUri, personId.toString()), "notes"), values);
    }

    // perform UPDATE on Note table
    public void updateNote(ContentResolver contentResolver, Long noteId, String content) {
        // serialize note into ContentValues
        ContentValues values = new ContentValues();
        // Update and delete both address /notes/<noteId>; noteId must be non-null.
        values.put("content", content);

        // execute UPDATE
        contentResolver.update(Uri.withAppendedPath(NoteContract.notesUri, noteId.toString()), values, null, null);
    }

    // perform DELETE on Note table
    public void deleteNote(ContentResolver contentResolver, Long noteId) {
        // execute DELETE
        contentResolver.delete(Uri.withAppendedPath(NoteContract.notesUri, noteId.toString()), null, null);
    }
}
