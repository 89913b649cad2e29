package com.lorlefen.andrd.bizcard.contact.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Used to draw a drag image of a non-View object (Drawable) cf View
 */
public class DrawableDragShadowBuilder extends View.DragShadowBuilder {

	private Drawable drawable;
	
	/**
	 * Private, so create() is the only way in, and drawable is never null in the callbacks.
	 */
	private DrawableDragShadowBuilder() {
	}
	
	/**
	 * Create a {@link View.DragShadowBuilder} from a drawable
	 * 
	 * @return {@link View.DragShadowBuilder}
	 */
	public static View.DragShadowBuilder create(Context context, int drawableId) {
		DrawableDragShadowBuilder sb = new DrawableDragShadowBuilder();
		sb.drawable = context.getResources().getDrawable(drawableId);
		// Fails at creation rather than later while the shadow is drawn.
		if (sb.drawable == null) {
			throw new NullPointerException("Drawable from id is null");
		}
		// The bounds match the shadow size given in onProvideShadowMetrics, so the drawable fills
		// the shadow exactly.
		sb.drawable.setBounds(0, 0, sb.drawable.getMinimumWidth(), sb.drawable.getMinimumHeight());
		return sb;
	}

	@Override
	public void onDrawShadow(Canvas canvas) {
		//draws the drawable as the drag shadow
		drawable.draw(canvas);
	}

	@Override
	public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
		//shadowSize = size of the drag shadow; shadowTouchPoint = offset of the touch point
		//from the upper left corner of the shadow.
		shadowSize.x = drawable.getMinimumWidth();
		shadowSize.y = drawable.getMinimumHeight();
		//set the touch point to the center of the new bounds
		shadowTouchPoint.x = shadowSize.x / 2;
		shadowTouchPoint.y = shadowSize.y / 2;
	}
}
