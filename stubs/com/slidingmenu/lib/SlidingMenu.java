/*
 * Stand-in for the SlidingMenu library's view, under the names the app uses. It lays the menu
 * (behind) view out on the left and, when the menu is open, the content (above) view beside it,
 * less the behind offset; when it is closed, the content alone. It moves without animation. A
 * swipe to the right opens the menu, from anywhere (TOUCHMODE_FULLSCREEN) or from the left margin
 * (TOUCHMODE_MARGIN); a touch on the content while the menu is open closes it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private View behind;
    private View above;
    private boolean open;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int marginThreshold;
    private final int touchSlop;
    private float downX;
    private boolean tracking;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    /** Sets the menu view, shown behind the content. */
    public void setMenu(View view) {
        if (behind != null) removeView(behind);
        behind = view;
        addView(behind, 0);
        behind.setVisibility(open ? VISIBLE : INVISIBLE);
    }

    public View getMenu() {
        return behind;
    }

    /** Sets the content view, shown above the menu. */
    public void setContent(View view) {
        if (above != null) removeView(above);
        above = view;
        addView(above);
    }

    /** The width of the content that stays in sight when the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    /** How far the menu moves while it slides; the stand-in does not animate, so it has no use. */
    public void setBehindScrollScale(float scale) {}

    /** How much the menu fades while it slides; the stand-in does not animate, so it has no use. */
    public void setFadeDegree(float degree) {}

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /**
     * Any mode other than TOUCHMODE_FULLSCREEN acts as TOUCHMODE_MARGIN here, while the library
     * also has TOUCHMODE_NONE, under which no swipe opens the menu.
     */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setTouchmodeMarginThreshold(int threshold) {
        marginThreshold = threshold;
    }

    /** Shows the content alone. */
    public void showContent() {
        setOpen(false);
    }

    /** Shows the menu beside the content. */
    public void showMenu(boolean animate) {
        setOpen(true);
    }

    /** Whether the menu shows. */
    public boolean isMenuShowing() {
        return open;
    }

    private void setOpen(boolean open) {
        this.open = open;
        if (behind != null) behind.setVisibility(open ? VISIBLE : INVISIBLE);
        requestLayout();
        invalidate();
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (behind != null) {
            behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset),
                    MeasureSpec.EXACTLY), h);
        }
        if (above != null) above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = open ? menuWidth() : 0;
        if (behind != null) behind.layout(0, 0, menuWidth(), b - t);
        if (above != null) above.layout(left, 0, left + r - l, b - t);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (open && shadow != null && shadowWidth > 0) {
            shadow.setBounds(menuWidth() - shadowWidth, 0, menuWidth(), getHeight());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                tracking = open ? downX >= menuWidth()
                        : touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= marginThreshold;
                // while the menu is open, a touch on the content is the menu's
                return open && tracking;
            case MotionEvent.ACTION_MOVE:
                // only a drag to the right moves the closed menu; others stay with the content
                return tracking && ev.getX() - downX > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && tracking) {
            tracking = false;
            if (open) {
                showContent();
            } else if (ev.getX() - downX > touchSlop) {
                showMenu(true);
            }
        }
        return slidingEnabled && tracking;
    }
}
