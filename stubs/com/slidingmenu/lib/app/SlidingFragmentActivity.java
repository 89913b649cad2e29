/*
 * Stand-in for the SlidingMenu library's sliding fragment activity (see
 * com.slidingmenu.lib.SlidingMenu). After onCreate it puts the window's content, or the
 * whole window with its action bar, into a SlidingMenu with the menu view behind it.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu menu;
    private boolean slidingActionBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup parent = slidingActionBar ? (ViewGroup) getWindow().getDecorView()
                : (ViewGroup) super.findViewById(android.R.id.content);
        // Nothing checks that a menu view was set, so this goes on without one, whereas the
        // library throws IllegalStateException unless setBehindContentView was called in onCreate.
        View content = parent.getChildAt(0);
        parent.removeView(content);
        menu.setContent(content);
        parent.addView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Also finds the views of the menu, which is out of the window until onPostCreate. */
    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view == null && menu != null && menu.getMenu() != null) {
            view = menu.getMenu().findViewById(id);
        }
        return view;
    }

    /** Sets the menu view from a layout. */
    public void setBehindContentView(int layoutResId) {
        menu.setMenu(getLayoutInflater().inflate(layoutResId, null));
    }

    /** The sliding menu. */
    public SlidingMenu getSlidingMenu() {
        return menu;
    }

    /** Whether the action bar slides with the content; read in onPostCreate. */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        slidingActionBar = slidingActionBarEnabled;
    }

    /** Opens the menu, or closes it when it shows. */
    public void toggle() {
        if (menu.isMenuShowing()) {
            menu.showContent();
        } else {
            menu.showMenu(true);
        }
    }
}
