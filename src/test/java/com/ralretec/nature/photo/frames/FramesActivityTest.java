/*
 * Robolectric tests of the frame grid. open() starts FramesActivity with an extra_mode, grid()
 * finds its RecyclerView, and tapReturns() checks that tapping an item returns that item's
 * drawable id as image_id and finishes. One test grants storage permission first and checks each
 * mode's frame count, orientation and returned frame. The other test starts without permission and
 * follows the request, a denial and a later grant.
 */
package com.ralretec.nature.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so the grid is laid out before
     * the checks.
     */
    private static ActivityController<FramesActivity> open(int mode) {
        return Robolectric.buildActivity(FramesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FramesActivity.class).putExtra("extra_mode", mode))
                .setup();
    }

    private static RecyclerView grid(Activity frames) {
        return frames.findViewById(R.id.rvFrames);
    }

    /** Taps the item and checks that the frame it shows is the one returned. */
    private static void tapReturns(FramesActivity frames, int item, int frameId) {
        View view = grid(frames).getChildAt(item);
        // Robolectric records which resource a drawable was created from, so the frame shown in
        // the item is matched by resource id.
        assertEquals(frameId, shadowOf(((ImageView) view.findViewById(R.id.iv_frame)).getDrawable()).getCreatedFromResId());
        view.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(frames).getResultCode());
        assertEquals(frameId, shadowOf(frames).getResultIntent().getIntExtra("image_id", 0));
        assertTrue(frames.isFinishing());
    }

    @Test
    public void eachModeListsItsFramesAndATapReturnsTheFrame() {
        // Granting both storage permissions first lets the grid load at once instead of asking for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FramesActivity portrait = open(0).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
        // Mode 0 locks the screen to portrait and lists 15 portrait frames.
        assertEquals(15, grid(portrait).getAdapter().getItemCount());
        tapReturns(portrait, 1, R.drawable.portrait_2);

        // Mode 2 lists no frames.
        assertEquals(0, grid(open(2).get()).getAdapter().getItemCount());

        ActivityController<FramesActivity> landscape = open(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.get().getRequestedOrientation());
        // Switching to landscape qualifiers before recreate() lays the grid out for a landscape
        // screen. The item at index 2 then shows lnadscape_frame_3.
        RuntimeEnvironment.setQualifiers("+land");
        tapReturns(landscape.recreate().get(), 2, R.drawable.lnadscape_frame_3);
    }

    @Test
    public void withoutPermissionItAsksAndADenialToasts() {
        FramesActivity frames = open(0).get();
        // Without permission the activity asks with request code 1 and leaves the grid without an
        // adapter.
        assertEquals(1, shadowOf(frames).getLastRequestedPermission().requestCode);
        assertNull(grid(frames).getAdapter());
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Delivers the result a denial would produce: a toast appears and the grid stays empty.
        frames.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
        assertNull(grid(frames).getAdapter());
        // A later grant under the same request code fills the grid with the same 15 portrait
        // frames.
        frames.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(15, grid(frames).getAdapter().getItemCount());
    }
}
