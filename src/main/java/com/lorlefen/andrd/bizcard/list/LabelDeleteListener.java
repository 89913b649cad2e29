/*
 * Click handler that deletes each checked label through the content resolver, addressing it by its
 * _id appended to the labels URI. It then reloads the list and clears all checks.
 */
package com.lorlefen.andrd.bizcard.list;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.LabelContract;

class LabelDeleteListener implements View.OnClickListener {
    final LabelListFragment fragment;
    
    LabelDeleteListener(LabelListFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        int count = fragment.getListAdapter().getCount();
        for (int i = 0; i < count; i++) {
            if (fragment.getListView().isItemChecked(i)) {
                Cursor cursor = (Cursor) fragment.getListAdapter().getItem(i);
                Long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                Uri toLabel = Uri.withAppendedPath(LabelContract.labelsUri, id.toString());
                fragment.contentResolver.delete(toLabel, null, null);
            }
        }
        // Restarting the loader re-queries the labels so that deleted rows disappear, and the
        // fragment itself serves as the loader callbacks.
        fragment.getLoaderManager().restartLoader(R.id.labelListLoader, null, fragment);
        fragment.getListView().invalidateViews();

        // Uncheck all items
        int size = fragment.getListAdapter().getCount();
        // ListView keeps check state by position, so rows that shift into deleted positions would
        // otherwise appear checked.
        for (int i = 0; i < size; i++) {
            fragment.getListView().setItemChecked(i, false);
        }
    }
}
