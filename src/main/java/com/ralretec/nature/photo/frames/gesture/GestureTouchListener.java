package com.ralretec.nature.photo.frames.gesture;

import android.view.View;

/**
 * An {@link ImageTouchListener} that reports every change of the view, so anything drawn from the
 * view's position (such as a mask) can be rebuilt.
 */
public class GestureTouchListener extends ImageTouchListener {

    public interface OnTransformListener {
        void onTransform();
    }

    private OnTransformListener listener;

    public GestureTouchListener setListener(OnTransformListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onTransformed(View view) {
        listener.onTransform();
    }
}
