/*
 * Tests the card detail that the main activity shows after a tap on the card list. storeAnn stores
 * one card through CardManageTest.storeCard. openFirstCard launches the app, taps the only row and
 * waits for the detail's pages; page selects a pager page and waits for its view. Editors and
 * pickers are built from the request intent the main activity recorded, and their results are fed
 * back through receiveResult. The detail therefore goes through the same return path as on a
 * device. Card details are read back from CardProvider to check what was stored, changed or
 * deleted.
 */
package com.lorlefen.andrd.bizcard.list;

import static com.lorlefen.andrd.bizcard.main.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.contact.ActivityAccountSelector;
import com.lorlefen.andrd.bizcard.contact.ActivityContactEdit;
import com.lorlefen.andrd.bizcard.db.CardContract;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.dto.Category;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.main.MainScreen;
import com.lorlefen.andrd.bizcard.util.CardQueryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The card detail that a tap on the list opens in ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailTest {

    private ContentResolver resolver;
    /**
     * Set by openFirstCard, or directly in the tests that launch the app themselves. editNote and
     * the share checks read it.
     */
    private ActivityMain main;
    /**
     * Both images are rewritten in the cache folder before each test, because the delete test
     * removes them.
     */
    private File front, back;

    @Before
    public void setUp() throws Exception {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        front = image("front.jpg");
        back = image("back.jpg");
    }

    static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 300×180 JPEG. The image page test checks the width of 300 to know it shows
            // this file.
            Bitmap.createBitmap(300, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Ann's card, with the back image when asked: the detail then has 4 pages, else 3. */
    private void storeAnn(boolean withBack) {
        // The phone is stored with surrounding spaces. The dial and SMS intents later carry "555
        // 123", so the value is trimmed before use.
        CardManageTest.storeCard(resolver, front.getPath(), withBack ? back.getPath() : null, ContactFieldType.NAME,
                "Ann Lee", ContactFieldType.PHONE_WORK, " 555 123 ", ContactFieldType.EMAIL_WORK, "ann@acme.com",
                ContactFieldType.WEBSITE, "www.acme.com", ContactFieldType.LABEL, "Clients");
    }

    /** Launches the app and taps the first card of the list; gives the detail once it is loaded. */
    private CardDetailFragment openFirstCard(int pages) throws Exception {
        main = MainScreen.launchAfterFirstStart();
        shadowOf(main).clearNextStartedActivities();
        CardListFragment list = (CardListFragment) main.getSupportFragmentManager().findFragmentByTag("cardList");
        // The detail can only be opened once the list shows the single stored card.
        waitFor(() -> list.getListView().getCount() == 1);
        ListView view = list.getListView();
        view.performItemClick(view.getChildAt(0), 0, view.getItemIdAtPosition(0));
        // Running the looper lets the transaction that shows the detail fragment run before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        CardDetailFragment detail = (CardDetailFragment) main.getSupportFragmentManager().findFragmentByTag("cardDetailListDetail");
        // The detail has 3 pages, or 4 when the card has a back image. The first page's view must
        // exist too, because page(…, 0) and the image tests use it.
        waitFor(() -> detail.pages.size() == pages && detail.pages.get(0).getView() != null);
        return detail;
    }

    private View page(CardDetailFragment detail, int index) throws Exception {
        ((ViewPager) detail.getView().findViewById(R.id.card_detail_pager)).setCurrentItem(index);
        // Pages other than the current one may have no view until selected, so the test polls
        // after switching pages.
        waitFor(() -> detail.pages.get(index).getView() != null);
        return detail.pages.get(index).getView();
    }

    /**
     * xy holds x,y pairs, one pair per finger, and finger i gets pointer id i. For example,
     * touch(ACTION_MOVE, 10, 20, 30, 40) is one event with two fingers, at (10,20) and (30,40).
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same instant. The rest are the metaState,
        // buttonState, x and y precision, device id, edge flags, source and flags arguments of
        // MotionEvent.obtain.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float[] matrix(TouchImageView view) {
        float[] values = new float[9];
        // Fills the image matrix's nine values, indexed by constants such as Matrix.MSCALE_X and
        // Matrix.MTRANS_X.
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void imagePageZoomsAndPans() throws Exception {
        storeAnn(false);
        CardDetailFragment detail = openFirstCard(3);
        TouchImageView image = (TouchImageView) page(detail, 0).findViewById(R.id.card_detail_image_view);
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The scale at which the card first fits the view, before any gesture.
        float fitted = matrix(image)[Matrix.MSCALE_X];

        // two fingers spread apart
        float y = image.getHeight() / 2f, x = image.getWidth() / 2f;
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 50, y));
        // The second finger's pointer index is shifted into the action bits, which makes this the
        // second finger's POINTER_DOWN.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 50, y, x + 50, y));
        // The fingers go from 100 px apart at the second finger's down to 300 and then 400 px. The
        // expected factor 4/3 is the ratio of the last two spans, 400 over 300. The jump from 100
        // to 300 is left out of the asserted value.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 150, y, x + 150, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 200, y, x + 200, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 200, y, x + 200, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 200, y));
        float zoomed = matrix(image)[Matrix.MSCALE_X];
        assertEquals(fitted * 4 / 3, zoomed, 0.01f);

        // one finger drags the zoomed image left, as far as its right edge allows
        float before = matrix(image)[Matrix.MTRANS_X];
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 300, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 300, y));
        float after = matrix(image)[Matrix.MTRANS_X];
        assertTrue(after < before);
        assertEquals(image.getWidth(), after + 300 * zoomed, 0.5f);
    }

    @Test
    public void detailsPageDialsTextsMailsAndBrowses() throws Exception {
        storeAnn(false);
        CardDetailFragment detail = openFirstCard(3);
        View details = page(detail, 1);

        // The phone action starts a dial intent, and the SMS action a SENDTO "smsto:" intent, both
        // started directly.
        details.findViewById(R.id.cardDetailItemPhoneAction).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555 123", dial.getDataString());

        details.findViewById(R.id.cardDetailItemSMSAction).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:555 123", sms.getDataString());

        details.findViewById(R.id.cardDetailItemEmailAction).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ann@acme.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        details.findViewById(R.id.cardDetailItemBrowserAction).performClick();
        Intent web = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.acme.com", web.getDataString());
    }

    private List<String> notes(NoteListFragment notes) {
        List<String> contents = new ArrayList<String>();
        for (int i = 0; i < notes.getListAdapter().getCount(); i++) {
            // Each adapter item is the cursor moved to that row, so the "content" column is read
            // from it in place.
            Cursor c = (Cursor) notes.getListAdapter().getItem(i);
            contents.add(c.getString(c.getColumnIndexOrThrow("content")));
        }
        return contents;
    }

    /** Runs the note editor that the detail started, types the text and saves, as the user does. */
    private void editNote(String text) {
        // Takes the editor's request that the main activity recorded, runs the editor with that
        // intent and presses Save. It then passes the editor's result code and intent back to the
        // main activity, just as a finished editor would.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityNoteEdit.class.getName(), request.intent.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(ActivityNoteEdit.class, request.intent).setup().get();
        ((EditText) edit.findViewById(R.id.noteEditText)).setText(text);
        LabelAndNoteEditTest.click(edit, "Save");
        shadowOf(main).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void notesPageAddsAndEditsNotes() throws Exception {
        storeAnn(false);
        CardDetailFragment detail = openFirstCard(3);
        View page = page(detail, 2);
        NoteListFragment notes = (NoteListFragment) detail.pages.get(2);

        // The add bar starts the editor with no note. After the save a toast confirms it, and the
        // list fills when its loader reloads.
        page.findViewById(R.id.addNoteBar).performClick();
        editNote("Met at the fair");
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
        waitFor(() -> notes.getListView().getCount() == 1);

        ListView list = notes.getListView();
        // Tapping the existing note opens it for editing. The list must end with only the new
        // text, so editing replaces the note instead of adding a second one.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        editNote("Call back in May");
        waitFor(() -> notes(notes).equals(List.of("Call back in May")));
    }

    private static Intent shareIntent(Context context) throws Exception {
        // The share intent is kept in the platform's ActivityChooserModel under the detail's
        // history file name. That class is hidden, so it is reached through reflection.
        Object model = ReflectionHelpers.callStaticMethod(Class.forName("android.widget.ActivityChooserModel"), "get",
                ClassParameter.from(Context.class, context), ClassParameter.from(String.class, "share_card_detail_history.xml"));
        return ReflectionHelpers.callInstanceMethod(model, "getIntent");
    }

    @Test
    public void shareCarriesTheTextTheVCardAndBothImages() throws Exception {
        storeAnn(true);
        openFirstCard(4);
        Intent share = shareIntent(main);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Ann Lee"));
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The three files are the vCard, the front image and the back image, in that order.
        assertEquals(3, files.size());
        String vcard = new String(Files.readAllBytes(new File(files.get(0).getPath()).toPath()), "UTF-8");
        // vCard lines end with CRLF, so "FN:Ann Lee" must end with \r\n. The work e-mail has the
        // INTERNET,WORK type.
        assertTrue(vcard, vcard.contains("FN:Ann Lee\r\n") && vcard.contains("EMAIL;TYPE=INTERNET,WORK:ann@acme.com"));
        assertEquals(front.getAbsolutePath(), files.get(1).getPath());
        assertEquals(back.getAbsolutePath(), files.get(2).getPath());
    }

    private List<String> details(long cardId) {
        List<String> values = new ArrayList<String>();
        // The concat columns hold each card's sides, types and values joined together.
        // parseCardDetails splits them back into pairs, and each pair is written as TYPE=value,
        // for example "LABEL=Clients".
        try (Cursor c = resolver.query(CardContract.cardsUri, new String[] {"_id", "concat_side", "concat_type",
                "concat_value"}, null, null, null)) {
            while (c.moveToNext()) {
                for (CardDetailValuePair p : CardQueryUtils.parseCardDetails(c.getString(1), c.getString(2), c.getString(3), null)) {
                    values.add(p.getValueType() + "=" + p.getValue());
                }
            }
        }
        return values;
    }

    @Test
    public void editAndLabelsChangeTheCardAndDeleteRemovesIt() throws Exception {
        storeAnn(true);
        CardDetailFragment detail = openFirstCard(4);

        // edit: the editor gets the card; after its save the detail reloads
        shadowOf(main).clickMenuItem(R.id.menuCardDetailEdit);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityContactEdit.class.getName(), request.intent.getComponent().getClassName());
        ActivityContactEdit edit = Robolectric.buildActivity(ActivityContactEdit.class, request.intent).setup().get();
        // The container holds one section per Category, in ordinal order. The name value is in the
        // first row after the section's divider.
        ViewGroup names = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.contact_container)).getChildAt(Category.NAME.ordinal());
        View nameRow = names.getChildAt(names.indexOfChild(names.findViewById(R.id.contactSectionDivider)) + 1);
        ((EditText) nameRow.findViewById(R.id.contactItemValue)).setText("Ann Stone");
        // Done is a view inside the action bar's custom view, not a menu item.
        edit.getActionBar().getCustomView().findViewById(R.id.custom_ab_done_menu).performClick();
        // the save runs in the background and finishes the editor with its result
        waitFor(() -> edit.isFinishing());
        // Only the result code is passed back. The detail reloads the card on its own, shown by
        // the name becoming "Ann Stone".
        shadowOf(main).receiveResult(request.intent, shadowOf(edit).getResultCode(), null);
        waitFor(() -> detail.cardDetail.getDetails().get(0).getValue().equals("Ann Stone"));

        // labels: the picker gets the card's labels, and its answer replaces them
        shadowOf(main).clickMenuItem(R.id.menuCardDetailLabel);
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityLabelSelector.class.getName(), request.intent.getComponent().getClassName());
        // The picker receives the card's current labels as a comma-separated extra.
        assertEquals("Clients", request.intent.getStringExtra("labels"));
        // Result code 401 with "Friends,Suppliers" replaces the labels: both new ones are stored
        // and Clients is gone.
        shadowOf(main).receiveResult(request.intent, 401, new Intent().putExtra("labels", "Friends,Suppliers"));
        assertEquals("Labels saved", ShadowToast.getTextOfLatestToast());
        assertTrue(details(0).containsAll(List.of("LABEL=Friends", "LABEL=Suppliers")));
        assertFalse(details(0).contains("LABEL=Clients"));

        // delete after confirming: the card, its images, and back to the list
        shadowOf(main).clickMenuItem(R.id.menuCardDetailDelete);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button confirms the delete. Running the looper lets the deletion and the
        // return to the list finish before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details(0).isEmpty());
        // length, not exists: under Robolectric a list thumbnail still decoding opens the deleted path
        // read-write and leaves an empty file there
        assertEquals(0, front.length() + back.length());
        // After the delete, the content frame shows the card list again.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.sliding_content_frame) instanceof CardListFragment);
    }

    @Test
    public void writeToContactsSavesToTheChosenAccount() throws Exception {
        // AsyncTasks run at once on the calling thread, so the contact write is done when the
        // toast and the contacts are checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.google"));
        storeAnn(false);
        openFirstCard(3);
        shadowOf(main).clickMenuItem(R.id.menu_detail_contact_write);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityAccountSelector.class.getName(), request.intent.getComponent().getClassName());
        ActivityAccountSelector selector = Robolectric.buildActivity(ActivityAccountSelector.class, request.intent).setup().get();
        // The first, and only, account is chosen, then OK finishes the selector with the result
        // passed back below.
        shadowOf((ListView) selector.findViewById(R.id.accountList)).performItemClick(0);
        selector.findViewById(R.id.accountOk).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(selector).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Saved to device contacts", ShadowToast.getTextOfLatestToast());
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID, RawContacts.ACCOUNT_NAME},
                null, null, null)) {
            // Exactly one raw contact exists, and it belongs to the chosen account.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("ann@example.com", c.getString(1));
        }
        // the card was stored already: no second one
        try (Cursor c = resolver.query(CardContract.cardsUri, new String[] {"_id"}, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void typedCardWithoutNameSharesNoVCardAndCancelsChangeNothing() throws Exception {
        // A typed card has no front image. Page 0 then shows the text import message instead of an
        // image.
        CardManageTest.storeCard(resolver, null, null, ContactFieldType.PHONE_WORK, "555 123", ContactFieldType.LABEL, "Clients");
        CardDetailFragment detail = openFirstCard(3);
        assertTrue(page(detail, 0).findViewById(R.id.card_detail_textimport_msg).isShown());

        // no name or company for the vCard: an error, and the text alone to share
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(error).getMessage().toString().contains("generating the vcard"));
        Intent share = shareIntent(main);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("555 123"));
        // Without a vCard there is no stream list at all, and only the text is shared.
        assertNull(share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        error.dismiss();

        // Three cancels follow: Cancel in the delete dialog, 402 from the label picker, and
        // RESULT_CANCELED from the account selector. None of them may change the card or write a
        // contact.
        shadowOf(main).clickMenuItem(R.id.menuCardDetailDelete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(main).clickMenuItem(R.id.menuCardDetailLabel);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 402, null);
        shadowOf(main).clickMenuItem(R.id.menu_detail_contact_write);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The details come back in stored order, and both are unchanged.
        assertEquals(List.of("PHONE_WORK=555 123", "LABEL=Clients"), details(0));
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID}, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // The detail is still the screen shown, so no cancel went back to the list.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.sliding_content_frame) instanceof CardDetailFragment);
    }

    @Test
    public void unknownCardShowsNoPages() throws Exception {
        main = MainScreen.launchAfterFirstStart();
        // No card has id 42, because nothing was stored in this test.
        main.onCardSelected(42, 42);
        // There is nothing to wait for, so the loop idles for about 300 ms to let the failed load
        // finish.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        CardDetailFragment detail = (CardDetailFragment) main.getSupportFragmentManager().findFragmentByTag("cardDetailListDetail");
        assertTrue(detail.isResumed());
        assertNull(detail.cardDetail);
        assertTrue(detail.pages.isEmpty());
        // With no card, the detail stays resumed and the title stays "Details".
        assertEquals("Details", main.getActionBar().getTitle());
    }
}
