/*
 * Shows a picture fitted and centred, then lets two fingers zoom it between the fitted size and
 * four times that, and one finger drag it while zoomed. Every change goes into one Matrix pushed
 * with setImageMatrix. zoom holds the scale relative to the fit so that onScale can clamp it.
 * fitImage rebuilds the matrix and sets zoom back to 1 whenever the bitmap or the view size
 * changes.
 */
package com.jalvara.bhaskar.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted, zooms with two fingers (1x to 4x) and pans with one
 * finger while zoomed.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type the view ignores the image matrix set below.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so zoom stays within 1 to 4. At zoom 3 a factor of 1.5 becomes
                // 4/3, ending at 4. At zoom 1.2 a factor of 0.5 becomes 1/1.2, ending at 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                // Scaling about the focus keeps the point between the fingers still on screen.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && zoom > 1f) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                // fall through
            case MotionEvent.ACTION_DOWN:
                // Both DOWN and MOVE store the point, so each MOVE shifts the picture by the
                // distance since the previous event.
                last.set(event.getX(), event.getY());
                break;
        }
        return true;
    }

    /** Back to zoom 1: the whole picture centred in the view. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // A view not yet laid out, or a drawable with no intrinsic size, cannot be fitted;
        // onSizeChanged calls again once the view has a size.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) return;
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }
}
