package com.ralretec.nature.photo.frames.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hooks for an {@link ImageTouchListener}: taps select, and forwarding lets an overlay drive the
 * view underneath it with the same events.
 */
public interface TouchCallback {

    void onTap(View view);

    /**
     * Receives every event the listener gets; the listener ignores the result.
     */
    boolean onForwardTouch(View v, MotionEvent event);
}
