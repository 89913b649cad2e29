package com.lorlefen.andrd.bizcard.db;

/**
 * Represent valid types of data records.
 */
public enum PersonType {
    /**
     * getCode() is what DataWriter stores in data.type, so keep these codes unchanged.
     */
    UNKNOWN(0),
    MYCARD(1);

    private int code;

    private PersonType(int c) {
        code = c;
    }

    public int getCode() {
        return code;
    }

}
