/*
 * Keeps one Matrix that places the image: onMeasure sets it to the fitted, centred layout and
 * records origWidth and origHeight, and gesture handling changes it from there through the
 * package-visible fields. fixTrans reads the matrix back and shifts it so that, at the current
 * saveScale, content larger than the view covers it edge to edge and smaller content stays wholly
 * inside.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image and lets the user zoom it by pinching and pan it by dragging;
 * TouchImageTouchListener and TouchImageScaleListener drive it.
 */
public class TouchImageView extends ImageView {
    /** 0 none, 1 drag, 2 zoom */
    int mode = 0;
    Matrix matrix = new Matrix();
    PointF last = new PointF();
    PointF start = new PointF();
    float minScale = 1f;
    float maxScale = 3f;
    /** The matrix values as fixTrans read them, before its correction. */
    float[] matrixValues = new float[9];
    int viewWidth, viewHeight;
    float saveScale = 1f;
    /** The size of the fitted image at scale 1 */
    float origWidth, origHeight;
    ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new TouchImageScaleListener(this));
        // The MATRIX scale type makes the view draw through matrix, so setImageMatrix here and in
        // onMeasure decides where the image is placed.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        setOnTouchListener(new TouchImageTouchListener(this));
    }

    /** Moves the image back so that it does not leave the view. */
    void fixTrans() {
        matrix.getValues(matrixValues);
        // The content size is the fitted size times the zoom, so at saveScale 2 a fitted image 400
        // pixels wide counts as 800.
        float fixTransX = getFixTrans(matrixValues[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
        float fixTransY = getFixTrans(matrixValues[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    /** The move that brings trans back into the range where the content covers or stays in the view. */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        // For a 500-pixel view and 800-pixel content, trans must lie in -300..0, so trans 40
        // returns -40; for 300-pixel content it must lie in 0..200, which keeps the smaller image
        // inside the view.
        float minTrans = Math.min(0, viewSize - contentSize);
        float maxTrans = Math.max(0, viewSize - contentSize);
        if (trans < minTrans) return minTrans - trans;
        if (trans > maxTrans) return maxTrans - trans;
        return 0;
    }

    /** A drag moves the content only along an axis where it is larger than the view. */
    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        // With content 300 and view 500, a drag of 25 returns 0, so a fitted image cannot be moved
        // along that axis.
        return contentSize <= viewSize ? 0 : delta;
    }

    /** While the image is dragged, the pager and the sliding menu must not take the gesture. */
    void onDragActive() {
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    /** At an edge of the image, or when the finger is lifted, the parents may take swipes again. */
    void onDragEnded() {
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        Drawable d = getDrawable();
        // Refitting is skipped while zoomed, so a new layout does not reset a zoom, and when there
        // is no drawable or no intrinsic size to divide by.
        if (saveScale != 1 || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        // At scale 1 the image is fitted into the view and centred.
        float scale = Math.min((float) viewWidth / d.getIntrinsicWidth(), (float) viewHeight / d.getIntrinsicHeight());
        origWidth = scale * d.getIntrinsicWidth();
        origHeight = scale * d.getIntrinsicHeight();
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
        setImageMatrix(matrix);
    }
}
