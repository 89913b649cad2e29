/*
 * Shows a drag-and-drop help dialog at most once per install, and records that it was shown as a
 * boolean in the default shared preferences.
 */
package com.lorlefen.andrd.bizcard.help;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import com.lorlefen.andrd.bizcard.R;

/**
 * A dialog that is displayed once to explain drag-and-drop.
 */
public class DragDropHint {

    public static void showDragDropHint(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to false, so the first call shows the dialog; once the flag is set,
        // later calls do nothing.
        if (!prefs.getBoolean("preferences_contact_edit_dragndrop", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The parent is null because the layout becomes the dialog's own view and is not
            // attached to any existing view group.
            builder.setView(LayoutInflater.from(context).inflate(R.layout.help_dialog_dragndrop, null));
            AlertDialog dialog = builder.setTitle("Drag-and-Drop")
                    .setNeutralButton("OK", new DialogDismissListener())
                    .create();
            dialog.show();
            // we don't want to show this more than once
            prefs.edit().putBoolean("preferences_contact_edit_dragndrop", true).commit();
        }
    }
}
