/*
 * Tests the label and note edit screens on their own, built directly by Robolectric against a
 * CardProvider that setUp registers, and checks what Save wrote by querying the provider. The
 * label screen refuses a blank label and stays open; a real label is stored and the screen
 * finishes with RESULT_OK. The note screen adds a note to a person when its parcel carries no note
 * id, and changes that note when it carries one. It returns 201 in both cases.
 */
package com.lorlefen.andrd.bizcard.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.CardContract;
import com.lorlefen.andrd.bizcard.db.CardProvider;
import com.lorlefen.andrd.bizcard.db.CardRecord;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.db.CardWriter;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.db.LabelContract;
import com.lorlefen.andrd.bizcard.db.PersonContract;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.dto.NoteParcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LabelAndNoteEditTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // These tests build the edit screens without launching the main screen, so the card
        // provider is registered here under its authority.
        Robolectric.setupContentProvider(CardProvider.class, "com.lorlefen.andrd.cardtocontact.Card");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Clicks the button that shows the text, as the user does. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Joins the content column of every row under uri with commas. It returns "" when there are no
     * rows, which is how the tests check that nothing was stored.
     */
    private String contents(Uri uri) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = resolver.query(uri, new String[] {"_id", "content"}, null, null, null)) {
            while (c.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(c.getString(1));
        }
        return sb.toString();
    }

    @Test
    public void labelEditAddsTheTypedLabelAndRefusesAnEmptyOne() {
        Activity edit = Robolectric.buildActivity(ActivityLabelEdit.class).setup().get();
        ((EditText) edit.findViewById(R.id.labelEditText)).setText("  ");
        click(edit, "Save");
        // The screen stays open and the label table stays empty.
        assertFalse(edit.isFinishing());
        assertEquals("", contents(LabelContract.labelsUri));

        ((EditText) edit.findViewById(R.id.labelEditText)).setText("Clients");
        click(edit, "Save");
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Clients", contents(LabelContract.labelsUri));
    }

    @Test
    public void noteEditAddsANoteToThePersonAndChangesIt() {
        CardRecord card = new CardRecord();
        card.setSourceType(CardSourceType.MANUAL);
        card.getDetails().add(new CardDetailValuePair(0, ContactFieldType.NAME, "Ann Lee"));
        // The card's row carries person_id, and notes hang off that person rather than off the
        // card.
        Uri cardUri = new CardWriter().insertCard(card, resolver);
        long personId;
        try (Cursor c = resolver.query(cardUri, new String[] {"_id", "person_id"}, null, null, null)) {
            c.moveToFirst();
            personId = c.getLong(1);
        }
        // Builds the notes uri as personsUri/<personId>/notes.
        Uri notesUri = Uri.withAppendedPath(Uri.withAppendedPath(PersonContract.personsUri, String.valueOf(personId)), "notes");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNoteEdit.class)
                .putExtra("note", new NoteParcel(null, personId, null));
        Activity edit = Robolectric.buildActivity(ActivityNoteEdit.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.noteEditText)).setText("Met at the fair");
        click(edit, "Save");
        assertEquals(201, shadowOf(edit).getResultCode());
        assertEquals("Met at the fair", contents(notesUri));

        long noteId;
        try (Cursor c = resolver.query(notesUri, new String[] {"_id"}, null, null, null)) {
            c.moveToFirst();
            noteId = c.getLong(0);
        }
        // The same intent is reused with the stored note's id and text, so the second screen opens
        // as an edit of that note. contents then holding one value, not two, shows the note was
        // changed rather than added.
        intent.putExtra("note", new NoteParcel(noteId, personId, "Met at the fair"));
        edit = Robolectric.buildActivity(ActivityNoteEdit.class, intent).setup().get();
        EditText text = (EditText) edit.findViewById(R.id.noteEditText);
        assertEquals("Met at the fair", text.getText().toString());
        text.setText("Call back in May");
        click(edit, "Save");
        assertEquals(201, shadowOf(edit).getResultCode());
        assertEquals("Call back in May", contents(notesUri));
    }
}
