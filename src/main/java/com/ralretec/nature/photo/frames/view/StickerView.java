package com.ralretec.nature.photo.frames.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker bitmap, drawn through a matrix with {@link #getAlphaPaint()}, in a view that fills the
 * overlay. Touches that miss the sticker return false, so they reach the stickers and views
 * beneath.
 *
 * <p>In edit mode a border is drawn round the bitmap and a round control at each of its corners.
 * A control's centre is the bitmap corner mapped through the sticker matrix, and a touch counts as
 * on it within {@link #CONTROL_RADIUS_DP} dp of that centre:
 * <ul>
 * <li>top-left (0, 0), red "X": delete, calls onDelete();</li>
 * <li>top-right (width, 0), blue "E": edit, calls onEdit(this);</li>
 * <li>bottom-left (0, height), green "A": adjust, toggles the shown flag and calls
 * onAdjust(this, alphaPaint, shown);</li>
 * <li>bottom-right (width, height), orange "S": dragging it scales and rotates the bitmap about
 * its centre.</li>
 * </ul>
 * Controls act on ACTION_DOWN and are checked in that order, before the bitmap. Outside edit mode
 * a touch on the bitmap calls onSelect(this), then bringToFront() and onRaise(this). Dragging the
 * bitmap moves it.
 */
public class StickerView extends View {

    public static final float CONTROL_RADIUS_DP = 14f;

    public interface StickerOperationListener {
        void onSelect(StickerView view);

        void onDelete();

        void onEdit(StickerView view);

        void onAdjust(StickerView view, Paint paint, boolean show);

        void onRaise(StickerView view);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_SCALE_ROTATE = 2;

    private static final int[] CONTROL_COLORS = {
            0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00
    };
    private static final String[] CONTROL_LABELS = {"X", "E", "A", "S"};

    private final Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Path border = new Path();
    // Corners in the order top-left, top-right, bottom-left, bottom-right, as x, y pairs.
    private final float[] corners = new float[8];
    private final float[] point = new float[2];
    private final float controlRadius;
    private Bitmap bitmap;
    private boolean placePending;
    private boolean inEdit;
    private boolean adjustShown;
    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    private StickerOperationListener listener;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        controlRadius = CONTROL_RADIUS_DP * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setFakeBoldText(true);
        labelPaint.setTextSize(controlRadius);
    }

    /**
     * The paint the bitmap is drawn with; callers change its alpha and invalidate.
     */
    public Paint getAlphaPaint() {
        return alphaPaint;
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a new bitmap centred at its own size, unrotated. Before layout the placement waits for
     * onSizeChanged, since centring needs the view's size.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (getWidth() > 0) {
            place();
        } else {
            placePending = true;
        }
        invalidate();
    }

    /**
     * Swaps the bitmap (e.g. a re-blended copy) and keeps where the user put it.
     */
    public void setSameBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        // The app hides the adjust panel when a sticker leaves edit, so the next adjust tap shows
        // it again.
        if (!inEdit) {
            adjustShown = false;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (placePending) {
            place();
        }
    }

    private void place() {
        placePending = false;
        matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f,
                (getHeight() - bitmap.getHeight()) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, alphaPaint);
        if (!inEdit) {
            return;
        }
        mapCorners();
        border.reset();
        border.moveTo(corners[0], corners[1]);
        border.lineTo(corners[2], corners[3]);
        border.lineTo(corners[6], corners[7]);
        border.lineTo(corners[4], corners[5]);
        border.close();
        canvas.drawPath(border, borderPaint);
        // Centres the label vertically on the control.
        float labelOffset = -(labelPaint.descent() + labelPaint.ascent()) / 2;
        for (int i = 0; i < 4; i++) {
            float x = corners[2 * i];
            float y = corners[2 * i + 1];
            controlPaint.setColor(CONTROL_COLORS[i]);
            canvas.drawCircle(x, y, controlRadius, controlPaint);
            canvas.drawText(CONTROL_LABELS[i], x, y + labelOffset, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_NONE;
                if (bitmap == null) {
                    return false;
                }
                if (inEdit) {
                    mapCorners();
                    if (onControl(0, x, y)) {
                        listener.onDelete();
                        return true;
                    }
                    if (onControl(1, x, y)) {
                        listener.onEdit(this);
                        return true;
                    }
                    if (onControl(2, x, y)) {
                        adjustShown = !adjustShown;
                        listener.onAdjust(this, alphaPaint, adjustShown);
                        return true;
                    }
                    if (onControl(3, x, y)) {
                        mode = MODE_SCALE_ROTATE;
                    }
                }
                if (mode == MODE_NONE) {
                    if (!onBitmap(x, y)) {
                        return false;
                    }
                    if (!inEdit) {
                        listener.onSelect(this);
                        bringToFront();
                        listener.onRaise(this);
                    }
                    mode = MODE_DRAG;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    invalidate();
                } else if (mode == MODE_SCALE_ROTATE) {
                    scaleAndRotate(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Turns and scales the bitmap about its centre by how the handle moved relative to it: the
     * change in distance scales, the change in angle rotates.
     */
    private void scaleAndRotate(float x, float y) {
        point[0] = bitmap.getWidth() / 2f;
        point[1] = bitmap.getHeight() / 2f;
        matrix.mapPoints(point);
        float centerX = point[0];
        float centerY = point[1];
        float lastDistance = (float) Math.hypot(lastX - centerX, lastY - centerY);
        float distance = (float) Math.hypot(x - centerX, y - centerY);
        // Dragged into the centre the scale would reach zero and the matrix could not be undone.
        if (distance < controlRadius) {
            return;
        }
        float scale = distance / lastDistance;
        float degrees = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)
                - Math.atan2(lastY - centerY, lastX - centerX));
        matrix.postScale(scale, scale, centerX, centerY);
        matrix.postRotate(degrees, centerX, centerY);
    }

    private void mapCorners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        corners[0] = 0;
        corners[1] = 0;
        corners[2] = w;
        corners[3] = 0;
        corners[4] = 0;
        corners[5] = h;
        corners[6] = w;
        corners[7] = h;
        matrix.mapPoints(corners);
    }

    private boolean onControl(int index, float x, float y) {
        return Math.hypot(x - corners[2 * index], y - corners[2 * index + 1]) <= controlRadius;
    }

    private boolean onBitmap(float x, float y) {
        matrix.invert(inverse);
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= bitmap.getWidth()
                && point[1] >= 0 && point[1] <= bitmap.getHeight();
    }
}
