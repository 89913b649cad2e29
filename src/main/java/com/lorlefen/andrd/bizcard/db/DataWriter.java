package com.lorlefen.andrd.bizcard.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Class for writing to the database
 */
public class DataWriter {
    /**
     * type must be set, or getCode() throws NullPointerException. Only type and value are sent;
     * the other data columns are not filled here.
     */
    public Uri insertData(DataItem item, ContentResolver contentResolver) {
        // serialize item into ContentValues
        ContentValues values = new ContentValues();
        values.put("data.type", item.getType().getCode());
        values.put("data.value", item.getValue());

        // execute DB write and return URI of the new data row
        return contentResolver.insert(DataContract.dataUri, values);
    }

    /**
     * Writes type and value to /data/<id>. Both id and type must be non-null, or unboxing or
     * getCode() throws.
     */
    public void updateData(DataItem item, ContentResolver contentResolver) {
        // serialize item into ContentValues
        ContentValues values = new ContentValues();
        values.put("data.type", item.getType().getCode());
        values.put("data.value", item.getValue());

        // execute UPDATE
        contentResolver.update(ContentUris.withAppendedId(DataContract.dataUri, item.getId().intValue()), values, null, null);
    }
}
