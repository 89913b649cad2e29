/*
 * Checks that a backup zip round-trips the card database: cards with front and back images,
 * labels, per-person notes and the My Card data row. Tests seed data through the app's writers and
 * the resolver, and take a snapshot with contents(). They drive the backup and restore screens by
 * clicking their buttons. The file browser step is completed by building ActivityFileBrowser from
 * the intent the screen started and feeding its result back. Background tasks are awaited through
 * MainScreen.waitFor on their AsyncTask status, after which the zip, the saved preference and a
 * fresh snapshot are compared.
 */
package com.lorlefen.andrd.bizcard.backup;

import static com.lorlefen.andrd.bizcard.main.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.CardContract;
import com.lorlefen.andrd.bizcard.db.CardProvider;
import com.lorlefen.andrd.bizcard.db.CardRecord;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.db.CardWriter;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.db.DataContract;
import com.lorlefen.andrd.bizcard.db.DataItem;
import com.lorlefen.andrd.bizcard.db.DataWriter;
import com.lorlefen.andrd.bizcard.db.LabelContract;
import com.lorlefen.andrd.bizcard.db.LabelWriter;
import com.lorlefen.andrd.bizcard.db.NoteWriter;
import com.lorlefen.andrd.bizcard.db.PersonContract;
import com.lorlefen.andrd.bizcard.db.PersonType;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.filebrowser.ActivityFileBrowser;
import com.lorlefen.andrd.bizcard.util.CardQueryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private ContentResolver resolver;
    /**
     * App-specific external pictures folder; image() writes test files in dated subfolders here,
     * so every image path the cards store lies inside it.
     */
    private File pictures;

    @Before
    public void setUp() {
        // Set first because the backup is written to the external storage root, as asserted below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The authority must match the one in the contract URIs for the resolver calls below to
        // reach this provider.
        Robolectric.setupContentProvider(CardProvider.class, "com.lorlefen.andrd.cardtocontact.Card");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Writes a small file whose bytes are the given text, creating the dated subfolders as needed,
     * and returns its absolute path. contents() later reads the text back in place of the path.
     */
    private String image(String name, String bytes) throws Exception {
        File file = new File(pictures, "2024/01/02/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes.getBytes());
        return file.getAbsolutePath();
    }

    private static String read(String path) throws Exception {
        // A null path, such as a card with no back image, gives null, which a StringBuilder
        // appends as the text null.
        return path == null ? null : new String(Files.readAllBytes(new File(path).toPath()));
    }

    private long card(String name, String front, String back, String label, String... notes) throws Exception {
        CardRecord card = new CardRecord();
        card.setSourceType(CardSourceType.ANDROID_CAMERA);
        card.setStorageLoc(front);
        card.setFlipStorageLoc(back);
        CardDetailValuePair pair = new CardDetailValuePair(0, ContactFieldType.NAME, name);
        pair.setRect(new Rect(1, 2, 30, 40));
        card.getDetails().add(pair);
        card.getDetails().add(new CardDetailValuePair(1, ContactFieldType.EMAIL_WORK, name.replace(' ', '.') + "@example.com"));
        long id = ContentUris.parseId(new CardWriter().insertCard(card, resolver));
        ContentValues values = new ContentValues();
        values.put("content", label);
        resolver.update(ContentUris.withAppendedId(CardContract.cardLabelsUri, id), values, null, null);
        try (Cursor c = resolver.query(ContentUris.withAppendedId(CardContract.cardsUri, id),
                new String[] {"_id", "person_id"}, null, null, null)) {
            c.moveToFirst();
            for (String note : notes) new NoteWriter().insertNote(resolver, c.getLong(1), note);
        }
        return id;
    }

    /** Everything a backup carries, image contents in place of their paths, in a stable order. */
    private List<String> contents() throws Exception {
        List<String> all = new ArrayList<String>();
        try (Cursor p = resolver.query(PersonContract.personsUri,
                new String[] {"_id", "person_uuid", "concat_card_id"}, null, null, null)) {
            while (p.moveToNext()) {
                // Each person's line starts with its UUID, and row ids are left out, so restored
                // rows with other ids still compare equal.
                StringBuilder sb = new StringBuilder(p.getString(1));
                // concat_card_id joins the person's card ids with a bar, so 3|7 gives two card
                // lookups.
                for (String id : p.getString(2).split("\\|")) {
                    try (Cursor c = resolver.query(ContentUris.withAppendedId(CardContract.cardsUri, Long.parseLong(id)),
                            new String[] {"_id", "storage_loc", "flip_storage_loc", "concat_side", "concat_type",
                                    "concat_value", "concat_rect"}, null, null, null)) {
                        c.moveToFirst();
                        // The image files are read, so the comparison checks restored file
                        // contents, not just paths.
                        sb.append(' ').append(read(c.getString(1))).append(' ').append(read(c.getString(2)));
                        for (CardDetailValuePair d : CardQueryUtils.parseCardDetails(c.getString(3), c.getString(4),
                                c.getString(5), c.getString(6))) {
                            // Each detail is flattened as side, type, value and rect with no
                            // separators between them.
                            sb.append(' ').append(d.getSide()).append(d.getValueType()).append(d.getValue()).append(d.getRect());
                        }
                    }
                }
                try (Cursor n = resolver.query(Uri.withAppendedPath(ContentUris.withAppendedId(PersonContract.personsUri,
                        p.getLong(0)), "notes"), new String[] {"_id", "content"}, null, null, null)) {
                    // A TreeSet sorts the notes and drops duplicates, so the provider's note order
                    // does not matter.
                    Set<String> notes = new TreeSet<String>();
                    while (n.moveToNext()) notes.add(n.getString(1));
                    sb.append(" notes:").append(notes);
                }
                all.add(sb.toString());
            }
        }
        try (Cursor l = resolver.query(LabelContract.labelsUri, new String[] {"_id", "content"}, null, null, null)) {
            while (l.moveToNext()) all.add("label:" + l.getString(1));
        }
        try (Cursor d = resolver.query(DataContract.dataUri, new String[] {"_id", "value", "created"},
                "data.type=" + PersonType.MYCARD.getCode(), null, null)) {
            while (d.moveToNext()) {
                CardDetailParcel myCard = CardDetailParcel.fromJson(d.getString(1));
                // Uses the created time, the front image's text and the first detail's value.
                all.add("myCard:" + d.getLong(2) + " " + read(myCard.getStorageLocation())
                        + " " + myCard.getDetails().get(0).getValue());
            }
        }
        // Sorting makes the list independent of query order.
        Collections.sort(all);
        return all;
    }

    /** Runs the file browser the fragment started, as the user would, and hands its result back. */
    private void browse(FragmentActivity activity, String pick) {
        // Takes the next pending started intent, which must be the browser launch; any other
        // intent started earlier would fail the class check.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityFileBrowser.class.getName(), started.getComponent().getClassName());
        ActivityFileBrowser browser = Robolectric.buildActivity(ActivityFileBrowser.class, started).setup().get();
        // With no pick, OK is pressed without selecting a row; this is how the backup chooses
        // where to go. With a pick, the row with that path is clicked; this is how the restore
        // chooses its zip.
        if (pick == null) {
            browser.findViewById(R.id.selectFileOk).performClick();
        } else {
            ListView list = (ListView) browser.findViewById(android.R.id.list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Rows are matched by absolute path; if none matches, nothing is clicked and
                // whatever result the browser has set is handed back.
                if (((File) list.getAdapter().getItem(i)).getAbsolutePath().equals(pick)) list.performItemClick(null, i, i);
            }
        }
        // Passes the browser's result code and intent to the activity as onActivityResult would
        // receive them, which resumes the fragment's flow.
        shadowOf(activity).receiveResult(started, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
    }

    /**
     * status is a prefix expected in the status text, and the zip path returned is the one the
     * fragment recorded.
     */
    private String backUp(String status) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(ActivityCardBackup.class).setup().get();
        BackupFragment fragment = (BackupFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        activity.findViewById(R.id.backup_card_yes).performClick();
        browse(activity, null);
        // Waits until the fragment's backupTask reaches FINISHED; the status text is only checked
        // after that.
        waitFor(() -> fragment.backupTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertTrue(((TextView) activity.findViewById(R.id.backup_card_status)).getText().toString().startsWith(status));
        return fragment.backupFilePath;
    }

    @Test
    public void backupThenRestoreBringsBackCardsLabelsNotesMyCardAndImages() throws Exception {
        // Both labels exist before any card refers to them; John's card uses both by joining them
        // with a comma.
        new LabelWriter().insertLabel(resolver, "work");
        new LabelWriter().insertLabel(resolver, "friends");
        card("Jane Doe", image("jane.jpg", "jane front"), image("jane-back.jpg", "jane back"), "work", "met at fair", "call back");
        card("John Roe", image("john.jpg", "john front"), null, "work,friends");
        DataItem myCard = new DataItem();
        myCard.setType(PersonType.MYCARD);
        List<CardDetailValuePair> mine = new ArrayList<CardDetailValuePair>();
        mine.add(new CardDetailValuePair(0, ContactFieldType.NAME, "Me Myself"));
        // My Card has a front image, no back and one NAME detail, and is stored as JSON in a data
        // row.
        myCard.setValue(new CardDetailParcel(0, CardSourceType.MANUAL, image("me.jpg", "my front"), null, mine).toJson());
        new DataWriter().insertData(myCard, resolver);
        List<String> before = contents();

        String zip = backUp("Backup finished successfully.");
        // The zip is written straight into the external storage root, and its path is saved as the
        // last backup preference.
        assertEquals(Environment.getExternalStorageDirectory(), new File(zip).getParentFile());
        assertEquals(zip, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("preferences_last_backup_file", null));
        Set<String> entries = new TreeSet<String>();
        try (ZipFile zf = new ZipFile(zip)) {
            zf.stream().forEach(e -> entries.add(e.getName()));
        }
        // The zip holds the images flat by file name, without their dated folders, and the records
        // in backup-records.xml.
        assertEquals(new TreeSet<String>(List.of("backup-records.xml", "jane.jpg", "jane-back.jpg", "john.jpg", "me.jpg")), entries);

        // Changes made after the backup: an extra card and label are added, and the My Card row is
        // replaced, so the restore must both remove and bring back data.
        card("Extra Person", image("extra.jpg", "extra"), null, "extra");
        mine.set(0, new CardDetailValuePair(0, ContactFieldType.NAME, "Someone Else"));
        myCard.setValue(new CardDetailParcel(0, CardSourceType.MANUAL, image("other.jpg", "other"), null, mine).toJson());
        resolver.delete(DataContract.dataUri, null, null);
        new DataWriter().insertData(myCard, resolver);
        // Makes sure the final equality cannot pass just because nothing changed.
        assertNotEquals(before, contents());

        FragmentActivity activity = Robolectric.buildActivity(ActivityCardRestore.class).setup().get();
        RestoreCardFragment fragment = (RestoreCardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        activity.findViewById(R.id.restore_card_yes).performClick();
        // Picks the zip produced above in the browser.
        browse(activity, zip);
        waitFor(() -> fragment.restoreTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(RestoreState.FINISHED_WITHOUT_ERRORS, fragment.state);
        // The fresh snapshot must equal the one taken before the backup, including the image
        // contents read from the restored paths.
        assertEquals(before, contents());
    }

    @Test
    public void backupWithNoCardsSaysSo() throws Exception {
        // With an empty database the backup ends with this message; the browser step still runs
        // first.
        backUp("No cards found. Nothing to backup.");
    }
}
