/*
 * Robolectric tests for the gallery pager and for saving bitmaps through FileStorage. The ordering
 * test plants PNGs of distinct widths with chosen modification times in the gallery folder, opens
 * GalleryActivity, and tells pages apart by the width of the picture each one shows. The empty
 * test opens the activity with no planted files and expects the empty-state text and an adapter
 * count of zero. The save test brackets FileStorage.saveBitmap with two clock readings, then
 * checks the folder, the timestamp in the name and the decoded pixels.
 */
package com.ralretec.nature.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.ralretec.nature.photo.frames.fullscreen.ImageFullScreenFragment;
import com.ralretec.nature.photo.frames.util.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Asks the adapter for the fragment at the current item and reads its picture width; each
     * planted file has its own width, so the width identifies the file.
     */
    private static int shownWidth(ViewPager pager) {
        ImageFullScreenFragment page = (ImageFullScreenFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return ((ImageView) page.getView().findViewById(R.id.iv_full_screen)).getDrawable().getIntrinsicWidth();
    }

    /** Pages go by modification time, newest first, not by name. */
    @Test
    public void showsCreationsNewestFirst() throws Exception {
        File folder = new File(FileStorage.getInstance(RuntimeEnvironment.getApplication()).getCategoryPath(ImageSource.GALLERY));
        String[] names = {"IMG_1.png", "IMG_2.png", "IMG_3.png"};
        // Name order would show widths 30, 10, 20 while newest-first shows 30, 20, 10, so the
        // second page tells the two orders apart.
        int[] widths = {30, 10, 20};
        long[] times = {3000000, 1000000, 2000000};
        for (int i = 0; i < 3; i++) {
            File file = new File(folder, names[i]);
            Files.move(TestSupport.writePhoto(names[i], widths[i], 8).toPath(), file.toPath());
            // The time is set on the moved file, so it belongs to the name the gallery lists.
            file.setLastModified(times[i]);
        }
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ViewPager pager = gallery.findViewById(R.id.vp_gallery);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(30, shownWidth(pager));
        pager.setCurrentItem(1);
        assertEquals(20, shownWidth(pager));
        assertEquals(View.GONE, gallery.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void emptyFolderSaysSo() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(0, ((ViewPager) gallery.findViewById(R.id.vp_gallery)).getAdapter().getCount());
    }

    /** Gallery pictures go to the root's own folder as IMG_<millis>.png; the camera's to "Camera Dir". */
    @Test
    public void saveBitmapWritesTimestampedPngInTheSourceFolder() {
        File root = new File(Environment.getExternalStorageDirectory(), "Nature Photo Frames");
        Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(TestSupport.RIGHT);
        long before = System.currentTimeMillis();
        File saved = new File(FileStorage.saveBitmap(ImageSource.GALLERY, bitmap, RuntimeEnvironment.getApplication()));
        long after = System.currentTimeMillis();
        assertEquals(new File(root, "Nature Photo Frames"), saved.getParentFile());
        assertTrue(saved.getName().matches("IMG_\\d+\\.png"));
        // Stripping every non-digit leaves only the millis, e.g. IMG_123.png gives 123, which must
        // fall between the two clock readings.
        long millis = Long.parseLong(saved.getName().replaceAll("\\D", ""));
        assertTrue(before <= millis && millis <= after);
        Bitmap read = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(7, read.getWidth());
        assertEquals(5, read.getHeight());
        // A corner pixel checks that the colour survives the PNG round trip, not just the size.
        assertEquals(TestSupport.RIGHT, read.getPixel(6, 4));

        File camera = new File(FileStorage.saveBitmap(ImageSource.CAMERA, bitmap, RuntimeEnvironment.getApplication()));
        assertEquals(new File(root, "Camera Dir"), camera.getParentFile());
    }
}
