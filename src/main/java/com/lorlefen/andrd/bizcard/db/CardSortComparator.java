/*
 * Orders SortEntry objects by their int sortKey, lowest first.
 */
package com.lorlefen.andrd.bizcard.db;

import java.util.Comparator;

/**
 * Comparator for sorting entries by ascending sort key.
 */
class CardSortComparator implements Comparator {
    final CardProvider provider;

    CardSortComparator(CardProvider provider) {
        this.provider = provider;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareSortKeys((SortEntry) o1, (SortEntry) o2);
    }

    public int compareSortKeys(SortEntry entry1, SortEntry entry2) {
        // A negative result puts entry1 first. For sort keys 3 and 5 this returns -2, so 3 sorts
        // before 5. Arguments that are not SortEntry throw ClassCastException in compare.
        return entry1.sortKey - entry2.sortKey;
    }
}
