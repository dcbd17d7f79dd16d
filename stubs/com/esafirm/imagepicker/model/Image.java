// Stand-in for the image picker library: a picked image, known by its file path.
package com.esafirm.imagepicker.model;

/** A picked image. */
public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /** Returns the file path of the image. */
    public String getPath() {
        return path;
    }
}
