/*
 * Shows an image that fits the view, zooms it between 1x and 5x with a pinch and pans it with one
 * finger once zoomed. One Matrix holds the whole transform: ajusterImage resets it to a centered
 * fit when a bitmap is set or the size changes, the scale listener multiplies scale into it, and
 * onTouchEvent adds translations. zoom tracks the total scale applied since the last reset so that
 * the pinch can be clamped.
 */
package com.BelnoVia.belnovia.Others.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image que l'on zoome à deux doigts et, une fois zoomée, que l'on déplace d'un doigt.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f; // 1 = image entière, jusqu'à 5
    private float lastX, lastY; // dernière position du doigt qui déplace l'image

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so zoom stays within 1 to 5: at zoom 4, a pinch factor of 2 is
                // cut to 5/4 = 1.25, which reaches exactly 5.
                float facteur = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), 5f / zoom));
                zoom *= facteur;
                matrix.postScale(facteur, facteur, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        ajusterImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ajusterImage();
    }

    // L'image entière, centrée dans la vue, sans zoom
    private void ajusterImage() {
        Drawable drawable = getDrawable();
        // Before the first layout the width is 0; onSizeChanged calls this again once the view has
        // a size.
        if (drawable == null || getWidth() == 0) return;
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int index = 0;
        // When one of two fingers lifts, the position is read from the other finger so the next
        // one-finger move does not jump.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // le doigt qui reste continue le déplacement
            index = event.getActionIndex() == 0 ? 1 : 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && zoom > 1f && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        lastX = event.getX(index);
        lastY = event.getY(index);
        // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }
}
