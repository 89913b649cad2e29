/*
 * Checks that the two parsers give contact field types to business-card text. ContactTextParser
 * takes OCR lines that carry positions, and CardTextParser takes one string split by newlines.
 * Both results pass through byType, which keys each returned pair by its type so the assertions
 * can look a field up directly.
 */
package com.lorlefen.andrd.bizcard.parse;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /** Each pair's trimmed value under its type. */
    public static Map<ContactFieldType, String> byType(List pairs) {
        // A later pair of the same type overwrites an earlier one, so only the last value of each
        // type survives and the tests expect one pair per type.
        Map<ContactFieldType, String> map = new HashMap<ContactFieldType, String>();
        for (Object o : pairs) {
            // The list is raw and is cast one element at a time, so any element that is not a
            // CardDetailValuePair throws ClassCastException.
            CardDetailValuePair p = (CardDetailValuePair) o;
            map.put(p.getValueType(), p.getValue().trim());
        }
        return map;
    }

    @Test
    public void ocrLinesGetTheirFieldTypes() {
        // a name with small words, the mail beside a mobile number, and an address whose state code
        // reads like a degree
        String[] lines = {"Juan de la Cruz", "Sales Manager", "Acme Corporation", "Tel: (555) 123-4567",
                "Mobile 555 765 4321 john.smith@acme.com", "www.acme.com", "1 Main St, Boston, MA 02110"};
        List<TextLine> textLines = new ArrayList<TextLine>();
        for (int i = 0; i < lines.length; i++) {
            textLines.add(new TextLine(i, 0, lines[i], new Rect(10, 10 + 40 * i, 300, 40 + 40 * i)));
        }
        Map<ContactFieldType, String> fields = byType(new ContactTextParser(0).parse(textLines));
        assertEquals("Juan de la Cruz", fields.get(ContactFieldType.NAME));
        assertEquals("Sales Manager", fields.get(ContactFieldType.TITLE));
        assertEquals("Acme Corporation", fields.get(ContactFieldType.ORGANIZATION));
        assertEquals("john.smith@acme.com", fields.get(ContactFieldType.EMAIL_WORK));
        assertEquals("www.acme.com", fields.get(ContactFieldType.WEBSITE));
        assertEquals("1 Main St, Boston, MA 02110", fields.get(ContactFieldType.ADDR_WORK));
        // Either phone type is accepted for the Tel line, and only the digits are compared, so
        // parentheses, spaces and dashes don't matter.
        String phone = fields.containsKey(ContactFieldType.PHONE_WORK) ? fields.get(ContactFieldType.PHONE_WORK)
                : fields.get(ContactFieldType.PHONE_OTHER);
        assertEquals("5551234567", phone.replaceAll("\\D", ""));
    }

    @Test
    public void flatTextGetsItsFieldTypes() {
        Map<ContactFieldType, String> fields = byType(new CardTextParser(0).parseText(
                "Jane Doe\nGlobex Inc\nPhone 555 987 6543\njane2@globex24.com"));
        assertEquals("Jane Doe", fields.get(ContactFieldType.NAME));
        assertEquals("Globex Inc", fields.get(ContactFieldType.ORGANIZATION));
        // Here a line that starts with Phone is expected as the mobile number.
        assertEquals("5559876543", fields.get(ContactFieldType.PHONE_MOBILE).replaceAll("\\D", ""));
        assertEquals("jane2@globex24.com", fields.get(ContactFieldType.EMAIL_WORK));
    }
}
