/*
 * A plain mutable holder for one card row before it is written. CardWriter reads its fields and
 * detail list and turns them into the ContentValues it sends to the provider.
 */
package com.lorlefen.andrd.bizcard.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields start null except details, so a writer that calls methods on sourceType or id needs them
 * set first.
 */
public class CardRecord {
    private Integer id;
    private CardSourceType sourceType;
    private String contactUri;
    private String storageLoc;
    private String flipStorageLoc;
    /**
     * There is no setter, so callers fill this live list through getDetails(). CardWriter casts
     * every element to CardDetailValuePair, and an element of any other type throws
     * ClassCastException during the write.
     */
    private List details = new ArrayList();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public CardSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(CardSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getContactUri() {
        return contactUri;
    }

    public void setContactUri(String contactUri) {
        this.contactUri = contactUri;
    }

    public String getStorageLoc() {
        return storageLoc;
    }

    public void setStorageLoc(String storageLoc) {
        this.storageLoc = storageLoc;
    }

    public String getFlipStorageLoc() {
        return flipStorageLoc;
    }

    public void setFlipStorageLoc(String flipStorageLoc) {
        this.flipStorageLoc = flipStorageLoc;
    }

    public List getDetails() {
        return details;
    }
}
