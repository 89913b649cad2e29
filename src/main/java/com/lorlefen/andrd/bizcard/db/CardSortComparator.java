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

    /**
     * Raw Comparator: both arguments must be SortEntry instances, or the cast throws
     * ClassCastException.
     */
    @Override
    public int compare(Object o, Object o1) {
        return compareSortKeys((SortEntry) o, (SortEntry) o1);
    }

    public int compareSortKeys(SortEntry entry, SortEntry entry1) {
        return entry.sortKey - entry1.sortKey;
    }
}
