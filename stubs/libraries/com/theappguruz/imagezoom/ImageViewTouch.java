// Stand-in for the imagezoom library (com.theappguruz.imagezoom), which no registry serves.
// An ImageView that fits its bitmap to the view and lets the user pinch to zoom it (1x to 4x) and drag it.
package com.theappguruz.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private int rotation;
    private float lastX, lastY;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f, Math.min(4f, getScale() * detector.getScaleFactor())) / getScale();
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(getDisplayMatrix());
                return true;
            }
        });
    }

    /** Shows the bitmap turned by rotation degrees; reset puts the zoom back to fit the view. */
    public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
        this.bitmap = bitmap;
        this.rotation = rotation;
        if (reset) {
            zoom.reset();
        }
        super.setImageBitmap(bitmap);
        fitBase();
    }

    public float getScale() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public Matrix getDisplayMatrix() {
        Matrix display = new Matrix(base);
        display.postConcat(zoom);
        return display;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBase();
    }

    private void fitBase() {
        base.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            base.postRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            base.mapRect(bounds);
            Matrix fit = new Matrix();
            fit.setRectToRect(bounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            base.postConcat(fit);
        }
        setImageMatrix(getDisplayMatrix());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && getScale() > 1f) {
            zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(getDisplayMatrix());
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
