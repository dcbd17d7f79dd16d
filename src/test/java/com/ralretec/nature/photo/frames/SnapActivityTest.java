/*
 * Robolectric tests for SnapActivity's collages. pick clicks a collage button by tag and collects
 * the bitmap of every PorterShapeImageView under the snap container, in layout order; grey samples
 * one pixel per cell. One test walks every entry of COLLAGE_LAYOUTS, applying an effect after each
 * pick and expecting every cell to turn grey. The other reads the private effectCount by
 * reflection to check that one collage tap counts once, then checks cell contents, widths and
 * saving.
 */
package com.ralretec.nature.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralretec.nature.photo.frames.mask.PorterShapeImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnapActivityTest {

    /**
     * Built per test instance, so each test starts from a fresh activity.
     */
    private final SnapActivity editor = open();

    private static SnapActivity open() {
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnapActivity.class)
                    .putExtra("snap_image_path", TestSupport.writePhoto("snap.png", 60, 60).getPath());
            return Robolectric.buildActivity(SnapActivity.class, intent).setup().get();
        } catch (Exception e) {
            // Checked exceptions from writing the photo become an AssertionError, since a field
            // initializer cannot throw them.
            throw new AssertionError(e);
        }
    }

    private List<Bitmap> pick(String collage) {
        editor.findViewById(R.id.mirror_scroll).findViewWithTag(collage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return cells();
    }

    private List<Bitmap> cells() {
        List<Bitmap> cells = new ArrayList<>();
        collect(editor.findViewById(R.id.snap_container), cells);
        return cells;
    }

    private static void collect(View view, List<Bitmap> cells) {
        if (view instanceof PorterShapeImageView) {
            // Each cell's drawable is expected to be a BitmapDrawable; its bitmap is what the
            // checks read.
            cells.add(((BitmapDrawable) ((PorterShapeImageView) view).getDrawable()).getBitmap());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    private static boolean grey(Bitmap cell) {
        int pixel = cell.getPixel(cell.getWidth() / 4, cell.getHeight() / 2);
        // Requiring red above 0 keeps black or empty pixels, whose channels are all equal at 0,
        // from passing as grey.
        return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel) && Color.red(pixel) > 0;
    }

    /** Each collage's cells all take the filtered main picture (the cell list per collage is fixed in code). */
    @Test
    public void everyCollagesCellsFollowAnEffect() {
        for (int collage = 0; collage < SnapActivity.COLLAGE_LAYOUTS.length; collage++) {
            // Collage buttons are found by the string form of their index in COLLAGE_LAYOUTS.
            pick(String.valueOf(collage));
            editor.findViewById(R.id.effect2).performClick();
            for (Bitmap cell : cells()) {
                assertTrue("collage " + collage, grey(cell));
            }
        }
    }

    /** A collage tap loads its layout once and counts once toward the ad. */
    @Test
    public void collageFillsItsCellsFollowsAnEffectAndSaves() throws Exception {
        Field effectCount = SnapActivity.class.getDeclaredField("effectCount");
        // The private counter is opened by reflection to see how many taps were counted.
        effectCount.setAccessible(true);
        int counted = effectCount.getInt(editor);
        List<Bitmap> cells = pick("5");
        assertEquals(counted + 1, effectCount.getInt(editor));
        // Collage 5 has ten cells, each holding the whole photo: pixels 5 and 55 of row 30 show
        // its two halves.
        assertEquals(10, cells.size());
        for (Bitmap cell : cells) {
            assertEquals(TestSupport.LEFT, cell.getPixel(5, 30));
            assertEquals(TestSupport.RIGHT, cell.getPixel(55, 30));
        }
        editor.findViewById(R.id.effect2).performClick();
        View main = editor.findViewById(R.id.mainTouchView);
        for (Bitmap cell : cells()) {
            // After the effect each cell's bitmap is as wide as the main touch view.
            assertEquals(main.getWidth(), cell.getWidth());
            assertTrue(grey(cell));
        }
        TestSupport.save(editor, R.id.savebtn_layout, R.id.snap_container);
    }
}
