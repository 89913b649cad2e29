package com.lorlefen.andrd.bizcard.db;

/**
 * Class representing a row of the Data table in SQLite DB.
 */
public class DataItem {
    /**
     * id stays null until set; updateData unboxes it, so it must be set before any update.
     */
    private Integer id;
    private PersonType type;
    private String value;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setType(PersonType type) {
        this.type = type;
    }

    public PersonType getType() {
        return type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
