/*
 * Sort order values, each with a distinct bit code, 1 and 2.
 */
package com.lorlefen.andrd.bizcard.list;

public enum SortDirection {
    ASC(0x01),
    DESC(0x01 << 1);
    private int code;

    SortDirection(int code) {
        this.code = code;
    }
}
