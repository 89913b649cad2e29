package com.lorlefen.andrd.bizcard.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Class representing Note table in SQLite DB.
 */
public final class NoteContract implements BaseColumns {
    /**
     * NoteWriter appends a note id here for update and delete, as /notes/<id>.
     */
    public static final Uri notesUri = Uri.parse("content://com.lorlefen.andrd.cardtocontact.Card/notes");
}
