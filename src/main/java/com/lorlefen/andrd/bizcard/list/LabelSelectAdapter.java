/*
 * Shows a cursor of labels as list rows, each showing the row's "content" column as the label
 * name. newView inflates the row and, when checkable is false, hides the check control. bindView
 * only sets the text, so a reused row view keeps the visibility it was given when inflated.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;

public class LabelSelectAdapter extends CursorAdapter implements Filterable {
	/** Use class simple name as tag */
	private static final String TAG = LabelSelectAdapter.class.getSimpleName();
	
	/** Whether the contents of this list are checkable */
	private Boolean checkable;

	/** An inflater to reuse */
	private LayoutInflater inflater;

    public LabelSelectAdapter(Context context, Boolean checkable, Cursor c) {
        super(context, c, 0);
        this.checkable = checkable;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(R.layout.label_select_entry, parent, false);
        // Visibility is decided only at inflation, so it holds for every later bind of this view
        // and is never switched back.
        if (!checkable)
        	v.findViewById(R.id.labelCheckable).setVisibility(View.GONE);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {    	
    	// Show the label name
		String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));		    	
		((TextView)view.findViewById(R.id.labelName)).setText(content);
    }
}
