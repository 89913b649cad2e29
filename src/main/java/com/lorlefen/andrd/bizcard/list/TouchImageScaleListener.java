/*
 * Pinch-zoom handler for TouchImageView that keeps saveScale between minScale and maxScale, scales
 * the view's matrix to match, and then has the view correct its translation.
 */
package com.lorlefen.andrd.bizcard.list;

import android.view.ScaleGestureDetector;

class TouchImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final TouchImageView image;
    
    TouchImageScaleListener(TouchImageView image) {
        this.image = image;       
    }
    
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Mode 2 marks zooming, so the touch listener's move branch stops panning.
        image.mode = 2; // zoom
        return true;
    }   

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        float origScale = image.saveScale;
        image.saveScale *= scaleFactor;
        if (image.saveScale > image.maxScale) {
            image.saveScale = image.maxScale;
            // When the scale is clamped, the factor is recomputed so the matrix lands exactly on
            // the limit: at saveScale 2.5 with a max of 3 and a step of 1.5, the factor becomes 3
            // / 2.5 = 1.2.
            scaleFactor = image.maxScale / origScale;
        } else if (image.saveScale < image.minScale) {
            image.saveScale = image.minScale;
            scaleFactor = image.minScale / origScale;
        }
        
        // While the scaled image is no wider or no taller than the view, it is scaled about the
        // view's centre rather than the pinch focus.
        if (image.origWidth * image.saveScale <= image.viewWidth || image.origHeight * image.saveScale <= image.viewHeight) {
            image.matrix.postScale(scaleFactor, scaleFactor, image.viewWidth / 2, image.viewHeight / 2);
        } else {
            image.matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
        }
        
        image.fixTrans();
        return true;
    }
}
