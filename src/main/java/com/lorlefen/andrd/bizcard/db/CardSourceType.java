package com.lorlefen.andrd.bizcard.db;

/**
 * Represent valid types of card sources.
 * <p/>
 * WARNING: These enums are persisted in the database, so NEVER change the int ID field.
 */
public enum CardSourceType {
    UNKNOWN(0),
    ANDROID_CAMERA(1),
    ANDROID_GALLERY(2),
    ANDROID_TEXT(3),
    ANDROID_PHONEBOOK(4),
    MANUAL(5);

    private int code;

    private CardSourceType(int c) {
        code = c;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear scan over all constants; returns null for an unknown code, so callers reading stored
     * rows must check for null.
     */
    public static CardSourceType fromCode(int code) {
        for (CardSourceType m : CardSourceType.values()) {
            if (m.getCode() == code) {
                return m;
            }
        }
        return null;
    }
}
