/*
 * Supplies the rows of the file browser list. listEntries builds a sorted list of File objects for
 * one directory, and getView turns each of them into a row showing the name, the modification time
 * and a directory or file icon.
 */
package com.lorlefen.andrd.bizcard.filebrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FileListAdapter extends ArrayAdapter {

    public FileListAdapter(Context context, ArrayList files) {
        super(context, R.layout.file_browser_entry, files);

    }

    /**
     * Inflates a new row on every call; convertView is not used.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.file_browser_entry, parent,
                false);

        // 3. Get text view and file icon
        TextView secondFileLine = (TextView) rowView
                .findViewById(R.id.secondFileLine);
        TextView firstFileLine = (TextView) rowView
                .findViewById(R.id.firstFileLine);
        ImageView icon = (ImageView) rowView.findViewById(R.id.fileIcon);

        File file = (File) getItem(position);

        // The view with id secondFileLine gets the name and firstFileLine gets the modification
        // time, formatted in the default locale's date-time style.
        secondFileLine.setText(file.getName());
        firstFileLine.setText("Modified "
                + DateFormat.getDateTimeInstance().format(
                new Date(file.lastModified())));

        // Change icon based on whether the entry is a directory
        if (file.isDirectory()) {
            icon.setImageDrawable(getContext().getResources().getDrawable(
                    R.drawable.directory));
        } else {
            icon.setImageDrawable(getContext().getResources().getDrawable(
                    R.drawable.file));
        }

        return rowView;
    }

    public static ArrayList listEntries(File dir, boolean dirsOnly) {
        // listFiles returns null when dir is not a directory or cannot be listed, and then the
        // result is an empty list.
        File[] files = dir.listFiles();
        ArrayList entries = new ArrayList();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // In directory mode only readable directories are kept; otherwise every entry is
                // listed, unreadable ones included.
                if (dirsOnly) {
                    if (file.isDirectory() && file.canRead()) {
                        entries.add(file);
                    }
                } else {
                    entries.add(file);
                }
            }
        }
        // FileComparator puts directories before files and orders each group by File.compareTo,
        // that is, by path.
        Collections.sort(entries, new FileComparator());

        return entries;
    }

}
