package com.lorlefen.andrd.bizcard.contact.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.lorlefen.andrd.bizcard.R;

/**
 * Highlights item views under a drag and scrolls the contact edit container
 * towards the previous or next item while an item is dragged.
 */
class AutoScrollDragListener implements View.OnDragListener {

	final FragmentContactEdit fragment;

	/**
	 * True for section views: no highlight is drawn, and neighbours are whole sections instead of
	 * items.
	 */
	private boolean isSection;
	private final ViewGroup[] groups;
	/** Tracks last successful scroll to avoid too-fast scroll. */
	private long lastScrollTime;

	public AutoScrollDragListener(final FragmentContactEdit fragment, final ViewGroup[] groups, boolean isSection) {
		this.fragment = fragment;
		lastScrollTime = 0L;
		this.groups = groups;
		this.isSection = isSection;
	}

	/**
	 * Returns the group before viewGroup, or null if it is first. If viewGroup is not in groups,
	 * the last group is returned.
	 */
	ViewGroup previousGroup(ViewGroup viewGroup, ViewGroup[] groups) {
		ViewGroup previous = null;
		for (int i = 0; i < groups.length; i++) {
			if (groups[i] == viewGroup) {
				break;
			}
			previous = groups[i];
		}
		return previous;
	}

	/**
	 * Items are the children after the section divider. An empty section, where the divider is the
	 * last child, defers to earlier sections; the result is null past the first.
	 */
	private View lastItemOf(ViewGroup viewGroup, ViewGroup[] groups) {
		if (viewGroup == null)
			return null;

		View divider = viewGroup.findViewById(R.id.contactSectionDivider);
		if (viewGroup.indexOfChild(divider) == viewGroup.getChildCount() - 1) { //if you're in an empty section
			return lastItemOf(previousGroup(viewGroup, groups), groups);
		}
		return viewGroup.getChildAt(viewGroup.getChildCount() - 1);
	}

	/**
	 * The item directly after the divider is the section's first, so its predecessor is the last
	 * item of an earlier section.
	 */
	private View previousView(View component, ViewGroup[] groups) {
		ViewGroup viewGroup = (ViewGroup) component.getParent();
		View divider = viewGroup.findViewById(R.id.contactSectionDivider);
		int dividerIndex = viewGroup.indexOfChild(divider);
		int componentIndex = viewGroup.indexOfChild(component);
		if (dividerIndex + 1 == componentIndex) {
			return lastItemOf(previousGroup(viewGroup, groups), groups);
		}
		else {
			return viewGroup.getChildAt(componentIndex - 1);
		}
	}

	/**
	 * Returns the group after viewGroup, or null if it is last or absent. A null argument returns
	 * the first group, since last starts as null.
	 */
	ViewGroup nextGroup(ViewGroup viewGroup, ViewGroup[] groups) {
		ViewGroup next = null;
		ViewGroup last = null;
		for (ViewGroup s : groups) {
			if (last == viewGroup) {
				next = s;
				break;
			}
			last = s;
		}
		return next;
	}

	/**
	 * The first child after the divider. Empty sections are skipped forward, giving null past the
	 * last section.
	 */
	private View firstItemOf(ViewGroup viewGroup, ViewGroup[] groups) {
		if (viewGroup == null)
			return null;
		View divider = viewGroup.findViewById(R.id.contactSectionDivider);
		int dividerIndex = viewGroup.indexOfChild(divider);
		if (dividerIndex == viewGroup.getChildCount() - 1) { //if you're in an empty section
			return firstItemOf(nextGroup(viewGroup, groups), groups);
		}
		else {
			return viewGroup.getChildAt(dividerIndex + 1);
		}
	}

	/**
	 * The last child's successor is the first item of a later section.
	 */
	private View nextView(View component, ViewGroup[] groups) {
		ViewGroup viewGroup = (ViewGroup) component.getParent();
		int componentIndex = viewGroup.indexOfChild(component);
		if (viewGroup.getChildCount() - 1 == componentIndex) {
			return firstItemOf(nextGroup(viewGroup, groups), groups);
		}
		else {
			return viewGroup.getChildAt(componentIndex + 1);
		}
	}

