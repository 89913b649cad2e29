/*
 * Runnable that re-checks the list rows whose label text appears in the fragment's comma-separated
 * "labels" argument, so an earlier selection shows as checked.
 */
package com.lorlefen.andrd.bizcard.list;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

class LabelCheckRestorer implements Runnable {
    final LabelListFragment fragment;
    
    LabelCheckRestorer(LabelListFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        String labelCsv = fragment.getArguments().getString("labels");
        // A null or empty argument leaves every row as it is.
        if (!TextUtils.isEmpty(labelCsv)) {
            // Parts are split on commas without trimming, so "a, b" yields " b", and that does not
            // match a row whose content is "b".
            String[] labels = labelCsv.split(",");
            Set<String> labelSet = new HashSet<String>();
            for (String item: labels) {
                labelSet.add(item);
            }
            
            int count = fragment.getListAdapter().getCount();
            for (int i = 0; i < count; i++) {
                Cursor cursor = (Cursor) fragment.getListAdapter().getItem(i);
                if (labelSet.contains(cursor.getString(cursor.getColumnIndexOrThrow("content")))) {
                    fragment.getListView().setItemChecked(i, true);
                }
            }
        }
    }
}
