/*
 * Click handler whose action depends on where the label list is shown: in a sliding menu it
 * toggles the menu, otherwise it closes the activity with result code 402.
 */
package com.lorlefen.andrd.bizcard.list;

import android.view.View;

class MenuOrCancelListener implements View.OnClickListener {
    final LabelListFragment fragment;
    private final Boolean inSlidingMenu;
    
    MenuOrCancelListener(LabelListFragment fragment, Boolean inSlidingMenu) {
        this.fragment = fragment;
        this.inSlidingMenu = inSlidingMenu;
    }
    
    @Override
    public void onClick(View v) {
        if (inSlidingMenu) {
            ((com.slidingmenu.lib.app.SlidingFragmentActivity) fragment.getActivity()).toggle();
        } else {
            fragment.getActivity().setResult(402);
            fragment.getActivity().finish();
        }
    }
}
