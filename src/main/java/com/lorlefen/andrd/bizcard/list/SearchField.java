/*
 * Searchable fields, each a distinct bit (1, 2, 4, 8, 16), so they can be OR-combined.
 */
package com.lorlefen.andrd.bizcard.list;

public enum SearchField {
    ALL(0x01),
    NAME(0x01 << 1),
    COMPANY(0x01 << 2),
    TITLE(0x01 << 3),
    NOTES(0x01 << 4);

    private int mask;

    SearchField(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }
}
