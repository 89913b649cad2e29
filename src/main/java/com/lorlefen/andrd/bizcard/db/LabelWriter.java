package com.lorlefen.andrd.bizcard.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Class for writing label data to the database
 */
public class LabelWriter {
    /**
     * Sends only the content column; a null label is stored as a null value, not left out.
     */
    public Uri insertLabel(ContentResolver contentResolver, String label) {
        // serialize label into contentValues
        ContentValues values = new ContentValues();
        values.put("content", label);

        // execute DB insert and return URI of the new label
        return contentResolver.insert(LabelContract.labelsUri, values);
    }
}
