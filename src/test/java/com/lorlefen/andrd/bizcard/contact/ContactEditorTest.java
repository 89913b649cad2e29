/*
 * Exercises the contact editor screens against the card provider and the platform contacts
 * provider, both installed as content providers. Cards come in through a CardDetailParcel intent
 * extra, and rows are found by category section and index within the contact container. Saving is
 * triggered through the action bar's Done view, after which the main looper is idled so task
 * results arrive. Tests then read back raw contacts, data rows, card rows or the app's data table.
 * They drive the account selector by building it from the intent the editor started for a result.
 */
package com.lorlefen.andrd.bizcard.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.android.providers.contacts.ContactsProvider;
import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.CardContract;
import com.lorlefen.andrd.bizcard.db.CardProvider;
import com.lorlefen.andrd.bizcard.db.CardRecord;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.db.CardWriter;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.db.DataContract;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.dto.Category;
import com.lorlefen.andrd.bizcard.util.CardQueryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactEditorTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The app's card provider, under the authority its contract URIs use.
        Robolectric.setupContentProvider(CardProvider.class, "com.lorlefen.andrd.cardtocontact.Card");
        // the device's contacts provider, which Robolectric lacks
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // the save tasks run at once; their results still go through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Reads alternating type and value arguments, all on side 0. An odd count fails on the missing
     * value, and a value of the wrong type throws ClassCastException.
     */
    private static List<CardDetailValuePair> details(Object... typesAndValues) {
        List<CardDetailValuePair> details = new ArrayList<CardDetailValuePair>();
        for (int i = 0; i < typesAndValues.length; i += 2) {
            details.add(new CardDetailValuePair(0, (ContactFieldType) typesAndValues[i], (String) typesAndValues[i + 1]));
        }
        return details;
    }

    /**
     * When myCard is false the extra is left out rather than set to false.
     */
    private static <T extends Activity> T open(Class<T> type, CardDetailParcel card, boolean myCard) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("cardDetail", card);
        if (myCard) intent.putExtra("myCard", true);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Each section is the container child at the category's ordinal, so the layout order must
     * follow the Category enum. Item rows come right after the section's divider, so index 0 is
     * the first row below it.
     */
    private static ViewGroup row(Activity activity, Category category, int index) {
        ViewGroup section = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.contact_container)).getChildAt(category.ordinal());
        return (ViewGroup) section.getChildAt(section.indexOfChild(section.findViewById(R.id.contactSectionDivider)) + 1 + index);
    }

    /**
     * Sets the row's value field directly, with no key events.
     */
    private static void type(Activity activity, Category category, int index, String text) {
        ((EditText) row(activity, category, index).findViewById(R.id.contactItemValue)).setText(text);
    }

    /**
     * Clicks the Done view inside the action bar's custom view, then idles the main looper so
     * results posted by the save task are delivered before the test reads anything.
     */
    private static void done(Activity activity) {
        activity.getActionBar().getCustomView().findViewById(R.id.custom_ab_done_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Formats each detail as type=value using the type's string form, for example NAME=Jon Smith,
     * which keeps list comparisons readable.
     */
    private static List<String> values(List<CardDetailValuePair> details) {
        List<String> values = new ArrayList<String>();
        for (CardDetailValuePair pair : details) values.add(pair.getValueType() + "=" + pair.getValue());
        return values;
    }

    /**
     * Reads a card's details back from the concat columns and splits them with
     * CardQueryUtils.parseCardDetails.
     */
    private List<CardDetailValuePair> storedDetails(long cardId) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(CardContract.cardsUri, cardId),
                new String[] {"_id", "concat_side", "concat_type", "concat_value", "concat_rect"}, null, null, null)) {
            c.moveToFirst();
            return CardQueryUtils.parseCardDetails(c.getString(1), c.getString(2), c.getString(3), c.getString(4));
        }
    }

    @Test
    public void editorChangesTypesAddsMovesAndDeletesRows() {
        // Starts from six details, two of them OTHER, and applies one change of each kind before
        // collectValues is checked.
        ActivityContactAdder adder = open(ActivityContactAdder.class, new CardDetailParcel(-1, CardSourceType.ANDROID_TEXT, null, null,
                details(ContactFieldType.NAME, "John Smith", ContactFieldType.TITLE, "Acme Corp",
                        ContactFieldType.PHONE_WORK, "555 123 4567", ContactFieldType.EMAIL_WORK, "john@acme.com",
                        ContactFieldType.OTHER, "www.acme.com", ContactFieldType.OTHER, "junk")), false);

        // Renames the person. It then sets the phone row's type spinner to its first entry, which
        // the expected list shows as PHONE_MOBILE, and adds a second phone row through the
        // section's add button.
        type(adder, Category.NAME, 0, "Jon Smith");
        ((Spinner) row(adder, Category.PHONE, 0).findViewById(R.id.contactItemType)).setSelection(0);
        ((ViewGroup) adder.findViewById(R.id.contact_container)).getChildAt(Category.PHONE.ordinal())
                .findViewById(R.id.contactItemAdd).performClick();
        // The added row is index 1 in the phone section.
        type(adder, Category.PHONE, 1, "555 000");

        // the title is the company: move it through the category button's menu
        row(adder, Category.TITLE, 0).findViewById(R.id.contactChangeCategory).performClick();
        // The latest popup is the one the category button just opened. Its item ids are Category
        // ordinals, so ORG is found by its ordinal.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(Category.ORG.ordinal()));
        // Lets any work posted by the menu handler run before rows are read again.
        shadowOf(Looper.getMainLooper()).idle();

        // the web address: drag it onto the Website section
        View handle = row(adder, Category.OTHER, 0).findViewById(R.id.contactChangeCategory);
        ((ViewGroup) adder.findViewById(R.id.contact_container)).getChildAt(Category.WEBSITE.ordinal())
                .findViewById(R.id.contactSectionLabel).dispatchDragEvent(
                        DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(handle).build());

        // Once the web address has left OTHER, OTHER row 0 is the junk row, which is deleted.
        row(adder, Category.OTHER, 0).findViewById(R.id.contactItemDelete).performClick();

        // The order follows the sections: the title now reads as ORGANIZATION, both phones as
        // PHONE_MOBILE, and the dragged row as WEBSITE.
        assertEquals(Arrays.asList("NAME=Jon Smith", "ORGANIZATION=Acme Corp", "PHONE_MOBILE=555 123 4567",
                "PHONE_MOBILE=555 000", "EMAIL_WORK=john@acme.com", "WEBSITE=www.acme.com"),
                values(adder.editorFragment.collectValues()));

        // Discard finishes the editor with RESULT_CANCELED.
        shadowOf(adder).clickMenuItem(R.id.menuEditDiscard);
        assertTrue(adder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(adder).getResultCode());
    }

    @Test
    public void newCardIsSavedToTheChosenAccountAndToTheCardDatabase() {
        // Two accounts of the same type, with a visible group in the first one; the saved contact
        // is expected to join that group.
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAuthenticator("com.google");
        shadowOf(accounts).addAccount(new Account("john@example.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("work@example.com", "com.google"));
        ContentValues group = new ContentValues();
        group.put(Groups.ACCOUNT_NAME, "john@example.com");
        group.put(Groups.ACCOUNT_TYPE, "com.google");
        group.put(Groups.TITLE, "My Contacts");
        group.put(Groups.GROUP_VISIBLE, 1);
        long groupId = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, group));

        ActivityContactAdder adder = open(ActivityContactAdder.class, new CardDetailParcel(-1, CardSourceType.ANDROID_TEXT, null, null,
                details(ContactFieldType.NAME, "John Smith", ContactFieldType.TITLE, "Manager",
                        ContactFieldType.ORGANIZATION, "Acme Corp", ContactFieldType.PHONE_WORK, "555 123 4567",
                        ContactFieldType.EMAIL_WORK, "john@acme.com", ContactFieldType.OTHER, "Met at the fair")), false);
        // With no account chosen yet, Done starts the account selector for a result instead of
        // saving.
        done(adder);

        // the account selector: pick the first account and confirm
        ShadowActivity.IntentForResult selection = shadowOf(adder).getNextStartedActivityForResult();
        assertEquals(ActivityAccountSelector.class.getName(), selection.intent.getComponent().getClassName());
        ActivityAccountSelector selector = Robolectric.buildActivity(ActivityAccountSelector.class, selection.intent).setup().get();
        ListView list = (ListView) selector.findViewById(R.id.accountList);
        // Both accounts are listed.
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(0);
        selector.findViewById(R.id.accountOk).performClick();
        assertTrue(selector.isFinishing());
        // The selector finishes with result code 1 and stores the chosen name under
        // preference_selected_account.
        assertEquals(1, shadowOf(selector).getResultCode());
        assertEquals("john@example.com", PreferenceManager.getDefaultSharedPreferences(selector)
                .getString("preference_selected_account", null));

        // Hands the selector's code back to the editor with no data; idling then lets the save
        // finish, and the editor ends with 101.
        shadowOf(adder).receiveResult(selection.intent, shadowOf(selector).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(101, shadowOf(adder).getResultCode());
        assertTrue(adder.isFinishing());

        long rawContactId;
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI,
                new String[] {RawContacts._ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE}, null, null, null)) {
            // Exactly one raw contact, created under the chosen account.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            rawContactId = c.getLong(0);
            assertEquals("john@example.com", c.getString(1));
            assertEquals("com.google", c.getString(2));
        }
        List<String> rows = new ArrayList<String>();
        try (Cursor c = resolver.query(Data.CONTENT_URI, new String[] {Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA4},
                Data.RAW_CONTACT_ID + " = ?", new String[] {String.valueOf(rawContactId)}, Data._ID)) {
            while (c.moveToNext()) {
                // Keeps only the MIME type's last path part, so vnd.android.cursor.item/phone_v2
                // becomes phone_v2, and joins it with DATA1, DATA2 and DATA4.
                rows.add(c.getString(0).replaceFirst(".*/", "") + ":" + c.getString(1) + ":" + c.getString(2) + ":" + c.getString(3));
            }
        }
        // Rows come in _id order. The DATA2 codes are the platform's work types: 3 for phone, 2
        // for email and 1 for organization. The title goes into the organization row's DATA4, and
        // OTHER becomes a note.
        assertEquals(Arrays.asList("name:John Smith:null:null", "phone_v2:555 123 4567:3:null",
                "email_v2:john@acme.com:2:null", "organization:Acme Corp:1:Manager", "note:Met at the fair:null:null",
                "group_membership:" + groupId + ":null:null"), rows);

        // The card row keeps its source type and the raw contact's URI, and all six details are
        // stored.
        try (Cursor c = resolver.query(CardContract.cardsUri, new String[] {"_id", "source_type", "contact_uri"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(CardSourceType.ANDROID_TEXT.getCode(), c.getInt(1));
            assertEquals(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId).toString(), c.getString(2));
            assertEquals(6, storedDetails(c.getLong(0)).size());
        }
    }

    @Test
    public void scannedCardImageBecomesTheContactPhoto() throws Exception {
        // The account is already chosen in preferences, yet the selector is still started and is
        // answered below with code 1.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("john@example.com", "com.google"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_selected_account", "john@example.com").commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 400x240 white JPEG in the cache folder is the card's front image.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        ActivityContactAdder adder = open(ActivityContactAdder.class, new CardDetailParcel(-1, CardSourceType.ANDROID_CAMERA,
                image.getPath(), null, details(ContactFieldType.NAME, "John Smith")), false);
        done(adder);
        // Answers the account selector with code 1 without building it.
        shadowOf(adder).receiveResult(shadowOf(adder).getNextStartedActivityForResult().intent, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(101, shadowOf(adder).getResultCode());

        try (Cursor c = resolver.query(Data.CONTENT_URI, new String[] {Photo.PHOTO}, Data.MIMETYPE + " = ?",
                new String[] {Photo.CONTENT_ITEM_TYPE}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            byte[] photo = c.getBlob(0);
            // The stored photo decodes to 400 wide, the width of the picture written above.
            assertEquals(400, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
        }
        // the card keeps the copy in the album
        try (Cursor c = resolver.query(CardContract.cardsUri, new String[] {"_id", "storage_loc"}, null, null, null)) {
            c.moveToFirst();
            // storage_loc points to a non-empty file at a path other than the source image.
            assertTrue(new File(c.getString(1)).length() > 0);
            assertNotEquals(image.getPath(), c.getString(1));
        }
    }

    @Test
    public void cancelledAccountSelectionStoresNothing() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("john@example.com", "com.google"));
        // Built without an intent; a row is chosen and then Cancel is pressed.
        ActivityAccountSelector selector = Robolectric.buildActivity(ActivityAccountSelector.class).setup().get();
        shadowOf((ListView) selector.findViewById(R.id.accountList)).performItemClick(0);
        selector.findViewById(R.id.accountCancel).performClick();
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
        // Cancel must not store the choice, even though a row was clicked.
        assertNull(PreferenceManager.getDefaultSharedPreferences(selector).getString("preference_selected_account", null));
    }

    @Test
    public void editingAStoredCardUpdatesIt() {
        CardRecord card = new CardRecord();
        card.setSourceType(CardSourceType.ANDROID_CAMERA);
        card.getDetails().addAll(details(ContactFieldType.NAME, "John Smith", ContactFieldType.PHONE_WORK, "555 123 4567"));
        long id = ContentUris.parseId(new CardWriter().insertCard(card, resolver));

        // The parcel carries the card's row id, cast to int, and its stored details, so saving
        // updates this card rather than adding one.
        ActivityContactEdit edit = open(ActivityContactEdit.class,
                new CardDetailParcel((int) id, CardSourceType.ANDROID_CAMERA, null, null, storedDetails(id)), false);
        type(edit, Category.NAME, 0, "Jon Smith");
        done(edit);

        assertEquals(101, shadowOf(edit).getResultCode());
        // The name changes while the phone keeps its work type.
        assertEquals(Arrays.asList("NAME=Jon Smith", "PHONE_WORK=555 123 4567"), values(storedDetails(id)));
    }

    @Test
    public void myCardIsStoredAndThenUpdated() {
        // as My Card's type-in button starts it
        ActivityContactAdder adder = open(ActivityContactAdder.class,
                new CardDetailParcel(-1, CardSourceType.MANUAL, null, null, new ArrayList()), true);
        ((ViewGroup) adder.findViewById(R.id.contact_container)).getChildAt(Category.NAME.ordinal())
                .findViewById(R.id.contactItemAdd).performClick();
        // The empty card has no NAME row until the add button creates one, which becomes index 0.
        type(adder, Category.NAME, 0, "John Smith");
        done(adder);
        assertEquals(101, shadowOf(adder).getResultCode());

        String[] columns = {"_id", "type", "value"};
        int id;
        try (Cursor c = resolver.query(DataContract.dataUri, columns, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            id = c.getInt(0);
            // Done stores one row in the app's data table, of type 1, whose value text contains
            // the name.
            assertEquals(1, c.getInt(1));
            assertTrue(c.getString(2), c.getString(2).contains("John Smith"));
        }

        // Editing opens with that data row's id and myCard set; the same row is updated, so the
        // count stays 1.
        ActivityContactEdit edit = open(ActivityContactEdit.class, new CardDetailParcel(id, CardSourceType.MANUAL, null, null,
                details(ContactFieldType.NAME, "John Smith")), true);
        type(edit, Category.NAME, 0, "Jon Smith");
        done(edit);
        assertEquals(101, shadowOf(edit).getResultCode());
        try (Cursor c = resolver.query(DataContract.dataUri, columns, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertTrue(c.getString(2), c.getString(2).contains("Jon Smith"));
        }
    }
}
