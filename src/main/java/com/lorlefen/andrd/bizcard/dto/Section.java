/*
 * Anything shown as a group under a Category; CategorySection implements it.
 */
package com.lorlefen.andrd.bizcard.dto;

public interface Section {
    public Category getCategory();
}
