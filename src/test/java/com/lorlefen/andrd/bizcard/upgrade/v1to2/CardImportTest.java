/*
 * Runs the card import from version 1 to 2 in ActivityCardImport against a real CardProvider,
 * cancels it after a few cards, and checks what was stored. ImportCardFragment is the activity's
 * fragment. Its imported count and its status field are polled through MainScreen.waitFor while
 * the import runs. Every stored card must have a name cache, a non-empty image file, and five
 * notes on its person.
 */
package com.lorlefen.andrd.bizcard.upgrade.v1to2;

import static com.lorlefen.andrd.bizcard.main.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.CardContract;
import com.lorlefen.andrd.bizcard.db.CardProvider;
import com.lorlefen.andrd.bizcard.db.PersonContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CardImportTest {

    @Test
    public void importAddsCardsWithNotesAndImagesUntilCancelled() throws Exception {
        // The storage state is set to mounted before the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The provider is registered under this authority so the resolver's queries of the card
        // and person URIs reach it.
        Robolectric.setupContentProvider(CardProvider.class, "com.lorlefen.andrd.cardtocontact.Card");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        FragmentActivity activity = Robolectric.buildActivity(ActivityCardImport.class).setup().get();
        ImportCardFragment fragment = (ImportCardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        activity.findViewById(R.id.import_card_yes).performClick();
        // Waiting for at least three cards before cancelling means the cancel stops a running
        // import, not one that never began or has already ended.
        waitFor(() -> fragment.imported >= 3);
        activity.findViewById(R.id.import_card_cancel).performClick();
        // The status leaves RUNNING once the import has acted on the cancel.
        waitFor(() -> fragment.status != ImportStatus.RUNNING);

        assertEquals(ImportStatus.CANCELED, fragment.status);
        assertEquals("Import operation cancelled", ((TextView) activity.findViewById(R.id.import_card_status)).getText().toString());
        try (Cursor c = resolver.query(CardContract.cardsUri, new String[] {"_id", "person_id", "cache_name", "storage_loc"},
                null, null, null)) {
            // The count read after the import stopped must match the rows exactly, so every stored
            // card was counted.
            assertEquals(fragment.imported, c.getCount());
            while (c.moveToNext()) {
                // cache_name must be two words of 12 lower-case letters or digits, separated by a
                // space.
                assertTrue(c.getString(2).matches("[0-9a-z]{12} [0-9a-z]{12}"));
                assertTrue(new File(c.getString(3)).length() > 0);
                // The notes are the "notes" sub-path under the person's URI, and the person id
                // comes from the card's person_id column.
                try (Cursor n = resolver.query(Uri.withAppendedPath(ContentUris.withAppendedId(PersonContract.personsUri,
                        c.getLong(1)), "notes"), new String[] {"_id"}, null, null, null)) {
                    assertEquals(5, n.getCount());
                }
            }
        }
    }
}
