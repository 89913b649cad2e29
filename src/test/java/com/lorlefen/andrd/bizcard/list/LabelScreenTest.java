/*
 * Tests the labels screen inside ActivityMain. setUp stores three labels, launches past the first
 * start, switches the content frame to LabelListFragment through labelsClicked and waits for three
 * rows. Adding goes through ActivityLabelEdit started for a result: the test builds that activity
 * from the started intent, saves, and hands its result back to main. Deleting acts on the checked
 * rows and is read back from the labels provider.
 */
package com.lorlefen.andrd.bizcard.list;

import static com.lorlefen.andrd.bizcard.main.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.LabelContract;
import com.lorlefen.andrd.bizcard.db.LabelWriter;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.main.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The labels screen that the sliding menu's Labels entry shows in ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class LabelScreenTest {

    private ContentResolver resolver;
    private ActivityMain main;
    private LabelListFragment labels;

    @Before
    public void setUp() throws Exception {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String label : new String[] {"Clients", "Friends", "Suppliers"}) {
            new LabelWriter().insertLabel(resolver, label);
        }
        main = MainScreen.launchAfterFirstStart();
        // This clears the activity the first start launched, so the next started activity is the
        // label editor.
        shadowOf(main).clearNextStartedActivities();
        // The view argument is null here. The idle runs the fragment transaction so
        // findFragmentById finds the new fragment.
        main.labelsClicked(null);
        shadowOf(Looper.getMainLooper()).idle();
        labels = (LabelListFragment) main.getSupportFragmentManager().findFragmentById(R.id.sliding_content_frame);
        waitFor(() -> labels.getListView().getCount() == 3);
    }

    /**
     * Returns the content of every stored label in the provider's query order.
     */
    private List<String> stored() {
        List<String> names = new ArrayList<String>();
        try (Cursor c = resolver.query(LabelContract.labelsUri, new String[] {"_id", "content"}, null, null, null)) {
            while (c.moveToNext()) names.add(c.getString(1));
        }
        return names;
    }

    @Test
    public void addsALabelAndDeletesTheCheckedOnes() throws Exception {
        assertEquals("Labels", main.getActionBar().getTitle());
        // The confirm control starts out hidden.
        assertFalse(main.findViewById(R.id.labelConfirm).isShown());
        main.findViewById(R.id.labelAdd).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityLabelEdit.class.getName(), request.intent.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(ActivityLabelEdit.class, request.intent).setup().get();
        ((EditText) edit.findViewById(R.id.labelEditText)).setText("Partners");
        LabelAndNoteEditTest.click(edit, "Save");
        // Passing the editor's own result code and intent back to main is what makes the list
        // reload, from 3 rows to 4.
        shadowOf(main).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> labels.getListView().getCount() == 4);

        ListView list = labels.getListView();
        // The rows keep the stored order: Clients, Friends, Suppliers, Partners. Checking
        // positions 0 and 2 therefore marks Clients and Suppliers, which leaves Friends and
        // Partners.
        for (int position : new int[] {0, 2}) {
            list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        }
        main.findViewById(R.id.labelDelete).performClick();
        assertEquals(List.of("Friends", "Partners"), stored());
        waitFor(() -> labels.getListView().getCount() == 2);
        // After the delete, no row stays checked.
        assertEquals(0, list.getCheckedItemCount());
    }

    @Test
    public void nothingCheckedOrCancelledChangesNothing() throws Exception {
        // Delete with nothing checked removes nothing.
        main.findViewById(R.id.labelDelete).performClick();
        assertEquals(List.of("Clients", "Friends", "Suppliers"), stored());

        main.findViewById(R.id.labelAdd).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity edit = Robolectric.buildActivity(ActivityLabelEdit.class, request.intent).setup().get();
        // Back finishes the editor without saving. Its result code goes back with null data, and
        // neither the list nor the table changes.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(edit).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, labels.getListView().getCount());
        assertEquals(List.of("Clients", "Friends", "Suppliers"), stored());
    }
}
