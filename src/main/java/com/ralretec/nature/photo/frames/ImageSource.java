/*
 * Declares three image source constants; the splash screen's save step passes GALLERY to
 * FileStorage.saveBitmap.
 */
package com.ralretec.nature.photo.frames;

public enum ImageSource {
    TEXT, CAMERA, GALLERY;
}
