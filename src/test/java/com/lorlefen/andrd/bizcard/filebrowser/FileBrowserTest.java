/*
 * Drives ActivityFileBrowser over a mounted external storage root holding a "backups" folder with
 * cards.zip inside and a loose notes.txt. Helpers start the activity with the dirSelect extra,
 * read the files shown by its list adapter and tap a file by its list position. The tests check
 * moving into and out of folders, the result code and selectedPath extra when a file is picked,
 * and that folder mode hides files and returns 402 with no intent on cancel.
 */
package com.lorlefen.andrd.bizcard.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.lorlefen.andrd.bizcard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    private File root;
    private File folder;
    private File backup;

    @Before
    public void setUp() throws Exception {
        // The storage must report mounted before the activity starts, and the files must exist
        // before it first lists the root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        folder = new File(root, "backups");
        folder.mkdirs();
        backup = new File(folder, "cards.zip");
        backup.createNewFile();
        new File(root, "notes.txt").createNewFile();
    }

    private ActivityFileBrowser start(boolean dirSelect) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFileBrowser.class);
        intent.putExtra("dirSelect", dirSelect);
        return Robolectric.buildActivity(ActivityFileBrowser.class, intent).setup().get();
    }

    /**
     * Collects the list adapter's items as File objects, so tests compare them with File instances
     * built from root.
     */
    private static List<File> listed(ActivityFileBrowser activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) files.add((File) list.getAdapter().getItem(i));
        return files;
    }

    /**
     * The position comes from the current listing; a file not shown gives index -1.
     */
    private static void tap(ActivityFileBrowser activity, File file) {
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, listed(activity).indexOf(file), 0);
    }

    @Test
    public void goesUpAndReturnsTheTappedFile() {
        ActivityFileBrowser activity = start(false);
        assertTrue(listed(activity).contains(new File(root, "notes.txt")));
        tap(activity, folder);
        // Tapping a folder opens it, so the listing becomes just the backup file and the subtitle
        // names the folder.
        assertEquals(List.of(backup), listed(activity));
        assertEquals("Selected Directory: backups", activity.getActionBar().getSubtitle());
        activity.findViewById(R.id.parentDirUp).performClick();
        assertTrue(listed(activity).contains(folder));
        tap(activity, folder);
        tap(activity, backup);
        // Tapping a file ends the activity with result 401 and the file's absolute path in
        // "selectedPath".
        assertEquals(401, shadowOf(activity).getResultCode());
        assertEquals(backup.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("selectedPath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void folderModeListsFoldersOnlyAndCancelReturns402() {
        ActivityFileBrowser activity = start(true);
        List<File> listed = listed(activity);
        assertTrue(listed.contains(folder));
        // With dirSelect true only folders are listed, so notes.txt at the root is missing.
        assertTrue(!listed.contains(new File(root, "notes.txt")));
        activity.findViewById(R.id.selectFileCancel).performClick();
        assertEquals(402, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
    }
}
