/*
 * Bundles a bitmap with selected and editable flags and an ImageView; all fields are public and
 * mutable.
 */
package com.ralretec.nature.photo.frames.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapItem {
    public Bitmap bitmap;
    public boolean editable;
    public ImageView imageView;
    public boolean selected;

    /**
     * Takes selected before editable, unlike the field order.
     */
    public BitmapItem(Bitmap bitmap, boolean selected, boolean editable, ImageView imageView) {
        this.bitmap = bitmap;
        this.selected = selected;
        this.editable = editable;
        this.imageView = imageView;
    }
}
