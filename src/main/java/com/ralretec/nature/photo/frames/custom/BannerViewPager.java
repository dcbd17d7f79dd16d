/*
 * View pager sized like a banner, with its height always set from the measured width at a fixed
 * 480 by 150 ratio; paging behaviour is inherited unchanged.
 */
package com.ralretec.nature.photo.frames.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class BannerViewPager extends ViewPager {

    private float designWidth = 480.0f;
    private float designHeight = 150.0f;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Height follows the measured width so the design aspect ratio is kept.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float calculateWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // For example, a 720 pixel width gives 150 / 480 * 720 = 225 pixels of height.
        float calculateHeight = (designHeight / designWidth) * calculateWidth;
        // EXACTLY overrides whatever height the parent asked for, and a zero width yields a zero
        // height.
        int newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) calculateHeight, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
