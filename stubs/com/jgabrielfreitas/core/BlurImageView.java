// Stand-in for the blur image view library: an ImageView that shows a box-blurred
// copy of its picture, always blurred from the unblurred original.
package com.jgabrielfreitas.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** ImageView with a blur of adjustable radius. */
public class BlurImageView extends AppCompatImageView {

    /** The unblurred picture; null when the drawable holds no bitmap. */
    private Bitmap original;

    public BlurImageView(Context context) {
        super(context);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the bitmap of the new drawable as the unblurred original. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        original = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        super.setImageDrawable(drawable);
    }

    /** Shows the original blurred with the given radius (kept within 1..25). */
    public void setBlur(int radius) {
        if (original == null) {
            return;
        }
        int r = Math.max(1, Math.min(25, radius));
        int width = original.getWidth();
        int height = original.getHeight();
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            blurLine(pixels, temp, y * width, 1, width, r);
        }
        for (int x = 0; x < width; x++) {
            blurLine(temp, pixels, x, width, height, r);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        // super call: the blurred copy must not replace the original.
        super.setImageDrawable(new BitmapDrawable(getResources(), blurred));
    }

    /**
     * Box-blurs one line of {@code length} pixels starting at {@code start}, {@code step}
     * apart, averaging each pixel with up to {@code r} neighbours on each side.
     */
    private static void blurLine(int[] src, int[] dst, int start, int step, int length, int r) {
        int a = 0;
        int red = 0;
        int green = 0;
        int blue = 0;
        int count = 0;
        for (int i = 0; i <= Math.min(r, length - 1); i++) {
            int c = src[start + i * step];
            a += c >>> 24;
            red += (c >> 16) & 0xff;
            green += (c >> 8) & 0xff;
            blue += c & 0xff;
            count++;
        }
        for (int i = 0; i < length; i++) {
            dst[start + i * step] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | blue / count;
            int out = i - r;
            if (out >= 0) {
                int c = src[start + out * step];
                a -= c >>> 24;
                red -= (c >> 16) & 0xff;
                green -= (c >> 8) & 0xff;
                blue -= c & 0xff;
                count--;
            }
            int in = i + r + 1;
            if (in < length) {
                int c = src[start + in * step];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
                count++;
            }
        }
    }
}
