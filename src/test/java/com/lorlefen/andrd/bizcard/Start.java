/*
 * Drives a single launch under Robolectric. It sets up host state, builds ActivityMain, and
 * follows each started activity until none is pending. It then idles the main looper so posted
 * work settles. Finally it walks the front window's view tree for text and draws it to a PNG.
 */
package com.lorlefen.andrd.bizcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.lorlefen.andrd.bizcard.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as a device would, with Robolectric as the host: storage mounted, the contacts
 * provider in place, ActivityMain launched from the launcher, and any activity it starts in front
 * of it started in turn. Prints the front screen's visible texts and writes target/start.png.
 * Not a test: run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Marks external storage mounted, so checks of Environment.getExternalStorageState see
        // MEDIA_MOUNTED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the contacts provider under the platform authority, so resolver calls to
        // ContactsContract URIs reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lorlefen.andrd.bizcard", ActivityMain.class.getName());
        Activity front = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        Intent next;
        // Only the first pending intent of each activity is followed. The loop ends when the
        // newest front activity started nothing, so ActivityMain starting A, which starts nothing,
        // leaves A in front.
        while ((next = Shadows.shadowOf(front).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(type, next).setup().get();
        }
        // Runs work posted to the main looper during startup, so the view tree reflects it before
        // it is read.
        ShadowLooper.idleMainLooper();

        View root = front.getWindow().getDecorView();
        System.out.println("Front screen: " + front.getClass().getSimpleName());
        printTexts(root);
        // Bitmap.createBitmap throws if either size is zero, so this relies on the decor view
        // having been laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target folder must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Visits views depth-first in child order. A view that is not VISIBLE is skipped along with
     * its whole subtree, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
