/*
 * Tests the ActivityMain menu entries that start other screens or act on stored data: My card, the
 * scan and text entries, backup and restore, export and the old-card import. An entry is opened by
 * clicking the parent of the TextView whose text contains its label. The test then checks the
 * content fragment, the started intent, or the toast or dialog shown when a result code is handed
 * back. My Card data is written straight through DataWriter as a MYCARD item holding
 * CardDetailParcel JSON. The export is checked by opening the copied database file with SQLite.
 */
package com.lorlefen.andrd.bizcard.main;

import static com.lorlefen.andrd.bizcard.main.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActivityChooserModel;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.backup.ActivityCardBackup;
import com.lorlefen.andrd.bizcard.backup.ActivityCardRestore;
import com.lorlefen.andrd.bizcard.backup.DataRecoveryFragment;
import com.lorlefen.andrd.bizcard.contact.ActivityContactAdder;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.db.DataContract;
import com.lorlefen.andrd.bizcard.db.DataItem;
import com.lorlefen.andrd.bizcard.db.DataWriter;
import com.lorlefen.andrd.bizcard.db.PersonType;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.imgview.ActivityImageViewer;
import com.lorlefen.andrd.bizcard.list.CardDetailFragment;
import com.lorlefen.andrd.bizcard.mycard.MyCardFragment;
import com.lorlefen.andrd.bizcard.textimport.ActivityTextImport;
import com.lorlefen.andrd.bizcard.upgrade.v1to2.ActivityCardImport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** My Card, the scan and import entries, backup and restore, export and v1 import, each from ActivityMain's menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuCardEntriesTest {

    private ActivityMain activity;

    @Before
    public void setUp() {
        activity = MainScreen.launchAfterFirstStart();
    }

    /** Clicks the menu entry with this label, as the user would. */
    private void menu(String label) {
        View frame = activity.findViewById(R.id.sliding_menu_frame);
        View entry = find(frame, label);
        assertNotNull(label, entry);
        ((View) entry.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth first, in child order, and matches on contains, so the first view whose text
     * includes the label wins. It returns null when none does.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the card loader, which runs off the main thread. */
    private void shows(String text) throws InterruptedException {
        // Searches the whole window, since the card loads asynchronously and may appear later.
        waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.sliding_content_frame);
    }

    /**
     * Takes the next started activity and fails unless it is of the given class. If nothing was
     * started, the null intent makes it throw instead.
     */
    private Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands a result back to the screen that started the activity, then checks the toast it shows. */
    private void result(Intent started, int code, String toast) {
        ShadowToast.reset();
        shadowOf(activity).receiveResult(started, code, null);
        ShadowLooper.idleMainLooper();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the JSON of a MANUAL card with only a name. Stored by storeMyCard, it becomes the My
     * Card the screens read.
     */
    private static String card(String name) throws Exception {
        List<CardDetailValuePair> details = new ArrayList<CardDetailValuePair>();
        details.add(new CardDetailValuePair(0, ContactFieldType.NAME, name));
        return new CardDetailParcel(-1, CardSourceType.MANUAL, null, null, details).toJson();
    }

    /**
     * The value is stored as given, so a string that is not card JSON can drive the read error at
     * the end of the first test.
     */
    private void storeMyCard(String value) {
        DataItem item = new DataItem();
        item.setType(PersonType.MYCARD);
        item.setValue(value);
        new DataWriter().insertData(item, activity.getContentResolver());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void myCardIsMadeByScanOrTypingShownAndDeleted() throws Exception {
        menu("My card");
        assertTrue(content() instanceof MyCardFragment);

        click(R.id.takePhoto);
        Intent photo = started(ActivityImageViewer.class);
        assertEquals(1, photo.getIntExtra("actionCode", 0));
        assertTrue(photo.getBooleanExtra("myCard", false));
        // Codes 100 and 102 each show their toast, and the My Card screen stays, since no card has
        // been stored yet.
        result(photo, 100, activity.getString(R.string.ocrFailedMsg));
        result(photo, 102, activity.getString(R.string.adderErrorToast));
        assertTrue(content() instanceof MyCardFragment);

        click(R.id.typeIn);
        Intent typeIn = started(ActivityContactAdder.class);
        assertTrue(typeIn.getBooleanExtra("myCard", false));
        assertEquals(CardSourceType.MANUAL, ((CardDetailParcel) typeIn.getParcelableExtra("cardDetail")).getSourceType());
        result(typeIn, Activity.RESULT_CANCELED, null);
        assertTrue(content() instanceof MyCardFragment);

        click(R.id.pickImage);
        Intent pick = started(ActivityImageViewer.class);
        assertEquals(2, pick.getIntExtra("actionCode", 0));
        // The card is stored before the 101 result is handed back, so the detail screen that
        // result opens finds it.
        storeMyCard(card("Mia Mine"));
        result(pick, 101, "MyCard saved");
        CardDetailFragment detail = (CardDetailFragment) content();
        assertTrue(detail.getArguments().getBoolean("myCard"));
        shows("Mia Mine");

        // Leaving for Cards and coming back shows that, once a card exists, My card opens the
        // detail view instead.
        menu("Cards");
        menu("My card");
        assertTrue(content() instanceof CardDetailFragment);
        shows("Mia Mine");
        // home opens the menu over My Card
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.getSlidingMenu().isMenuShowing());

        // Confirming the delete removes the MYCARD row and brings back MyCardFragment.
        shadowOf(activity).clickMenuItem(R.id.menuCardDetailDelete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(content() instanceof MyCardFragment);
        assertEquals(0, activity.getContentResolver().query(DataContract.dataUri, new String[] {"_id"},
                "data.type=" + PersonType.MYCARD.getCode(), null, null).getCount());

        // The stored value is not a card, so reopening My card must end in the read error dialog.
        // The wait is needed because the read happens off the main thread.
        storeMyCard("not a card");
        menu("My card");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                .getMessage().toString().startsWith("There was an error reading MyCard data."));
    }

    @Test
    public void scanAndTextEntriesStartTheirScreensAndShowTheirResults() {
        menu("Take photo");
        Intent photo = started(ActivityImageViewer.class);
        assertEquals(1, photo.getIntExtra("actionCode", 0));
        // For the photo entry, code 100 shows the OCR failure toast and 101 the saved toast. Text
        // import maps 101 and 102 the same way but shows nothing for 100.
        result(photo, 100, activity.getString(R.string.ocrFailedMsg));
        result(photo, 101, activity.getString(R.string.contactSavedMsg));

        menu("Pick image");
        Intent pick = started(ActivityImageViewer.class);
        assertEquals(2, pick.getIntExtra("actionCode", 0));
        result(pick, 102, activity.getString(R.string.adderErrorToast));

        menu("Import text");
        Intent text = started(ActivityTextImport.class);
        result(text, 101, activity.getString(R.string.contactSavedMsg));
        result(text, 102, activity.getString(R.string.adderErrorToast));
        result(text, 100, null);
    }

    @Test
    public void backupAndRestoreScreenOpensBothAndSharesTheLastBackup() throws Exception {
        menu("Backup and restore");
        assertTrue(content() instanceof DataRecoveryFragment);
        assertNotNull(find(activity.findViewById(R.id.help_data_recovery), "Back up your cards"));
        // The share item stays hidden while no last backup is recorded.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share_backup).isVisible());
        click(R.id.drBackup);
        started(ActivityCardBackup.class);
        click(R.id.drRestore);
        started(ActivityCardRestore.class);

        // The file is written and recorded as the last backup in preferences. Leaving and
        // reopening the screen makes it read that again, so the share item turns visible.
        File backup = new File(Environment.getExternalStorageDirectory(), "cardtocontact-backup-1.zip");
        Files.write(backup.toPath(), "zip".getBytes());
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("preferences_last_backup_file", backup.getAbsolutePath()).commit();
        menu("Cards");
        menu("Backup and restore");
        MenuItem share = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share_backup);
        assertTrue(share.isVisible());
        // Reads the share intent from the chooser model kept under this history file name. Its
        // stream must be the backup file's uri.
        Intent shared = ActivityChooserModel.get(activity, "share_data_recovery_history.xml").getIntent();
        assertEquals(Uri.fromFile(backup), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void exportCopiesTheCardDatabaseUnlessStorageIsReadOnly() throws Exception {
        File export = new File(activity.getExternalFilesDir("db"), "cardtocontact.db");
        // With read-only storage, the export writes no file and shows the read-only error instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        menu("Export database");
        assertFalse(export.exists());
        assertEquals(activity.getString(R.string.sdCardReadOnlyError),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A MYCARD row is stored first, so the copy can be checked for it.
        storeMyCard(card("Mia Mine"));
        menu("Export database");
        // The copy is opened read-only. Its first data row must hold the stored name, which shows
        // the whole table was copied, not just the file created.
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(export.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = copy.rawQuery("SELECT value FROM data", null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0).contains("Mia Mine"));
        }
    }

    @Test
    public void importOpensTheV1Import() {
        menu("Import old cards");
        Intent intent = started(ActivityCardImport.class);
        // The import screen builds from the intent the menu started and shows its yes control.
        Activity screen = Robolectric.buildActivity(ActivityCardImport.class, intent).setup().get();
        assertNotNull(screen.findViewById(R.id.import_card_yes));
    }
}
