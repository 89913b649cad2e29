/*
 * Turns a CardDetailParcel into vCard text in memory, then writes it to the file in one go. write
 * picks the formatted name, builds N from it and emits one property line per non-empty value of
 * each mapped field type, in card order. The remaining types are gathered into a single NOTE, and
 * escape is applied to each text as it goes into a property.
 */
package com.lorlefen.andrd.bizcard.util;

import a_vcard.android.syncml.pim.vcard.VCardException;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.dto.CardTextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes a card as a vCard 3.0 file (RFC 2426), in UTF-8.
 */
public class VCardWriter {

    /**
     * Writes the card's name, organization, title, phones, e-mails, addresses and web sites as
     * their own properties, and its other fields as notes named as CardTextUtil.formatCard names
     * them.
     *
     * @throws VCardException when the card has neither a name nor an organization to name the vCard
     */
    public static void write(CardDetailParcel card, File file) throws IOException, VCardException {
        List names = values(card, ContactFieldType.NAME);
        List orgs = values(card, ContactFieldType.ORGANIZATION);
        // The name wins over the organization, so a card with only an organization gets its FN
        // from the first organization and an empty N.
        String formattedName = !names.isEmpty() ? (String) names.get(0)
                : !orgs.isEmpty() ? (String) orgs.get(0) : null;
        if (formattedName == null) {
            throw new VCardException("A vCard needs a name or an organization");
        }

        StringBuilder v = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        v.append("FN:").append(escape(formattedName.trim())).append("\r\n");
        // N is family;given;additional;prefix;suffix: the last word of the name is the family name
        String name = names.isEmpty() ? "" : ((String) names.get(0)).trim();
        // The split is at the last space: "Alpha Beta Gamma" gives N:Gamma;Alpha Beta;;; and the
        // single word "Gamma" gives N:Gamma;;;; because lastIndexOf returns -1 and substring(0) is
        // the whole name.
        int space = name.lastIndexOf(' ');
        v.append("N:").append(escape(name.substring(space + 1))).append(';')
                .append(escape(space < 0 ? "" : name.substring(0, space).trim())).append(";;;\r\n");
        append(v, card, ContactFieldType.ORGANIZATION, "ORG");
        append(v, card, ContactFieldType.TITLE, "TITLE");
        append(v, card, ContactFieldType.PHONE_MOBILE, "TEL;TYPE=CELL");
        append(v, card, ContactFieldType.PHONE_WORK, "TEL;TYPE=WORK,VOICE");
        append(v, card, ContactFieldType.PHONE_FAX, "TEL;TYPE=WORK,FAX");
        append(v, card, ContactFieldType.PHONE_HOME, "TEL;TYPE=HOME,VOICE");
        append(v, card, ContactFieldType.PHONE_OTHER, "TEL;TYPE=VOICE");
        append(v, card, ContactFieldType.EMAIL_WORK, "EMAIL;TYPE=INTERNET,WORK");
        append(v, card, ContactFieldType.EMAIL_OTHER, "EMAIL;TYPE=INTERNET");
        // the address is one line of text, so it stands as the street of ADR
        for (Object a : values(card, ContactFieldType.ADDR_WORK)) {
            // The street is the third of the seven ADR components, after the post office box and
            // the extended address, hence two semicolons before it and four after it.
            v.append("ADR;TYPE=WORK:;;").append(escape((String) a)).append(";;;;\r\n");
        }
        for (Object a : values(card, ContactFieldType.ADDR_OTHER)) {
            v.append("ADR:;;").append(escape((String) a)).append(";;;;\r\n");
        }
        append(v, card, ContactFieldType.WEBSITE, "URL");

        // These types have no property of their own here, so each value becomes a "label : value"
        // line, and the lines are joined into one NOTE.
        StringBuilder note = new StringBuilder();
        appendNote(note, card, ContactFieldType.SOCIAL_LINKEDIN, "Linked-in");
        appendNote(note, card, ContactFieldType.SOCIAL_FACEBOOK, "Facebook");
        appendNote(note, card, ContactFieldType.SOCIAL_TWITTER, "Twitter");
        appendNote(note, card, ContactFieldType.SOCIAL_OTHER, "Other Social Id");
        appendNote(note, card, ContactFieldType.IM_SKYPE, "Skype");
        appendNote(note, card, ContactFieldType.IM_GTALK, "Google Talk");
        appendNote(note, card, ContactFieldType.IM_OTHER, "Other IM Id");
        appendNote(note, card, ContactFieldType.OTHER, "Other");
        if (note.length() > 0) {
            // The trim drops the last newline, and escape turns the inner newlines into
            // backslash-n, so the whole note stays on one property line.
            v.append("NOTE:").append(escape(note.toString().trim())).append("\r\n");
        }
        v.append("END:VCARD\r\n");

        // The file is opened only once the whole text is built, and closing it in finally releases
        // it even when the write fails.
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            out.write(v.toString());
        } finally {
            out.close();
        }
    }

    // the card's non-empty values of the type, in card order
    private static List values(CardDetailParcel card, ContactFieldType type) {
        List values = CardTextUtil.getValuesOfType(card.getDetails(), type);
        // Removal runs from the end so that removing an item does not shift the ones still to be
        // checked.
        for (int i = values.size() - 1; i >= 0; i--) {
            String value = (String) values.get(i);
            if (value == null || value.trim().length() == 0) values.remove(i);
        }
        return values;
    }

    private static void append(StringBuilder v, CardDetailParcel card, ContactFieldType type,
                               String property) {
        for (Object value : values(card, type)) {
            v.append(property).append(':').append(escape(((String) value).trim())).append("\r\n");
        }
    }

    private static void appendNote(StringBuilder note, CardDetailParcel card, ContactFieldType type,
                                   String label) {
        for (Object value : values(card, type)) {
            note.append(label).append(" : ").append(((String) value).trim()).append('\n');
        }
    }

    // text values escape backslash, comma, semicolon and line breaks
    private static String escape(String text) {
        // Backslash goes first, or the backslashes added before commas and semicolons would be
        // doubled; CRLF is replaced before a lone LF, so one line break gives one backslash-n, and
        // "a,b;c" becomes "a\,b\;c".
        return text.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }
}
