/*
 * Tests the label picker against a real CardProvider that setUp fills with three labels. start
 * builds the picker with a given intent and waits until its list fragment's loader shows the
 * labels. The tests cover multi-select with a checked label taken from the "labels" extra, single
 * select with the "multiSelect" extra false, and cancel. Each checks the result code and result
 * extras the picker finishes with.
 */
package com.lorlefen.andrd.bizcard.list;

import static com.lorlefen.andrd.bizcard.main.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.lorlefen.andrd.bizcard.db.CardProvider;
import com.lorlefen.andrd.bizcard.db.LabelWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityLabelSelectorTest {

    @Before
    public void setUp() {
        // The provider is registered under this authority, so LabelWriter and the picker's loader
        // work on the same database.
        Robolectric.setupContentProvider(CardProvider.class, "com.lorlefen.andrd.cardtocontact.Card");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The list is expected in insertion order: Clients at 0, Suppliers at 1, Friends at 2. The
        // position checks below depend on this.
        for (String label : new String[] {"Clients", "Suppliers", "Friends"}) {
            new LabelWriter().insertLabel(resolver, label);
        }
    }

    /** Starts the picker and waits until its loader has shown the labels. */
    private ActivityLabelSelector start(Intent intent) throws InterruptedException {
        intent.setClass(RuntimeEnvironment.getApplication(), ActivityLabelSelector.class);
        ActivityLabelSelector selector = Robolectric.buildActivity(ActivityLabelSelector.class, intent).setup().get();
        ListFragment list = (ListFragment) selector.getSupportFragmentManager().getFragments().get(0);
        // The test waits until at least three rows appear, then requires exactly three, so a
        // duplicated label would fail here.
        waitFor(() -> list.getListView().getCount() >= 3);
        assertEquals(3, list.getListView().getCount());
        return selector;
    }

    private ListView listOf(ActivityLabelSelector selector) {
        // The picker's first fragment is taken to be the list.
        return ((ListFragment) selector.getSupportFragmentManager().getFragments().get(0)).getListView();
    }

    @Test
    public void multiSelectReturnsTheCheckedLabels() throws Exception {
        ActivityLabelSelector selector = start(new Intent().putExtra("labels", "Suppliers"));
        ListView list = listOf(selector);
        // "Suppliers" from the extra is already checked at position 1 before any tap.
        assertTrue(list.isItemChecked(1));
        // Tapping Friends adds it. The result joins the checked labels with commas in list order:
        // "Suppliers,Friends".
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        LabelAndNoteEditTest.click(selector, "OK");
        assertEquals(401, shadowOf(selector).getResultCode());
        assertEquals("Suppliers,Friends", shadowOf(selector).getResultIntent().getStringExtra("labels"));
    }

    @Test
    public void singleSelectReturnsTheTappedLabel() throws Exception {
        ActivityLabelSelector selector = start(new Intent().putExtra("multiSelect", false));
        ListView list = listOf(selector);
        // In single-select mode a tap finishes the picker at once, without OK, and returns the
        // label as "selectedLabel".
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertTrue(selector.isFinishing());
        assertEquals(401, shadowOf(selector).getResultCode());
        assertEquals("Clients", shadowOf(selector).getResultIntent().getStringExtra("selectedLabel"));
    }

    @Test
    public void cancelReturns402() throws Exception {
        // An empty "labels" extra checks nothing, and Cancel finishes with 402 instead of 401.
        ActivityLabelSelector selector = start(new Intent().putExtra("labels", ""));
        LabelAndNoteEditTest.click(selector, "Cancel");
        assertTrue(selector.isFinishing());
        assertEquals(402, shadowOf(selector).getResultCode());
    }
}
