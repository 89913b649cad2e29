/*
 * Touch handler for TouchImageView that pans the image with one finger and treats a short tap as a
 * click. It shares a mode field with the scale listener: 1 means drag, 2 zoom and 0 none. Each
 * event ends by applying the view's matrix and redrawing.
 */
package com.lorlefen.andrd.bizcard.list;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class TouchImageTouchListener implements View.OnTouchListener {
    final TouchImageView image;
    
    TouchImageTouchListener(TouchImageView image) {
        this.image = image;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The scale detector sees every event first, so a pinch can switch the mode to zoom before
        // the move branch checks for drag.
        image.scaleDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());
        
        switch (event.getAction()) {
            
        case MotionEvent.ACTION_DOWN:
            image.last.set(curr);
            image.start.set(image.last);
            image.mode = 1; // drag
            image.onDragActive();
            
            break;
            
        case MotionEvent.ACTION_MOVE:
            if (image.mode == 1) {
                float deltaX = curr.x - image.last.x;
                float deltaY = curr.y - image.last.y;
                float fixTransX = image.getFixDragTrans(deltaX, image.viewWidth, image.origWidth * image.saveScale);
                float fixTransY = image.getFixDragTrans(deltaY, image.viewHeight, image.origHeight * image.saveScale);
                image.matrix.postTranslate(fixTransX, fixTransY);
                image.fixTrans();
                image.last.set(curr.x, curr.y);

                float transX = image.matrixValues[Matrix.MTRANS_X];
                float fixTransX2 = image.getFixTrans(transX, image.viewWidth, image.origWidth * image.saveScale);
                // When the applied drag step plus the correction for the current x translation
                // truncates to 0, the drag is reported as ended; any other value keeps it active.
                if ((int) (fixTransX + fixTransX2) == 0) {
                    image.onDragEnded();
                } else {
                    image.onDragActive();
                }
            }
            
            break;
            
        case MotionEvent.ACTION_UP:
            image.mode = 0; // none
            int xDiff = (int) Math.abs(curr.x - image.start.x);
            int yDiff = (int) Math.abs(curr.y - image.start.y);
            
            // A release within 3 pixels of the press on both axes counts as a tap: a press at
            // (100,100) and a release at (102,101) give diffs of 2 and 1, so performClick runs.
            if (xDiff < 3 && yDiff < 3) {
                image.performClick();
            }
                
            image.onDragEnded();
            
            break;

        case MotionEvent.ACTION_POINTER_UP:
            // Mode 0 stops move events from panning until the next ACTION_DOWN sets drag mode
            // again.
            image.mode = 0; // none
            
            break;
        }           
        
        image.setImageMatrix(image.matrix);
        image.invalidate();
        return true;
    }   
}
