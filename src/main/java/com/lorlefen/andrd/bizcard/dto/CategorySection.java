/*
 * Pairs one Category with the card items that belong to it; values stays null until setValues,
 * which buildSections calls with a non-empty list.
 */
package com.lorlefen.andrd.bizcard.dto;

import java.util.List;

public class CategorySection implements Section {

    private Category category;
    private List values;

    public CategorySection(Category category) {
        this.category = category;
    }
    @Override
    public Category getCategory() {
        return category;
    }
    public List<CardDetailValuePair> getValues() {
        return values;
    }
    public void setValues(List values) {
        this.values = values;
    }
}
