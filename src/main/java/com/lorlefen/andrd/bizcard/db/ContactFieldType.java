/*
 * Lists the phonebook fields a card detail can hold, and CardWriter writes each one's id into the
 * detail key. Each constant pairs a stored id with a display label and a Category grouping. Ids
 * run 1 to 22 with no gaps. fromId turns a stored id back into a constant.
 */
package com.lorlefen.andrd.bizcard.db;

import com.lorlefen.andrd.bizcard.dto.Category;

/**
 * Represent valid Phonebook fields.
 * <p/>
 * WARNING: These enums are persisted in the database, so NEVER change the int ID field.
 */
public enum ContactFieldType {
    NAME(1, "Name", Category.NAME),
    TITLE(2, "Title", Category.TITLE),
    ORGANIZATION(3, "Company", Category.ORG),

    /**
     * Labels repeat across groups, such as "Other" and "Work". A label alone does not identify a
     * constant, but the id and the category do.
     */
    PHONE_MOBILE(4, "Cell", Category.PHONE),
    PHONE_HOME(5, "Home", Category.PHONE),
    PHONE_WORK(6, "Work", Category.PHONE),
    PHONE_FAX(7, "Fax", Category.PHONE),
    PHONE_OTHER(8, "Other", Category.PHONE),

    EMAIL_WORK(9, "Work", Category.EMAIL),
    EMAIL_OTHER(10, "Other", Category.EMAIL),

    ADDR_WORK(11, "Work", Category.ADDRESS),
    ADDR_OTHER(12, "Other", Category.ADDRESS),

    OTHER(13, "Other", Category.OTHER),

    WEBSITE(14, "Website", Category.WEBSITE),

    SOCIAL_FACEBOOK(15, "Facebook", Category.SOCIAL),
    SOCIAL_LINKEDIN(16, "LinkedIn", Category.SOCIAL),
    SOCIAL_TWITTER(17, "Twitter", Category.SOCIAL),
    SOCIAL_OTHER(18, "Other", Category.SOCIAL),

    // Chat protocols
    IM_SKYPE(19, "Skype", Category.IM),
    IM_GTALK(20, "Google Talk", Category.IM),
    IM_OTHER(21, "Other", Category.IM),

    /**
     * LABEL shares Category.OTHER with OTHER and differs from it only by id and label.
     */
    LABEL(22, "Label", Category.OTHER);

    private int id;
    private String label;

    private Category dtoKind;

    private ContactFieldType(int id, String label, Category dtoKind) {
        this.id = id;
        this.label = label;
        this.dtoKind = dtoKind;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Category getDtoKind() {
        return dtoKind;
    }

    public static ContactFieldType fromId(int id) {
        for (ContactFieldType m : ContactFieldType.values()) {
            if (m.getId() == id) {
                return m;
            }
        }
        // Ids outside 1 to 22, such as 0 or 23, fall through the linear scan and return null, so
        // callers have to check for null.
        return null;
    }
}
