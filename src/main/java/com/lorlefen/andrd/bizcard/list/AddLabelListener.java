/*
 * Click handler that opens the label editor screen from the label list, using request code 1 so
 * the fragment receives the editor's result.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.Intent;
import android.view.View;

class AddLabelListener implements View.OnClickListener {
    final LabelListFragment fragment;
    
    AddLabelListener(LabelListFragment fragment) {
        this.fragment = fragment;
    }
                
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), ActivityLabelEdit.class);
        fragment.startActivityForResult(intent, 1);
    }
}
