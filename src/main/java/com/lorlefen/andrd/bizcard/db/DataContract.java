package com.lorlefen.andrd.bizcard.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Class representing Data table in SQLite DB.
 */
public final class DataContract implements BaseColumns {
    /**
     * DataWriter.updateData appends the row id here, giving /data/<id>.
     */
    public static final Uri dataUri = Uri.parse("content://com.lorlefen.andrd.cardtocontact.Card/data");
}
