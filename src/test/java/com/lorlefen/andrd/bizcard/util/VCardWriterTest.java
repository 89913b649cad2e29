/*
 * Checks VCardWriter.write, which turns a CardDetailParcel into a vCard 3.0 file, with card
 * building the parcel from alternating type and value arguments. The first test pins the exact
 * output, line by line on CRLF. That covers field order, escaping, the split of the name into
 * family and given parts, the dropping of a blank phone, and the gathering of unmapped fields into
 * one NOTE. The second test expects VCardException for a card with neither name nor organization.
 */
package com.lorlefen.andrd.bizcard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VCardWriterTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static CardDetailParcel card(Object... typesAndValues) {
        // Arguments must come in pairs; an odd count throws ArrayIndexOutOfBoundsException when
        // reading the last value.
        List details = new ArrayList();
        for (int i = 0; i < typesAndValues.length; i += 2) {
            details.add(new CardDetailValuePair(0, (ContactFieldType) typesAndValues[i],
                    (String) typesAndValues[i + 1]));
        }
        // Only the id, the source type and the details are set; the two null arguments stay null.
        return new CardDetailParcel(1, CardSourceType.ANDROID_TEXT, null, null, details);
    }

    @Test
    public void writesTheCardAsVCard3() throws Exception {
        File file = temp.newFile("card.vcf");
        // The fields come in mixed order, with a fax before the name, so the expected output shows
        // that the writer orders them itself.
        VCardWriter.write(card(ContactFieldType.PHONE_FAX, "555 2",
                ContactFieldType.NAME, "Ann Marie Lee", ContactFieldType.ORGANIZATION, "Lee; Sons",
                ContactFieldType.TITLE, "CEO", ContactFieldType.PHONE_MOBILE, "555 1",
                ContactFieldType.PHONE_WORK, " ", ContactFieldType.EMAIL_WORK, "ann@lee.example",
                ContactFieldType.ADDR_WORK, "1 Main St, Springfield", ContactFieldType.WEBSITE, "lee.example",
                ContactFieldType.OTHER, "Since 1990", ContactFieldType.SOCIAL_TWITTER, "@ann"), file);

        // For example, "Ann Marie Lee" becomes N:Lee;Ann Marie, with the last word as the family
        // name and the rest as given names. Semicolons and commas in values are escaped with a
        // backslash, and the blank work phone leaves no TEL line.
        assertEquals(Arrays.asList("BEGIN:VCARD", "VERSION:3.0", "FN:Ann Marie Lee", "N:Lee;Ann Marie;;;",
                "ORG:Lee\\; Sons", "TITLE:CEO", "TEL;TYPE=CELL:555 1", "TEL;TYPE=WORK,FAX:555 2",
                "EMAIL;TYPE=INTERNET,WORK:ann@lee.example", "ADR;TYPE=WORK:;;1 Main St\\, Springfield;;;;",
                "URL:lee.example", "NOTE:Twitter : @ann\\nOther : Since 1990", "END:VCARD"),
                Arrays.asList(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                        .split("\r\n")));
    }

    @Test
    public void aCardWithNeitherNameNorOrganizationIsNoVCard() throws Exception {
        try {
            // An empty name counts as missing, so a phone alone is not enough.
            VCardWriter.write(card(ContactFieldType.NAME, "", ContactFieldType.PHONE_WORK, "555 1"),
                    temp.newFile("card.vcf"));
            // This is reached only if write returns without throwing.
            fail();
        } catch (a_vcard.android.syncml.pim.vcard.VCardException expected) {
        }
    }
}
