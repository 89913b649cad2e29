/*
 * Turns a card's list of CardDetailValuePair items into either one plain-text block or a list of
 * SectionItems grouped by Category. Both paths filter the same list by ContactFieldType, one type
 * at a time, so the output order comes from the fixed call sequences in formatCard and
 * buildSections, not from the order of the items. The list must be non-null, and every item's
 * value type must be non-null, since each filter reads both without checks.
 */
package com.lorlefen.andrd.bizcard.dto;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CardTextUtil {

    //get values of the given type from the card details
    public static List getValuesOfType(List details, ContactFieldType fieldType) {

        // Collects the value strings rather than the pairs and keeps the list's order; duplicates
        // are kept, and a type with no items gives an empty list.
        List values = new ArrayList();
        Iterator it = details.iterator();

        while (it.hasNext()) {
            CardDetailValuePair detail = (CardDetailValuePair) it.next();
            if (detail.getValueType().equals(fieldType)) {
                values.add( detail.getValue() );
            }
        }
        return values;
    }

    private static void appendDetails(StringBuilder builder, CardDetailParcel card,
                                      ContactFieldType fieldType, String... fieldDescriptor) {
        //header or lead
        List values = getValuesOfType( card.getDetails(), fieldType);
        // Only the first descriptor is used. With "Mobile" and the value 555 this appends "Mobile
        // : 555" plus a newline, while a call without a descriptor appends just the bare value
        // line.
        for (int i = 0; i < values.size(); i++) {
            if (fieldDescriptor != null && fieldDescriptor.length > 0) {
                builder.append(fieldDescriptor[0])
                        .append(' ').append(':').append(' ');
            }
            //content
            builder.append(values.get(i)).append('\n');
        }
    }

    //get card details as human-readable text
    public static String formatCard(CardDetailParcel card) {

        // Name, title and organization lines get no label, and the rest follow in this fixed
        // order. For example, a card holding the name Ann and the mobile number 123 gives
        // "Ann\nMobile : 123\n", and a card with no items gives an empty string.
        StringBuilder builder = new StringBuilder();
        appendDetails(builder, card, ContactFieldType.NAME);
        appendDetails(builder, card, ContactFieldType.TITLE);
        appendDetails(builder, card, ContactFieldType.ORGANIZATION);

        appendDetails(builder, card, ContactFieldType.PHONE_MOBILE, "Mobile");
        appendDetails(builder, card, ContactFieldType.PHONE_WORK, "Work");
        appendDetails(builder, card, ContactFieldType.PHONE_FAX, "Fax");
        appendDetails(builder, card, ContactFieldType.PHONE_HOME, "Home");
        appendDetails(builder, card, ContactFieldType.PHONE_OTHER, "Other");

        // Work and other email share one label, so the two kinds look the same in the text, and
        // the addresses below work the same way.
        appendDetails(builder, card, ContactFieldType.EMAIL_WORK, "Email");
        appendDetails(builder, card, ContactFieldType.EMAIL_OTHER, "Email");

        appendDetails(builder, card, ContactFieldType.ADDR_WORK, "Address");
        appendDetails(builder, card, ContactFieldType.ADDR_OTHER, "Address");

        appendDetails(builder, card, ContactFieldType.WEBSITE, "Website");

        //social network identifiers
        appendDetails(builder, card, ContactFieldType.SOCIAL_LINKEDIN, "Linked-in");
        appendDetails(builder, card, ContactFieldType.SOCIAL_FACEBOOK, "Facebook");
        appendDetails(builder, card, ContactFieldType.SOCIAL_TWITTER, "Twitter");
        appendDetails(builder, card, ContactFieldType.SOCIAL_OTHER, "Other Social Id");

        //instant message identifiers
        appendDetails(builder, card, ContactFieldType.IM_SKYPE, "Skype");
        appendDetails(builder, card, ContactFieldType.IM_GTALK, "Google Talk");
        appendDetails(builder, card, ContactFieldType.IM_OTHER, "Other IM Id");

        // OTHER gets the label "Other", the same label as PHONE_OTHER, so the two can be told
        // apart only by where they appear in the text.
        appendDetails(builder, card, ContactFieldType.OTHER, "Other");

        return builder.toString();
    }


    // helpers that group CardDetailValuePair lists into category SectionItems
    private static void collectByType(List details, List result, ContactFieldType type) {
        // Adds the matching pair objects themselves, not copies, appending them after anything
        // already in result; == is enough because enum constants are singletons.
        Iterator it = details.iterator();
        while (it.hasNext()) {
            CardDetailValuePair detail = (CardDetailValuePair) it.next();
            if (detail.getValueType() == type) {
                result.add( detail );
            }
        }
    }

    private static void addSectionIfNotEmpty(List sections, List items, Category category) {
        // Empty groups are dropped, so the returned list never holds a section without values.
        if (!items.isEmpty()) {
            SectionItem si = new SectionItem();
            CategorySection cSection = new CategorySection(category);
            // The items list is stored as it is, not copied, so any later change to it would show
            // in the section.
            cSection.setValues(items);
            si.setSection(cSection);
            sections.add(si);
        }
    }

    public static List buildSections(List details) {

        // Sections come out in Category order from NAME to OTHER, with at most one SectionItem per
        // category; for example, details holding one work email and one Facebook id give two
        // items, EMAIL then SOCIAL.
        List sections = new ArrayList();

        //contact group: name, title, org
        List section = new ArrayList();
        collectByType(details, section, ContactFieldType.NAME);
        addSectionIfNotEmpty(sections, section, Category.NAME);

        // A new list is needed for each group, because the previous list now belongs to its
        // CategorySection.
        section = new ArrayList();
        collectByType(details, section, ContactFieldType.TITLE);
        addSectionIfNotEmpty(sections, section, Category.TITLE);

        section = new ArrayList();
        collectByType(details, section, ContactFieldType.ORGANIZATION);
        addSectionIfNotEmpty(sections, section, Category.ORG);

        //contact group: phone
        section = new ArrayList();
        // Within a group the items are ordered by type first and then by list order, so work
        // phones come before mobile here, unlike formatCard, which lists mobile first.
        collectByType(details, section, ContactFieldType.PHONE_WORK);
        collectByType(details, section, ContactFieldType.PHONE_MOBILE);
        collectByType(details, section, ContactFieldType.PHONE_FAX);
        collectByType(details, section, ContactFieldType.PHONE_HOME);
        collectByType(details, section, ContactFieldType.PHONE_OTHER);
        addSectionIfNotEmpty(sections, section, Category.PHONE);

        //contact group: email
        section = new ArrayList();
        collectByType(details, section, ContactFieldType.EMAIL_WORK);
        collectByType(details, section, ContactFieldType.EMAIL_OTHER);
        addSectionIfNotEmpty(sections, section, Category.EMAIL);

        //contact group: address
        section = new ArrayList();
        collectByType(details, section, ContactFieldType.ADDR_WORK);
        collectByType(details, section, ContactFieldType.ADDR_OTHER);
        addSectionIfNotEmpty(sections, section, Category.ADDRESS);

        //contact group: websites
        section = new ArrayList();
        collectByType(details, section, ContactFieldType.WEBSITE);
        addSectionIfNotEmpty(sections, section, Category.WEBSITE);

        //contact group: social network identifiers
        section = new ArrayList();
        // Facebook comes before LinkedIn here, the reverse of the order in formatCard.
        collectByType(details, section, ContactFieldType.SOCIAL_FACEBOOK);
        collectByType(details, section, ContactFieldType.SOCIAL_LINKEDIN);
        collectByType(details, section, ContactFieldType.SOCIAL_TWITTER);
        collectByType(details, section, ContactFieldType.SOCIAL_OTHER);
        addSectionIfNotEmpty(sections, section, Category.SOCIAL);

        //contact group: instant message identifiers
        section = new ArrayList();
        collectByType(details, section, ContactFieldType.IM_SKYPE);
        collectByType(details, section, ContactFieldType.IM_GTALK);
        collectByType(details, section, ContactFieldType.IM_OTHER);
        addSectionIfNotEmpty(sections, section, Category.IM);

        //contact group: other
        section = new ArrayList();
        collectByType(details, section, ContactFieldType.OTHER);
        addSectionIfNotEmpty(sections, section, Category.OTHER);

        return sections;
    }


}
