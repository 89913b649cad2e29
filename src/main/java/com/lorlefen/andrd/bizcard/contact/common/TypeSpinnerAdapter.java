/*
 * Feeds a spinner from a fixed list of ContactFieldType values. getCount and getItem read that
 * list, and getView inflates one row per call that shows the item's label.
 */
package com.lorlefen.andrd.bizcard.contact.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;

import java.util.List;

public class TypeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private List items;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public TypeSpinnerAdapter(Context context, List items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The cast is unchecked: a non-ContactFieldType item throws ClassCastException, and an index
     * out of range throws from List.get.
     */
    public ContactFieldType getItemAt(int i) {
        return (ContactFieldType) items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids run from 0 to getCount() - 1.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new row is inflated every call; the dropdown list uses this too, since BaseAdapter's
        // getDropDownView falls back to getView.
        View newComponent = inflater.inflate(R.layout.contact_edit_item_type_spinner, viewGroup, false);

        TextView label = (TextView) newComponent.findViewById(R.id.valueTypeItem);
        label.setText(((ContactFieldType) items.get(i)).getLabel());

        return newComponent;
    }
}
