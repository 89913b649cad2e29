package com.lorlefen.andrd.bizcard.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Class representing Person table in SQLite DB.
 */
public final class PersonContract implements BaseColumns {
    /**
     * NoteWriter inserts notes beneath this URI, as /persons/<id>/notes.
     */
    public static final Uri personsUri = Uri.parse("content://com.lorlefen.andrd.cardtocontact.Card/persons");
}
