/*
 * Fixed set of groups that buildSections sorts card items into, each with a display label; ORG is
 * shown as "Company".
 */
package com.lorlefen.andrd.bizcard.dto;

public enum Category {

    NAME("Name"),
    TITLE("Title"),
    ORG("Company"),
    PHONE("Phone"),
    EMAIL("Email"),
    ADDRESS("Address"),
    WEBSITE("Website"),
    SOCIAL("Social"),
    IM("Instant Messenger"),
    OTHER("Other");

    private String label;

    private Category(String name) {
        this.label = name;
    }

    public String getLabel() {
        return label;
    }
}
