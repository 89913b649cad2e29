/*
 * Sortable fields, each holding a distinct bit value: 1, 2 and 4.
 */
package com.lorlefen.andrd.bizcard.list;

public enum SortField {
    MODIFIED_DATE(0x01),
    NAME(0x01 << 1),
    COMPANY(0x01 << 2);

    private int bitValue;

    SortField(int bitValueOfField) {
        bitValue = bitValueOfField;
    }
}
