/*
 * Relative layout whose height is computed from its width through two ratio fields, so children
 * are laid out inside a box of fixed proportions.
 */
package com.ralretec.nature.photo.frames.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    /**
     * Both ratios are 1.0 and are never changed in this class, so the box is square.
     */
    private float widthRatio = 1.0f;
    private float heightRatio = 1.0f;

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Height follows the measured width using the configured ratio.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float calculateWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // With equal ratios, a width of 720 gives a height of 720; float math is truncated when
        // cast below.
        float calculateHeight = (heightRatio / widthRatio) * calculateWidth;
        int newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) calculateHeight, View.MeasureSpec.EXACTLY);
        // The parent's height spec is replaced by EXACTLY, so wrap_content or match_parent heights
        // on this layout are ignored.
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
