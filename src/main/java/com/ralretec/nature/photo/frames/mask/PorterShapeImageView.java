package com.ralretec.nature.photo.frames.mask;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralretec.nature.photo.frames.R;

/**
 * An image view that shows its picture only where its shape is opaque: the shape's alpha, stretched
 * to the view, multiplies the picture as the view would draw it (scale type, colour filter). The
 * shape comes from {@code app:siShape} or {@link #setSiShape}; without one it is a plain image view.
 */
public class PorterShapeImageView extends AppCompatImageView {

    private final Paint maskPaint = new Paint();
    private Drawable shape;

    public PorterShapeImageView(Context context) {
        super(context);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public PorterShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PorterShapeImageView);
        shape = a.getDrawable(R.styleable.PorterShapeImageView_siShape);
        a.recycle();
    }

    public void setSiShape(Drawable shape) {
        this.shape = shape;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shape == null) {
            super.onDraw(canvas);
            return;
        }
        // The picture goes to its own layer so the mask cuts only the picture, not what is behind
        // the view. The shape is drawn into a second layer, which on restore is composited onto
        // the picture with DST_IN: the picture keeps only the shape's alpha.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        shape.setBounds(0, 0, getWidth(), getHeight());
        shape.draw(canvas);
        canvas.restoreToCount(count);
    }
}
