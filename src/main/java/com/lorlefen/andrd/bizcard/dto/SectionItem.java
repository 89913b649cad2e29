/*
 * Holder for one Section; buildSections wraps each non-empty group in its own SectionItem.
 */
package com.lorlefen.andrd.bizcard.dto;

public class SectionItem {

    private Section section;

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }
}
