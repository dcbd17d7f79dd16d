package com.ralretec.nature.photo.frames.util;

/**
 * The hole of a frame picture, in pixels of the drawn frame view.
 */
public class FrameBounds {
    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public FrameBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
