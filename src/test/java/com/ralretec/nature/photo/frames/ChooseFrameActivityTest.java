/*
 * Robolectric test that runs the frame chooser through its three frame kinds in turn. For each
 * kind it taps the kind, picks a 60×40 photo, crops it, and checks the intent that starts the
 * editor.
 */
package com.ralretec.nature.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChooseFrameActivityTest {

    /** Each frame kind crops the picked photo square and opens its editor with the cropped file. */
    @Test
    public void eachFrameKindOpensItsEditorWithTheSquareCrop() throws Exception {
        ChooseFrameActivity chooser = Robolectric.buildActivity(ChooseFrameActivity.class).setup().get();
        File photo = TestSupport.writePhoto("frame.png", 60, 40);
        int[] kinds = {R.id.iv_portrait, R.id.iv_landscape, R.id.iv_profile};
        // Portrait and landscape share one editor and are told apart by extra_portrait. The
        // profile kind opens its own editor.
        Class<?>[] editors = {MainActivityC.class, MainActivityC.class, ProfileActivity.class};
        boolean[] portrait = {true, false, false};
        for (int i = 0; i < kinds.length; i++) {
            chooser.findViewById(kinds[i]).performClick();
            // The pick and crop results go back to the same chooser, so the loop reuses one
            // chooser for all three kinds.
            TestSupport.pick(chooser, photo);
            TestSupport.crop(chooser);
            Intent editor = shadowOf(chooser).getNextStartedActivity();
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            // The default is the opposite of the expected value, so a missing extra fails the
            // check.
            assertEquals(portrait[i], editor.getBooleanExtra("extra_portrait", !portrait[i]));
            Bitmap cropped = BitmapFactory.decodeFile(editor.getStringExtra("extra_image_path"));
            // Cropping a 60×40 photo square keeps the shorter side, which gives 40 by 40.
            assertEquals(40, cropped.getWidth());
            assertEquals(40, cropped.getHeight());
        }
    }
}
