/*
 * Robolectric tests for ProfileActivity opened with extra_portrait false on a 60 x 60 two-colour
 * photo. One test checks that the photo container's first child shows the photo with no frame
 * drawable and that saving through ibNext keeps both colours at the edges; the other checks that
 * back raises a dialog and that its positive button finishes the activity.
 */
package com.ralretec.nature.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private ProfileActivity open() throws Exception {
        File photo = TestSupport.writePhoto("profile.png", 60, 60);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("extra_image_path", photo.getPath()).putExtra("extra_portrait", false);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /** The frame-chooser's default editor: the photo, no frame picture, saved as a PNG, then My Creations. */
    @Test
    public void showsThePhotoAndSavesTheLayout() throws Exception {
        ProfileActivity editor = open();

        assertNull(((ImageView) editor.findViewById(R.id.ivMainPic)).getDrawable());
        RelativeLayout icons = editor.findViewById(R.id.rlIconsContainer);
        Bitmap shown = ((BitmapDrawable) ((ImageView) icons.getChildAt(0)).getDrawable()).getBitmap();
        // Columns 5 and 55 sit well inside the left and right halves of the 60 px photo.
        assertEquals(TestSupport.LEFT, shown.getPixel(5, 30));
        assertEquals(TestSupport.RIGHT, shown.getPixel(55, 30));

        Bitmap saved = TestSupport.save(editor, R.id.ibNext, R.id.rl_content);
        // Five pixels in from each side of the saved image must still show the two halves.
        assertEquals(TestSupport.LEFT, saved.getPixel(5, saved.getHeight() / 2));
        assertEquals(TestSupport.RIGHT, saved.getPixel(saved.getWidth() - 5, saved.getHeight() / 2));
    }

    /** Back asks before dropping the unsaved photo, and Yes leaves. */
    @Test
    public void backAsksBeforeLeavingUnsavedWork() throws Exception {
        ProfileActivity editor = open();
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Showing the dialog alone must not finish the editor.
        assertFalse(editor.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is drained so any work the button posts has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }
}