	/**
	 * ENTERED and LOCATION share one path. LOCATION fires repeatedly, which is why scrolling is
	 * throttled.
	 */
	@SuppressLint("NewApi")
	public boolean onDrag(View v, DragEvent event) {

		switch (event.getAction()) {

		// The drag and drop operation has started
		case DragEvent.ACTION_DRAG_STARTED:
			return true;

			// the drag point has entered or moves within the bounding box of the View
		case DragEvent.ACTION_DRAG_ENTERED:
		case DragEvent.ACTION_DRAG_LOCATION:

			//highlight the view
			if (!isSection) 
				v.setBackgroundColor(fragment.getResources().getColor(R.color.holo_orange_dark));

			//get display size
			WindowManager wm = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			int[] coords = new int[2];
			v.getLocationOnScreen(coords);

			// The top quarter of the display scrolls up. On a 1920 px display the line is 480;
			// every other position scrolls down.
			if (coords[1] <= size.y * .25) {
				View previousComponent;
				if (isSection) 
					previousComponent = previousGroup((ViewGroup) v.getParent(), groups);
				else {
					previousComponent = previousView(v, groups);
				}

				// Fallbacks in order: the previous section, then v's own parent, so the component
				// is never null below.
				if (previousComponent == null) {
					previousComponent = previousGroup((ViewGroup) v.getParent(), groups);
					if (previousComponent == null)
						previousComponent = (View) v.getParent();
				}

				ScrollView sv =
						(ScrollView) fragment
								.getView().findViewById(R.id.scroll_container);
				Rect rect = new Rect();
				sv.getHitRect(rect);
				// getLocalVisibleRect overwrites rect with the neighbour's visible part. Scrolling
				// happens only if it is hidden or partly cut off.
				if (!previousComponent.getLocalVisibleRect(rect) || rect.height() < previousComponent.getHeight()) {
					ViewGroup vg = (ViewGroup) previousComponent.getParent();
					int minScrollInterval = 500;
					if (System.currentTimeMillis()
							- lastScrollTime >= minScrollInterval) {
						// The parent's top plus the child's top puts the neighbour at the top of
						// the scroll view.
						sv.smoothScrollTo(0, vg.getTop() + previousComponent.getTop());
						lastScrollTime = System.currentTimeMillis();
					}
				}
			}
			else
				if (coords[1] >= size.y * .25) {
					View nextComponent;
					if (isSection) 
						nextComponent = nextGroup((ViewGroup) v.getParent(), groups);
					else {
						nextComponent = nextView(v, groups);
					}

					if (nextComponent == null) {
						nextComponent = nextGroup((ViewGroup) v.getParent(), groups);
						if (nextComponent == null)
							nextComponent = (View) v.getParent();
					}

					//scroll
					ScrollView sv =
							(ScrollView) fragment
									.getView().findViewById(R.id.scroll_container);
					Rect rect = new Rect();
					sv.getHitRect(rect);
					if (!nextComponent.getLocalVisibleRect(rect) || rect.height() < nextComponent.getHeight()) {
						ViewGroup vg = (ViewGroup) nextComponent.getParent();
						int minScrollInterval = 500;
						if (System.currentTimeMillis()
								- lastScrollTime >= minScrollInterval) {
							// Scrolls until the bottom edge of the neighbour's group meets the
							// bottom of the scroll view. A top of 800 and a height of 300 give
							// 1100, less the scroll view's height.
							int offsetFromBottom = vg.getTop() + vg.getHeight();
							sv.smoothScrollTo(0, offsetFromBottom - sv.getHeight());
							lastScrollTime = System.currentTimeMillis();
						}
					}
				}

			return true;

			// Drag point moved outside bounds of the View, unhighlight
		case DragEvent.ACTION_DRAG_EXITED:

			//return view to its normal appearance
			if (!isSection) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					v.setBackground(null);
				}
				else {
					v.setBackgroundDrawable(null);
				}
			}

			return true;

			// ACTION_DROP event occurred
		case DragEvent.ACTION_DROP:

			// the drag and drop operation has ended
		case DragEvent.ACTION_DRAG_ENDED:

			//return view to its normal appearance

			if (!isSection) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					v.setBackground(null);
				}
				else {
					v.setBackgroundDrawable(null);
				}
			}

			return true;
		default:
			return false;
		}
	}
}
