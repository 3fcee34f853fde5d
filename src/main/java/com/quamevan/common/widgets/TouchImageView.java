package com.quamevan.common.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its picture inside the view, centred, and lets the user pinch to zoom in
 * (up to MAX_SCALE times the fitted size) and drag to pan while zoomed in. Each new picture starts
 * fitted again. A drawable without its own size (a plain colour) is simply stretched over the view.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnSingleTapListener onSingleTapListener;
    /** Zoom relative to the fitted picture; 1 means fitted. */
    private float scale = 1f;
    private long lastEventTime = -1;
    private int lastAction = -1;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setOnSingleTapListener(OnSingleTapListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
    }

    /**
     * True while the picture is zoomed in past its fitted size.
     */
    public boolean isScaled() {
        return scale > 1f;
    }

    /**
     * setImageBitmap also ends up here.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view pagers hand a zoomed image each event twice, once while deciding whether to
        // intercept it and once through normal dispatch; the repeat is dropped.
        if (event.getEventTime() == lastEventTime && event.getAction() == lastAction
                && event.getX() == lastX && event.getY() == lastY) {
            return true;
        }
        lastEventTime = event.getEventTime();
        lastAction = event.getAction();
        lastX = event.getX();
        lastY = event.getY();

        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Scales the picture to fit the view and centres it. Called before the view has a size, or
     * without a sized drawable, it only clears the matrix; onSizeChanged fits it again later.
     */
    private void fitImage() {
        scale = 1f;
        matrix.reset();
        final Drawable drawable = getDrawable();
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();
            final float fit = Math.min((float) viewWidth / width, (float) viewHeight / height);
            matrix.setScale(fit, fit);
            matrix.postTranslate((viewWidth - width * fit) / 2f, (viewHeight - height * fit) / 2f);
        }
        setImageMatrix(matrix);
    }

    /**
     * Keeps the zoomed picture over the view: an axis where it is smaller than the view is
     * centred, otherwise no empty space may show past its edges.
     */
    private void limitTranslation() {
        final Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.getValues(values);
        final float dx = limitAxis(values[Matrix.MTRANS_X], getWidth(),
                drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
        final float dy = limitAxis(values[Matrix.MTRANS_Y], getHeight(),
                drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
        matrix.postTranslate(dx, dy);
    }

    /**
     * Returns how far the picture must move along one axis.
     */
    private static float limitAxis(float translation, float viewSize, float contentSize) {
        final float target;
        if (contentSize <= viewSize) {
            target = (viewSize - contentSize) / 2f;
        } else {
            target = Math.max(viewSize - contentSize, Math.min(0f, translation));
        }
        return target - translation;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
            if (newScale == 1f) {
                // Back at the bottom: fit exactly rather than keep rounding errors.
                fitImage();
            } else {
                final float factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                limitTranslation();
                setImageMatrix(matrix);
            }
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (onSingleTapListener != null) {
                onSingleTapListener.onSingleTap();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A fitted picture does not pan; the drag belongs to the pager.
            if (isScaled()) {
                matrix.postTranslate(-distanceX, -distanceY);
                limitTranslation();
                setImageMatrix(matrix);
            }
            return true;
        }
    }

    public interface OnSingleTapListener {
        public void onSingleTap();
    }
}
