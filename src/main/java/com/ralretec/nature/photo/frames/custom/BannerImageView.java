/*
 * Custom image view whose height is always derived from its width at a fixed 480 by 150 design
 * ratio, for banner images; only measurement is changed.
 */
package com.ralretec.nature.photo.frames.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class BannerImageView extends AppCompatImageView {

    private float designWidth = 480.0f;
    private float designHeight = 150.0f;

    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Height follows the measured width so the design aspect ratio is kept.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float calculateWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // With a width of 1080, the height is 150 / 480 * 1080 = 337.5, truncated to 337 on the
        // next line.
        float calculateHeight = (designHeight / designWidth) * calculateWidth;
        // EXACTLY makes the parent's own height spec be ignored, so layout XML heights have no
        // effect here.
        int newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) calculateHeight, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
