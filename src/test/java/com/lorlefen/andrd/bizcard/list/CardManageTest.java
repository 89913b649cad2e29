/*
 * Tests the card list's manage mode end to end under Robolectric. Each test opens the mode from
 * the options menu, checks rows by clicking them and runs one of the mode's actions: mark all,
 * delete, label or email. It then reads the cards provider directly, so the asserts do not depend
 * on what the list draws. setUp stores three cards (Ann with an image, a work email and the label
 * Clients; Bob with an other email; Carl with only a name) and two labels, then launches the main
 * screen past the first start. Every action is expected to end the selection mode, whether it ran,
 * was cancelled or had nothing checked.
 */
package com.lorlefen.andrd.bizcard.list;

import static com.lorlefen.andrd.bizcard.main.MainScreen.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.CardContract;
import com.lorlefen.andrd.bizcard.db.CardRecord;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.db.CardWriter;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.db.LabelWriter;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.main.MainScreen;
import com.lorlefen.andrd.bizcard.util.CardQueryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Manage mode of the card list, started from the list's menu in ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class CardManageTest {

    /**
     * Set in setUp and used by storeCard and by both read helpers, so all of them see the same
     * application provider.
     */
    private ContentResolver resolver;
    private ActivityMain main;
    /**
     * Found by its tag "cardList"; its cardAdapter's selection mode is what each test checks after
     * an action.
     */
    private CardListFragment list;

    /**
     * Builds a card and inserts it through CardWriter. A null front makes it MANUAL and any path
     * makes it ANDROID_CAMERA. typesAndValues is read in pairs of type then value, so (NAME, "Carl
     * Young") gives one detail. An odd count fails on the last index, and a value of the wrong
     * class fails its cast. It is package-private and static so other tests in this package can
     * store cards the same way.
     */
    static void storeCard(ContentResolver resolver, String front, String back, Object... typesAndValues) {
        CardRecord card = new CardRecord();
        card.setSourceType(front == null ? CardSourceType.MANUAL : CardSourceType.ANDROID_CAMERA);
        card.setStorageLoc(front);
        card.setFlipStorageLoc(back);
        for (int i = 0; i < typesAndValues.length; i += 2) {
            card.getDetails().add(new CardDetailValuePair(0, (ContactFieldType) typesAndValues[i], (String) typesAndValues[i + 1]));
        }
        new CardWriter().insertCard(card, resolver);
    }

    @Before
    public void setUp() throws Exception {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Ann is the only card with a front image, and her label Clients matches one of the labels
        // inserted below.
        storeCard(resolver, CardDetailTest.image("ann.jpg").getPath(), null, ContactFieldType.NAME, "Ann Lee",
                ContactFieldType.EMAIL_WORK, "ann@acme.com", ContactFieldType.LABEL, "Clients");
        storeCard(resolver, null, null, ContactFieldType.NAME, "Bob Stone", ContactFieldType.EMAIL_OTHER, "bob@home.net");
        storeCard(resolver, null, null, ContactFieldType.NAME, "Carl Young");
        new LabelWriter().insertLabel(resolver, "Clients");
        new LabelWriter().insertLabel(resolver, "Friends");
        // The list is launched only after all the data is stored, so its first load already holds
        // the three cards.
        main = MainScreen.launchAfterFirstStart();
        list = (CardListFragment) main.getSupportFragmentManager().findFragmentByTag("cardList");
        // the first start's wizard is not part of these tests
        shadowOf(main).clearNextStartedActivities();
        // Ann's thumbnail is shown and cached: Robolectric's decodeFile would create the deleted file again
        waitFor(() -> list.getListView().getCount() == 3 && ((ImageView) list.getListView().getChildAt(0)
                .findViewById(R.id.cardlistImage)).getDrawable() instanceof BitmapDrawable);
    }

    /** Opens manage mode from the list's menu and gives the mode the window started. */
    private ActionMode manage() {
        shadowOf(main).clickMenuItem(R.id.menuCardManage);
        // The menu click returns nothing, so the mode is read from the action bar's private
        // mActionMode field. The tests then drive that mode's menu directly.
        ActionMode mode = ReflectionHelpers.getField(main.getActionBar(), "mActionMode");
        assertTrue(list.cardAdapter.isSelectionMode());
        return mode;
    }

    /**
     * Clicking a row in manage mode toggles its check. The positions index the list's visible
     * children, so they match adapter positions only while the list is scrolled to the top. Here
     * 0, 1 and 2 are Ann, Bob and Carl, which is why check(0, 1) yields Ann's and Bob's addresses
     * in the email test.
     */
    private void check(int... positions) {
        for (int position : positions) {
            ListView view = list.getListView();
            view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
        }
    }

    /**
     * Returns the cache_name of every stored card, sorted by card.cache_name. An empty list means
     * every card was deleted.
     */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        try (Cursor c = resolver.query(CardContract.cardsUri, new String[] {"_id", "cache_name"}, null, null,
                "card.cache_name")) {
            while (c.moveToNext()) names.add(c.getString(1));
        }
        return names;
    }

    /**
     * Scans all cards and keeps those whose cache_name equals name. It splits each card's
     * concatenated side, type and value columns with CardQueryUtils.parseCardDetails and keeps the
     * LABEL values in parsed order. A name with no card gives the same empty list as a card with
     * no labels.
     */
    private List<String> labelsOf(String name) {
        List<String> labels = new ArrayList<String>();
        try (Cursor c = resolver.query(CardContract.cardsUri, new String[] {"_id", "cache_name", "concat_side",
                "concat_type", "concat_value"}, null, null, null)) {
            while (c.moveToNext()) {
                if (!name.equals(c.getString(1))) continue;
                for (CardDetailValuePair p : CardQueryUtils.parseCardDetails(c.getString(2), c.getString(3), c.getString(4), null)) {
                    if (p.getValueType() == ContactFieldType.LABEL) labels.add(p.getValue());
                }
            }
        }
        return labels;
    }

    @Test
    public void markAllThenDeleteAfterConfirming() throws Exception {
        ActionMode mode = manage();
        // Mark all checks all three rows, so the delete dialog reports 3.
        mode.getMenu().performIdentifierAction(R.id.menuCardManageMarkAll, 0);
        assertEquals(3, list.getListView().getCheckedItemCount());
        // This is the cached copy of Ann's image, which deleting her card is expected to empty.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ann.jpg");

        mode.getMenu().performIdentifierAction(R.id.menuCardManageDelete, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to delete the selected 3 cards ?", shadowOf(dialog).getMessage().toString());
        // The positive button confirms. The deletion reaches the list asynchronously, so the test
        // waits for the count to drop to 0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getListView().getCount() == 0);
        assertTrue(names().isEmpty());
        // length, not exists: see CardDetailTest, a thumbnail still decoding may leave an empty file
        assertEquals(0, image.length());
        assertFalse(list.cardAdapter.isSelectionMode());
    }

    @Test
    public void cancelledOrEmptyDeleteKeepsTheCards() throws Exception {
        ActionMode mode = manage();
        // Only Bob is checked.
        check(1);
        mode.getMenu().performIdentifierAction(R.id.menuCardManageDelete, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button cancels. Idling the looper lets the mode end before the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.cardAdapter.isSelectionMode());
        assertEquals(3, names().size());

        // nothing checked: no dialog, the mode ends
        mode = manage();
        mode.getMenu().performIdentifierAction(R.id.menuCardManageDelete, 0);
        // The same dialog object as before shows that no new dialog was built when nothing is
        // checked.
        assertEquals(dialog, ShadowAlertDialog.getLatestDialog());
        assertFalse(list.cardAdapter.isSelectionMode());
        assertEquals(3, names().size());
    }

    @Test
    public void labelsOfTheCheckedCardsAreReplaced() throws Exception {
        ActionMode mode = manage();
        check(0, 1);
        // The label action starts ActivityLabelSelector for a result. Its "labels" extra carries
        // the checked cards' current labels; of Ann and Bob only Ann has one, so the extra is
        // "Clients".
        mode.getMenu().performIdentifierAction(R.id.menuCardManageLabel, 0);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityLabelSelector.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("Clients", request.intent.getStringExtra("labels"));

        // The picker answers with code 401 and a comma-separated "labels" string. Both checked
        // cards end with exactly Clients and Friends, so Ann's existing Clients label is replaced,
        // not duplicated. Unchecked Carl keeps none.
        shadowOf(main).receiveResult(request.intent, 401, new Intent().putExtra("labels", "Clients,Friends"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Clients", "Friends"), labelsOf("Ann Lee"));
        assertEquals(List.of("Clients", "Friends"), labelsOf("Bob Stone"));
        assertEquals(List.of(), labelsOf("Carl Young"));
        assertFalse(list.cardAdapter.isSelectionMode());

        // the picker cancelled: the mode ends and nothing changes
        mode = manage();
        check(2);
        mode.getMenu().performIdentifierAction(R.id.menuCardManageLabel, 0);
        request = shadowOf(main).getNextStartedActivityForResult();
        // Code 402 with no data leaves Carl's labels unchanged and still ends the mode.
        shadowOf(main).receiveResult(request.intent, 402, null);
        assertFalse(list.cardAdapter.isSelectionMode());
        assertEquals(List.of(), labelsOf("Carl Young"));

        // nothing checked: no picker
        manage().getMenu().performIdentifierAction(R.id.menuCardManageLabel, 0);
        // With nothing checked, no picker activity is started at all.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(list.cardAdapter.isSelectionMode());
    }

    @Test
    public void emailGoesToTheCheckedCardsAddresses() throws Exception {
        ActionMode mode = manage();
        check(0, 1);
        mode.getMenu().performIdentifierAction(R.id.menuCardManageEmail, 0);
        // The email action starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT. A
        // work email and an other email both count as addresses, and they are listed in row order.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        assertArrayEquals(new String[] {"ann@acme.com", "bob@home.net"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(list.cardAdapter.isSelectionMode());

        // one card has no address: asked first, then sent to the others
        mode = manage();
        // Carl has no address, so the dialog counts 1 card, and nothing is started until the
        // dialog is confirmed.
        check(1, 2);
        mode.getMenu().performIdentifierAction(R.id.menuCardManageEmail, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No Email addresses found for 1 selected contacts. Do you still wish to continue ? ",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming, only Bob's address is sent; Carl is simply left out.
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"bob@home.net"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(list.cardAdapter.isSelectionMode());

        // nothing checked: nothing sent
        manage().getMenu().performIdentifierAction(R.id.menuCardManageEmail, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(list.cardAdapter.isSelectionMode());
    }
}
