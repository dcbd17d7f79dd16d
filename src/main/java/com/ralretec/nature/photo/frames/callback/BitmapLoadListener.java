package com.ralretec.nature.photo.frames.callback;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * Callback carrying a rendered text bitmap with its text and typeface.
 */
public interface BitmapLoadListener {

    void onLoaded(Bitmap bitmap, String text, Typeface typeface);
}
