/*
 * Supplies empty touch start and stop handlers, so subclasses need only implement
 * onProgressChanged.
 */
package com.ralretec.nature.photo.frames.util;

import android.widget.SeekBar;

public abstract class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
