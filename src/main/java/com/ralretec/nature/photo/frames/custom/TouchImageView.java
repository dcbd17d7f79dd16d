package com.ralretec.nature.photo.frames.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user pinch-zooms and drags. The picture starts fitted and centred (zoom 1),
 * zoom stays within 1..5 of that, and the picture can't be dragged past its edges. A new picture
 * or a new view size fits it again.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 5f;

    public interface TouchImageViewListener {
        void onChanged();
    }

    private final Matrix matrix = new Matrix();
    private final Matrix beforeTouch = new Matrix();
    private final float[] values = new float[9];
    private float zoom = 1f;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector scaleDetector;
    private TouchImageViewListener listener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Double-tap-and-drag zooming would fight the drag below.
        scaleDetector.setQuickScaleEnabled(false);
        setScaleType(ScaleType.MATRIX);
        fitImage();
    }

    /**
     * Called only for changes made by the user's touch, so linked views can follow each other
     * with setZoom and setScrollPosition without calling back and forth.
     */
    public void setOnTouchImageViewListener(TouchImageViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    public float getCurrentZoom() {
        return zoom;
    }

    /**
     * Zooms about the centre of the view, clamped to 1..5.
     */
    public void setZoom(float scale) {
        float target = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        float factor = target / zoom;
        zoom = target;
        matrix.postScale(factor, factor, contentWidth() / 2f, contentHeight() / 2f);
        applyMatrix();
    }

    /**
     * The point of the picture at the centre of the view, as fractions of its width and height.
     */
    public PointF getScrollPosition() {
        Drawable drawable = getDrawable();
        matrix.getValues(values);
        float width = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float height = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        return new PointF((contentWidth() / 2f - values[Matrix.MTRANS_X]) / width,
                (contentHeight() / 2f - values[Matrix.MTRANS_Y]) / height);
    }

    /**
     * Centres the view on the given point of the picture (fractions as in getScrollPosition), as
     * far as the edges allow.
     */
    public void setScrollPosition(float focusX, float focusY) {
        Drawable drawable = getDrawable();
        matrix.getValues(values);
        values[Matrix.MTRANS_X] = contentWidth() / 2f
                - focusX * drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        values[Matrix.MTRANS_Y] = contentHeight() / 2f
                - focusY * drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        matrix.setValues(values);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        beforeTouch.set(matrix);
        scaleDetector.onTouchEvent(event);

        // Dragging follows the centre of the fingers, so adding or lifting one doesn't jump. The
        // lifted pointer is still in a POINTER_UP event and is left out.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                ? event.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
        }
        lastX = x;
        lastY = y;

        applyMatrix();
        if (listener != null && !matrix.equals(beforeTouch)) {
            listener.onChanged();
        }
        return true;
    }

    /**
     * Fits the picture inside the view, centred, at zoom 1.
     */
    private void fitImage() {
        // setImageDrawable runs from the ImageView constructor, before the fields exist.
        if (matrix == null) {
            return;
        }
        zoom = 1f;
        Drawable drawable = getDrawable();
        // Before layout there is no size to fit to; onSizeChanged fits it then.
        if (drawable == null || contentWidth() <= 0 || contentHeight() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        float fit = Math.min(contentWidth() / width, contentHeight() / height);
        matrix.setScale(fit, fit);
        matrix.postTranslate((contentWidth() - width * fit) / 2f,
                (contentHeight() - height * fit) / 2f);
        setImageMatrix(matrix);
    }

    /**
     * Keeps the picture's edges from leaving the view, then shows the matrix.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        matrix.getValues(values);
        values[Matrix.MTRANS_X] = clampTranslation(values[Matrix.MTRANS_X],
                drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X], contentWidth());
        values[Matrix.MTRANS_Y] = clampTranslation(values[Matrix.MTRANS_Y],
                drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y], contentHeight());
        matrix.setValues(values);
        setImageMatrix(matrix);
    }

    /**
     * A picture no larger than the view stays centred; a larger one must cover the view.
     */
    private static float clampTranslation(float translation, float imageSize, float viewSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f;
        }
        return Math.max(viewSize - imageSize, Math.min(0f, translation));
    }

    // The image matrix applies inside the padding.
    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float target = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
            float factor = target / zoom;
            zoom = target;
            matrix.postScale(factor, factor, detector.getFocusX() - getPaddingLeft(),
                    detector.getFocusY() - getPaddingTop());
            return true;
        }
    }
}
