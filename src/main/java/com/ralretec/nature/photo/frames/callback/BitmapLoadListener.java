package com.ralretec.nature.photo.frames.callback;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * Callback carrying a bitmap with its source path and a typeface.
 */
public interface BitmapLoadListener {

    void onLoaded(Bitmap bitmap, String path, Typeface typeface);
}
