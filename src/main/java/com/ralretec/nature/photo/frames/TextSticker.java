package com.ralretec.nature.photo.frames;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * A sticker's tag: the bitmap it started from (every fade blends from it), the text and
 * typeface to edit it again, and the fade value of the fading bar.
 */
public class TextSticker {
    private final Bitmap bitmap;
    private final String text;
    private final Typeface typeface;
    private int opacity;

    public TextSticker(Bitmap bitmap, boolean isText, String text, Typeface typeface) {
        this.bitmap = bitmap;
        this.text = text;
        this.typeface = typeface;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getText() {
        return text;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
