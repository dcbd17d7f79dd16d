/*
 * Robolectric test that opens the blender on a written 64×48 test photo. It reads one pixel of the
 * blend container at three opacity settings, checks that the result mixes photo and background
 * linearly, and then checks that saving writes the same pixel.
 */
package com.ralretec.nature.photo.frames;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlenderActivityTest {

    /** The bar sets the photo's share of each pixel over the background; save writes the blend. */
    @Test
    public void opacityBarMixesPhotoOverBackgroundAndSaveWritesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlenderActivity.class).putExtra(
                BlenderActivity.IMAGE_PATH_EXTRA, TestSupport.writePhoto("blend.png", 64, 48).getPath());
        BlenderActivity blender = Robolectric.buildActivity(BlenderActivity.class, intent).setup().get();
        View blend = blender.findViewById(R.id.rl_blend);
        SeekBar opacity = blender.findViewById(R.id.sb_opacity);
        opacity.setProgress(0);
        // At progress 0 the photo contributes nothing, so this pixel is the background alone and
        // serves as the reference for the mix.
        int background = TestSupport.draw(blend).getPixel(40, 40);
        opacity.setProgress(100);
        // At 100 the photo fully covers the background, so the pixel is the photo's LEFT colour.
        assertEquals(TestSupport.LEFT, TestSupport.draw(blend).getPixel(40, 40));
        opacity.setProgress(30);
        int mixed = TestSupport.draw(blend).getPixel(40, 40);
        // Each channel mixes as 30% photo plus 70% background, within 2 levels for rounding. For
        // example, photo red 255 over background red 0 gives about 76.
        assertEquals(.3 * Color.red(TestSupport.LEFT) + .7 * Color.red(background), Color.red(mixed), 2);
        assertEquals(.3 * Color.blue(TestSupport.LEFT) + .7 * Color.blue(background), Color.blue(mixed), 2);

        // The saved file, read back at the same spot, must match the on-screen mix exactly.
        assertEquals(mixed, TestSupport.save(blender, R.id.btn_save, R.id.rl_blend).getPixel(40, 40));
    }
}
