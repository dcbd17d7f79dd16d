package com.ralretec.nature.photo.frames.gesture;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Drags the view with one finger, and scales and rotates it with two, through its translation,
 * scale and rotation properties. Scaling and rotation use the view's pivot (its centre by default).
 *
 * <p>Points are taken in raw (screen) coordinates, so an overlay and the view under it that are fed
 * the same events move identically, whichever of them the events were delivered to.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private TouchCallback callback;
    private final Pointers last = new Pointers();
    private final Pointers current = new Pointers();
    private float downX;
    private float downY;
    private boolean tap;

    public ImageTouchListener setCallback(TouchCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (callback != null) {
            callback.onForwardTouch(view, event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event, -1);
                downX = last.x;
                downY = last.y;
                tap = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tap = false;
                last.set(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted pointer is still in this event; leaving it out keeps the remaining
                // finger from jumping the view on the next move.
                last.set(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                current.set(event, -1);
                if (current.count == last.count) {
                    transform(view);
                }
                last.copy(current);
                tap = tap && withinSlop(view);
                break;
            case MotionEvent.ACTION_UP:
                last.set(event, -1);
                if (tap && withinSlop(view) && callback != null) {
                    callback.onTap(view);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tap = false;
                break;
        }
        return true;
    }

    /**
     * Called after each change of the view's transform.
     */
    protected void onTransformed(View view) {
    }

    /**
     * Applies the change from last to current: the centre of the fingers moves the view, and with
     * two fingers their distance scales it and their angle rotates it.
     */
    private void transform(View view) {
        view.setTranslationX(view.getTranslationX() + current.x - last.x);
        view.setTranslationY(view.getTranslationY() + current.y - last.y);
        if (current.count == 2) {
            // Two fingers at one spot have no span to scale from.
            if (last.span > 0) {
                float factor = current.span / last.span;
                view.setScaleX(view.getScaleX() * factor);
                view.setScaleY(view.getScaleY() * factor);
            }
            float degrees = current.angle - last.angle;
            // atan2 wraps at +-180; without this a small turn across it would add a full circle.
            if (degrees > 180) {
                degrees -= 360;
            } else if (degrees < -180) {
                degrees += 360;
            }
            view.setRotation(view.getRotation() + degrees);
        }
        onTransformed(view);
    }

    private boolean withinSlop(View view) {
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        return Math.hypot(last.x - downX, last.y - downY) < slop;
    }

    /**
     * The centre, distance and angle of the first two pointers of an event, in raw coordinates.
     */
    private static class Pointers {
        int count;
        float x;
        float y;
        float span;
        float angle;
        private final float[] xs = new float[2];
        private final float[] ys = new float[2];

        /**
         * Reads the event, leaving out the pointer at index skip (-1 for none).
         */
        void set(MotionEvent event, int skip) {
            // getRawX(int) needs API 29, so every pointer is shifted by the primary one's offset.
            float offsetX = event.getRawX() - event.getX();
            float offsetY = event.getRawY() - event.getY();
            count = 0;
            for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
                if (i != skip) {
                    xs[count] = event.getX(i) + offsetX;
                    ys[count] = event.getY(i) + offsetY;
                    count++;
                }
            }
            if (count == 1) {
                x = xs[0];
                y = ys[0];
                return;
            }
            x = (xs[0] + xs[1]) / 2;
            y = (ys[0] + ys[1]) / 2;
            span = (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
            angle = (float) Math.toDegrees(Math.atan2(ys[1] - ys[0], xs[1] - xs[0]));
        }

        void copy(Pointers other) {
            count = other.count;
            x = other.x;
            y = other.y;
            span = other.span;
            angle = other.angle;
        }
    }
}
