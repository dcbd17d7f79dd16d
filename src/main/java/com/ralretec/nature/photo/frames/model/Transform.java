package com.ralretec.nature.photo.frames.model;

/**
 * How one mirror pane shows the picture. Each value is 1 (as is) or -1 (mirrored): flipX and flipY
 * flip the bitmap, syncFlipX and syncFlipY mirror the scroll position handed to linked panes.
 */
public class Transform {
    private final int flipX;
    private final int flipY;
    private final int syncFlipX;
    private final int syncFlipY;

    public Transform(int flipX, int flipY, int syncFlipX, int syncFlipY) {
        this.flipX = flipX;
        this.flipY = flipY;
        this.syncFlipX = syncFlipX;
        this.syncFlipY = syncFlipY;
    }

    public int getFlipX() {
        return flipX;
    }

    public int getFlipY() {
        return flipY;
    }

    public int getSyncFlipX() {
        return syncFlipX;
    }

    public int getSyncFlipY() {
        return syncFlipY;
    }
}
