package com.lorlefen.andrd.bizcard.db;

import android.content.ContentValues;

/**
 * Small class for temporarily storing content values together with a sort key.
 */
class SortEntry {
    final CardProvider provider;
    /**
     * values holds the row; sortKey sets ascending order through CardSortComparator.
     */
    ContentValues values;
    int sortKey;

    SortEntry(CardProvider provider) {
        this.provider = provider;
    }
}
