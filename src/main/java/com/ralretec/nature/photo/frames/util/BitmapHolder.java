/*
 * Holds one Bitmap in a static field, shared across all callers.
 */
package com.ralretec.nature.photo.frames.util;

import android.graphics.Bitmap;

public class BitmapHolder {
    public static Bitmap sharedBitmap;
}
