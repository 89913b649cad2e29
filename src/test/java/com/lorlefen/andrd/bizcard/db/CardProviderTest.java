/*
 * Tests the card content provider end to end through a ContentResolver bound to CardProvider:
 * cards are written with CardWriter, and notes and labels with NoteWriter and LabelWriter. They
 * are then read back as rows whose concat_* columns CardQueryUtils turns into detail pairs.
 * Private helpers wrap the query shapes the tests reuse: details of one card, its person, search
 * results, labels and note counts. Some checks open the SQLite file directly to reach columns the
 * provider is not asked for. The last tests cover copying rows from an older data.db and the JSON
 * and Parcel round trips of CardDetailParcel.
 */
package com.lorlefen.andrd.bizcard.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;

import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.list.SearchField;
import com.lorlefen.andrd.bizcard.util.CardQueryUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under this authority so that the contract URIs used below resolve
        // to CardProvider through the application's resolver.
        Robolectric.setupContentProvider(CardProvider.class, "com.lorlefen.andrd.cardtocontact.Card");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds a card with three details: the name on side 0 with a rectangle, the company on side 0
     * and a work phone on side 1. It returns the row id parsed from the Uri that CardWriter hands
     * back, so the tests can address the card by id.
     */
    static long insertCard(ContentResolver resolver, String name, String company, String phone) {
        CardRecord card = new CardRecord();
        card.setSourceType(CardSourceType.ANDROID_TEXT);
        // The storage path is built from the name, so "John Smith" gives "/cards/John Smith.png",
        // which the first test checks.
        card.setStorageLoc("/cards/" + name + ".png");
        List details = card.getDetails();
        CardDetailValuePair namePair = new CardDetailValuePair(0, ContactFieldType.NAME, name);
        namePair.setRect(new Rect(1, 2, 30, 40));
        details.add(namePair);
        details.add(new CardDetailValuePair(0, ContactFieldType.ORGANIZATION, company));
        details.add(new CardDetailValuePair(1, ContactFieldType.PHONE_WORK, phone));
        return ContentUris.parseId(new CardWriter().insertCard(card, resolver));
    }

    private List<CardDetailValuePair> details(long cardId) {
        // Queries one card through its id Uri and asks for the concatenated side, type, value and
        // rectangle columns that parseCardDetails needs.
        try (Cursor c = resolver.query(ContentUris.withAppendedId(CardContract.cardsUri, cardId),
                new String[] {"_id", "person_id", "cache_name", "cache_company", "concat_side", "concat_type",
                        "concat_value", "concat_rect"}, null, null, null)) {
            // No row means the card is gone; the deletion test relies on this null.
            if (!c.moveToFirst()) return null;
            return CardQueryUtils.parseCardDetails(c.getString(c.getColumnIndexOrThrow("concat_side")),
                    c.getString(c.getColumnIndexOrThrow("concat_type")),
                    c.getString(c.getColumnIndexOrThrow("concat_value")),
                    c.getString(c.getColumnIndexOrThrow("concat_rect")));
        }
    }

    /**
     * Returns the person_id in column 1 of the card's row; the result of moveToFirst is not
     * checked, so the card must exist.
     */
    private long personOf(long cardId) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(CardContract.cardsUri, cardId),
                new String[] {"_id", "person_id"}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(1);
        }
    }

    @Test
    public void insertedCardComesBackWithItsDetails() {
        long id = insertCard(resolver, "John Smith", "Acme Corp", "555 123 4567");
        try (Cursor c = resolver.query(CardContract.cardsUri,
                new String[] {"_id", "cache_name", "cache_company", "storage_loc"}, null, null, null)) {
            // Only one card was inserted, so the unfiltered card list must hold exactly one row,
            // the one just written.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(id, c.getLong(0));
            assertEquals("John Smith", c.getString(1));
            assertEquals("Acme Corp", c.getString(2));
            assertEquals("/cards/John Smith.png", c.getString(3));
        }
        List<CardDetailValuePair> pairs = details(id);
        // The pairs come back in insertion order: name, organization, phone. For that reason the
        // indexes 0, 1 and 2 below line up with the builder above.
        assertEquals(3, pairs.size());
        assertEquals(ContactFieldType.NAME, pairs.get(0).getValueType());
        assertEquals("John Smith", pairs.get(0).getValue());
        assertEquals(new Rect(1, 2, 30, 40), pairs.get(0).getRect());
        assertEquals(ContactFieldType.ORGANIZATION, pairs.get(1).getValueType());
        assertEquals(ContactFieldType.PHONE_WORK, pairs.get(2).getValueType());
        assertEquals(1, pairs.get(2).getSide());
        assertEquals("555 123 4567", pairs.get(2).getValue());
    }

    /**
     * The selection argument is not SQL here but a JSON object carrying the search text and a bit
     * mask of fields. The text is upper-cased before it is sent, so "smi" travels as "SMI".
     */
    private List<Long> search(String text, int mask) throws Exception {
        JSONObject json = new JSONObject();
        json.put("search", text.toUpperCase());
        json.put("searchCriteriaMask", mask);
        List<Long> ids = new ArrayList<Long>();
        try (Cursor c = resolver.query(CardContract.searchUri,
                new String[] {"_id", "person_id", "cache_name", "concat_side", "concat_type", "concat_value"},
                json.toString(), null, null)) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        return ids;
    }

    @Test
    public void searchFindsCardsByNameAndByNote() throws Exception {
        long john = insertCard(resolver, "John Smith", "Acme Corp", "555 123 4567");
        long mary = insertCard(resolver, "Mary Jones", "Globex", "555 987 6543");
        // The note is attached to Mary's person, not her card, so a note match must lead back to
        // her card id.
        new NoteWriter().insertNote(resolver, personOf(mary), "met at the trade fair");

        assertEquals(List.of(john), search("smi", SearchField.ALL.getMask()));
        assertEquals(List.of(john), search("smi", SearchField.NAME.getMask()));
        assertEquals(List.of(mary), search("trade", SearchField.ALL.getMask()));
        assertEquals(List.of(mary), search("trade", SearchField.NOTES.getMask()));
        // Neither "Acme Corp" nor "Globex" contains "smi", so limiting the mask to the company
        // field must return nothing even though the name matches.
        assertTrue(search("smi", SearchField.COMPANY.getMask()).isEmpty());
        assertTrue(search("nobody", SearchField.ALL.getMask()).isEmpty());
    }

    /**
     * Labels are read as LABEL-typed pairs among the card details, in the order they come back.
     */
    private List<String> labelsOf(long cardId) {
        List<String> labels = new ArrayList<String>();
        for (CardDetailValuePair p : details(cardId)) {
            if (p.getValueType() == ContactFieldType.LABEL) labels.add(p.getValue());
        }
        return labels;
    }

    @Test
    public void labelsReplaceAndDeleteFromCards() {
        long id = insertCard(resolver, "John Smith", "Acme Corp", "555 123 4567");
        // Both labels are created first; the card later refers to them by name in a
        // comma-separated string.
        Uri work = new LabelWriter().insertLabel(resolver, "work");
        new LabelWriter().insertLabel(resolver, "friends");
        Uri cardLabels = ContentUris.withAppendedId(CardContract.cardLabelsUri, id);
        ContentValues values = new ContentValues();
        values.put("content", "work,friends");
        // Updating the card's labels Uri with "work,friends" sets the card to exactly those
        // labels, in that order.
        resolver.update(cardLabels, values, null, null);
        assertEquals(List.of("work", "friends"), labelsOf(id));

        values.put("content", "friends");
        // Writing "friends" alone replaces the list rather than adding to it, so "work" drops off
        // the card.
        resolver.update(cardLabels, values, null, null);
        assertEquals(List.of("friends"), labelsOf(id));
        // Three original details plus one label make four pairs; subtracting the label leaves 3,
        // showing the label change did not touch the other details.
        assertEquals(3, details(id).size() - 1);

        values.put("content", "work,friends");
        resolver.update(cardLabels, values, null, null);
        // Deleting the "work" label row must also remove it from the card and leave a single row
        // in the labels table.
        resolver.delete(work, null, null);
        assertEquals(List.of("friends"), labelsOf(id));
        try (Cursor c = resolver.query(LabelContract.labelsUri, new String[] {"_id", "content"}, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /**
     * Counts the notes under a person through the persons/{id}/notes path.
     */
    private int notesOf(long personId) {
        try (Cursor c = resolver.query(Uri.withAppendedPath(ContentUris.withAppendedId(PersonContract.personsUri,
                personId), "notes"), new String[] {"_id", "content"}, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void notesChangeAndGoWithTheirCard() {
        long id = insertCard(resolver, "John Smith", "Acme Corp", "555 123 4567");
        long person = personOf(id);
        NoteWriter writer = new NoteWriter();
        long note = ContentUris.parseId(writer.insertNote(resolver, person, "first"));
        writer.insertNote(resolver, person, "second");
        // The first note's id is kept from its insert Uri so it can be changed and later deleted
        // by id.
        writer.updateNote(resolver, note, "changed");
        try (Cursor c = resolver.query(ContentUris.withAppendedId(NoteContract.notesUri, note),
                new String[] {"_id", "content"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("changed", c.getString(1));
        }
        // a note deleted marks its owner changed
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("cardtocontact.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Clears every dirty flag directly in the database file, so the check after the delete
        // shows the note deletion alone set it back to 1.
        db.execSQL("UPDATE person SET dirty = 0");
        writer.deleteNote(resolver, note);
        // Two notes were inserted, so one must remain after deleting the first.
        assertEquals(1, notesOf(person));
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT dirty FROM person WHERE _id = " + person, null));
        db.close();

        // a card deleted by its id takes its person along
        long other = insertCard(resolver, "Mary Jones", "Globex", "555 987 6543");
        // Deleting Mary's card by its id Uri must remove her person row too, dropping the person
        // count from 2 to 1.
        resolver.delete(ContentUris.withAppendedId(CardContract.cardsUri, other), null, null);
        try (Cursor c = resolver.query(PersonContract.personsUri, new String[] {"_id"}, null, null, null)) {
            assertEquals(1, c.getCount());
        }

        // This delete goes through the card collection with an "_id IN" selection rather than the
        // id Uri. It must still remove John's card, his remaining note and his person, which
        // leaves no persons at all.
        resolver.delete(CardContract.cardsUri, "_id IN (" + id + ")", null);
        assertNull(details(id));
        assertEquals(0, notesOf(person));
        try (Cursor c = resolver.query(PersonContract.personsUri, new String[] {"_id"}, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void upgradeFromVersionTwoCopiesTheOldDataRows() {
        long created = 1700000000123L;
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Creates the older data.db with a data table and two rows and marks it version 1.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("data.db"), null);
        old.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, data_uuid TEXT, type INTEGER, value TEXT, "
                + "created INTEGER, modified INTEGER, dirty INTEGER)");
        old.execSQL("INSERT INTO data (data_uuid, type, value, created, modified, dirty) VALUES (?, 1, ?, ?, ?, 0)",
                new Object[] {"uuid-1", "{}", created, created + 1});
        // a row the new table refuses, which is left behind alone
        old.execSQL("INSERT INTO data (data_uuid, type, created, modified, dirty) VALUES ('uuid-2', 1, 0, 0, 0)");
        old.setVersion(1);
        old.close();
        // Stamps cardtocontact.db as version 2, so the next provider access meets a version-2
        // database and copies the data rows from data.db.
        SQLiteDatabase v2 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("cardtocontact.db"), null);
        v2.setVersion(2);
        v2.close();

        try (Cursor c = resolver.query(DataContract.dataUri,
                new String[] {"data_uuid", "type", "created", "modified"}, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("uuid-1", c.getString(0));
            // The old type 1 must come out as the MYCARD person code, and modified is created plus
            // 1, so a swapped created and modified column would fail.
            assertEquals(PersonType.MYCARD.getCode(), c.getInt(1));
            assertEquals(created, c.getLong(2));
            assertEquals(created + 1, c.getLong(3));
        }
    }

    @Test
    public void cardParcelSurvivesJsonAndParcel() throws Exception {
        List<CardDetailValuePair> pairs = new ArrayList<CardDetailValuePair>();
        CardDetailValuePair name = new CardDetailValuePair(0, ContactFieldType.NAME, "John Smith");
        name.setRect(new Rect(5, 6, 70, 80));
        pairs.add(name);
        pairs.add(new CardDetailValuePair(1, ContactFieldType.EMAIL_WORK, "john@acme.com"));
        // The parcel carries two details on different sides, one with a rectangle, so both round
        // trips must keep the side, type and rectangle of each pair.
        CardDetailParcel card = new CardDetailParcel(7, CardSourceType.ANDROID_TEXT, "/a.png", "/b.png", pairs);

        CardDetailParcel fromJson = CardDetailParcel.fromJson(card.toJson());
        Parcel parcel = Parcel.obtain();
        card.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 after writing, or createFromParcel would start
        // reading at the end of the data.
        parcel.setDataPosition(0);
        CardDetailParcel fromParcel = (CardDetailParcel) CardDetailParcel.CREATOR.createFromParcel(parcel);

        // Both copies are held to the same checks, so JSON and Parcel must carry the same fields.
        for (CardDetailParcel copy : new CardDetailParcel[] {fromJson, fromParcel}) {
            assertEquals(CardSourceType.ANDROID_TEXT, copy.getSourceType());
            assertEquals("/a.png", copy.getStorageLocation());
            assertEquals("/b.png", copy.getFlipStorageLocation());
            assertEquals(2, copy.getDetails().size());
            assertEquals("John Smith", copy.getDetails().get(0).getValue());
            assertEquals(new Rect(5, 6, 70, 80), copy.getDetails().get(0).getRect());
            assertEquals(ContactFieldType.EMAIL_WORK, copy.getDetails().get(1).getValueType());
            assertEquals(1, copy.getDetails().get(1).getSide());
        }
        assertFalse(fromJson.getDetails().isEmpty());
    }
}
