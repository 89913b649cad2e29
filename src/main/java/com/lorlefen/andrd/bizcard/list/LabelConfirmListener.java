/*
 * Click handler that joins the text of each checked label row into one comma-separated string,
 * returns it under "labels" with result code 401, and closes the activity.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

class LabelConfirmListener implements View.OnClickListener {
    final LabelListFragment fragment;
    
    LabelConfirmListener(LabelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int count = fragment.getListAdapter().getCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (fragment.getListView().isItemChecked(i)) {
                Cursor cursor = (Cursor) fragment.getListAdapter().getItem(i);
                // Commas go only between entries, so checking "a" and "c" gives "a,c", and
                // checking nothing returns an empty string.
                if (sb.length() > 0) sb.append(",");
                sb.append(cursor.getString(cursor.getColumnIndexOrThrow("content")));
            }
        }
        Intent intent = new Intent();
        intent.putExtra("labels", sb.toString());
        fragment.getActivity().setResult(401, intent);
        fragment.getActivity().finish();
    }
}
