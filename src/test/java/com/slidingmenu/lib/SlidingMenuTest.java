/*
 * Tests SlidingMenu through a minimal SlidingFragmentActivity. Host uses an empty frame as its
 * content and a layout with one text view behind it, takes the behind offset from resources, and
 * lets the action bar slide too. The test opens the menu with toggle and checks the layout, then
 * closes it by tapping the content. It then checks that in margin touch mode only a drag starting
 * near the left edge opens it. The main looper is idled after each change so the scroll finishes.
 */
package com.slidingmenu.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lorlefen.andrd.bizcard.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

    public static class Host extends SlidingFragmentActivity {
        /**
         * The view is found in onCreate and kept, so the test can reach it without searching
         * later.
         */
        View menuView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
            setBehindContentView(android.R.layout.simple_list_item_1);
            // found before the menu is in the window, as fragment containers are
            menuView = findViewById(android.R.id.text1);
            // The open menu's width is the SlidingMenu's width less this offset, as the test
            // asserts.
            getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
            // With this on, the window's content as a whole, action bar included, slides, which is
            // why child 1 holds android.R.id.content.
            setSlidingActionBarEnabled(true);
        }
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up share the same timestamps; y is fixed at 100 and only x varies.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    @Test
    public void showsTheMenuBesideTheContentAndCloses() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SlidingMenu menu = host.getSlidingMenu();
        View menuView = host.menuView;
        assertNotNull(menuView);
        // the whole window, action bar and content, is above the menu
        assertNotNull(menu.getChildAt(1).findViewById(android.R.id.content));

        host.toggle();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isMenuShowing());
        assertEquals(View.VISIBLE, menuView.getVisibility());
        int offset = host.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset);
        assertEquals(menu.getWidth() - offset, menuView.getWidth());
        // The content's left edge sits exactly where the menu ends.
        assertEquals(menuView.getWidth(), menu.getChildAt(1).getLeft());

        // a touch on the content closes the menu
        touch(menu, MotionEvent.ACTION_DOWN, menu.getWidth() - 10);
        // The tap lands 10 pixels from the right edge, on the content that the open menu pushed
        // aside.
        touch(menu, MotionEvent.ACTION_UP, menu.getWidth() - 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isMenuShowing());
        // Once closed, the menu view is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, menuView.getVisibility());
        assertEquals(0, menu.getChildAt(1).getLeft());

        // in margin mode only a swipe from the edge opens it
        menu.setTouchmodeMarginThreshold(20);
        for (float start : new float[] {100, 5}) {
            touch(menu, MotionEvent.ACTION_DOWN, start);
            touch(menu, MotionEvent.ACTION_MOVE, start + 150);
            touch(menu, MotionEvent.ACTION_UP, start + 150);
            // Each drag moves 150 pixels right, and only the start at 5 opens the menu. The loop
            // never closes the menu, so the case at 100 must come first.
            assertEquals(start == 5, menu.isMenuShowing());
        }
    }
}
