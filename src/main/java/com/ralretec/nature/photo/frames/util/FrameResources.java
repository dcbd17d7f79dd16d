/*
 * Supplies frame choices as lists of drawable resource IDs: one list for landscape, one for
 * portrait, and an empty list for no frame. Each call builds a fresh ArrayList, so a caller may
 * change its result without affecting later calls.
 */
package com.ralretec.nature.photo.frames.util;

import com.ralretec.nature.photo.frames.R;

import java.util.ArrayList;
import java.util.List;

public class FrameResources {

    /**
     * Provides a list of landscape frames
     *
     * @return List of landscape frames
     */
    public static List<Integer> getLandscapeFrames() {
        // The order of additions sets list order: index i holds frame i+1, so index 0 is
        // lnadscape_frame_1 and index 14 is lnadscape_frame_15.
        List<Integer> frames = new ArrayList<>();
        frames.add(R.drawable.lnadscape_frame_1);
        frames.add(R.drawable.lnadscape_frame_2);
        frames.add(R.drawable.lnadscape_frame_3);
        frames.add(R.drawable.lnadscape_frame_4);
        frames.add(R.drawable.lnadscape_frame_5);
        frames.add(R.drawable.lnadscape_frame_6);
        frames.add(R.drawable.lnadscape_frame_7);
        frames.add(R.drawable.lnadscape_frame_8);
        frames.add(R.drawable.lnadscape_frame_9);
        frames.add(R.drawable.lnadscape_frame_10);
        frames.add(R.drawable.lnadscape_frame_11);
        frames.add(R.drawable.lnadscape_frame_12);
        frames.add(R.drawable.lnadscape_frame_13);
        frames.add(R.drawable.lnadscape_frame_14);
        frames.add(R.drawable.lnadscape_frame_15);
        return frames;
    }

    /**
     * Provides a list of portrait frames
     *
     * @return List of portrait frames
     */
    public static List<Integer> getPortraitFrames() {
        // Holds 15 IDs, portrait_1 to portrait_15 in order, the same count as the landscape list.
        List<Integer> frames = new ArrayList<>();

        frames.add(R.drawable.portrait_1);
        frames.add(R.drawable.portrait_2);
        frames.add(R.drawable.portrait_3);
        frames.add(R.drawable.portrait_4);
        frames.add(R.drawable.portrait_5);
        frames.add(R.drawable.portrait_6);
        frames.add(R.drawable.portrait_7);
        frames.add(R.drawable.portrait_8);
        frames.add(R.drawable.portrait_9);
        frames.add(R.drawable.portrait_10);
        frames.add(R.drawable.portrait_11);
        frames.add(R.drawable.portrait_12);
        frames.add(R.drawable.portrait_13);
        frames.add(R.drawable.portrait_14);
        frames.add(R.drawable.portrait_15);

        return frames;
    }

    /**
     * Returns an empty, modifiable list rather than null, so callers can iterate or check size()
     * without a null check.
     */
    public static List<Integer> getNoFrames() {
        List<Integer> frames = new ArrayList<>();
        return frames;
    }
}
