/*
 * Robolectric tests of the home screen: each test clicks a view on a fresh StartActivity and reads
 * the intent it started from the activity's shadow. Photo flows go through TestSupport, which
 * answers the picker's ACTION_GET_CONTENT request and, for the blender, runs the crop and feeds
 * its result back, so the test can check which editor was started and the path extra it got.
 */
package com.ralretec.nature.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * setup() runs the activity through create, start and resume; JUnit builds a new test instance
     * per test method, so each test gets its own activity.
     */
    private final StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();

    private Intent click(int id) {
        home.findViewById(id).performClick();
        // Pops the next started intent from the shadow's queue, so each call sees only what this
        // click started.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void menuButtonsOpenTheirScreensAndPages() {
        assertEquals(ChooseFrameActivity.class.getName(), click(R.id.btn_photo_frames).getComponent().getClassName());
        assertEquals(GalleryActivity.class.getName(), click(R.id.iv_my_creation).getComponent().getClassName());
        Intent more = click(R.id.iv_more);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        Intent privacy = click(R.id.tv_privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Both open ACTION_VIEW intents, so only their differing Uris tell the two pages apart.
        assertTrue(!privacy.getData().equals(more.getData()));
    }

    /**
     * Each effect button picks a photo and hands its path to its editor under the editor's key; Magic
     * Mirror's comes from a provider that serves the bytes but no path.
     */
    @Test
    public void effectButtonsRouteThePickedPhotoToTheirEditor() throws Exception {
        // 40 by 30 pixels; each editor's path is checked by decoding it and finding width 40.
        File photo = TestSupport.writePhoto("home.png", 40, 30);
        Uri served = Uri.parse("content://photos.test/photo/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(served, new FileInputStream(photo));
        int[] buttons = {R.id.iv_blur_effect, R.id.iv_magic_effect, R.id.iv_snap_effect, R.id.iv_splash_effect};
        Class<?>[] editors = {BlurSqureActivity.class, MirrorActivity.class, SnapActivity.class, SplashEffectActivity.class};
        String[] keys = {BlurSqureActivity.EXTRA_IMAGE_PATH, MirrorActivity.IMAGE_PATH_EXTRA, "snap_image_path", "image_path"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // Index 1 is the magic button, so only the mirror editor gets the content Uri; the
            // others get a file Uri.
            TestSupport.pick(home, i == 1 ? served : Uri.fromFile(photo));
            Intent editor = shadowOf(home).getNextStartedActivity();
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            assertEquals(40, BitmapFactory.decodeFile(editor.getStringExtra(keys[i])).getWidth());
        }
        // Any index beyond the known ones opens the collage editor.
        home.effectIndex = 7;
        home.findViewById(R.id.iv_snap_effect).performClick();
        // Set again after the click, so the index seen when the pick result arrives is 7, whatever
        // the click stored.
        home.effectIndex = 7;
        TestSupport.pick(home, photo);
        assertEquals(SnapActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blenderCropsThePhotoFirst() throws Exception {
        File photo = TestSupport.writePhoto("blend.png", 40, 30);
        home.findViewById(R.id.btn_photo_blender).performClick();
        TestSupport.pick(home, photo);
        TestSupport.crop(home);
        Intent blender = shadowOf(home).getNextStartedActivity();
        assertEquals(BlenderActivity.class.getName(), blender.getComponent().getClassName());
        String cropped = blender.getStringExtra(BlenderActivity.IMAGE_PATH_EXTRA);
        // The crop writes a new cache file, so the blender must get that path, not the source
        // photo's.
        assertTrue(!cropped.equals(photo.getPath()));
        // Width 40 means the crop kept the whole width: either no ratio was asked, or one at least
        // 4:3 wide; a 1:1 ratio would have cut 40 by 30 down to 30 by 30.
        assertEquals(40, BitmapFactory.decodeFile(cropped).getWidth());
    }

    @Test
    public void backAsksForARatingBeforeLeaving() {
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Showing the dialog alone must not end the activity.
        assertTrue(!home.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
