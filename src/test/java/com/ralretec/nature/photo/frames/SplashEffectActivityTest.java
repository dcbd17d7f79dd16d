/*
 * Robolectric tests for SplashEffectActivity, opened before each test on a 64 x 48 two-colour
 * photo with Picasso's provider registered. The screen keeps colour inside a shape and shows the
 * rest grey; the tests check this on screen and in the saved file, check that picking a shape from
 * the complex row moves the coloured area to that shape, and call composeShapeImage directly on
 * small hand-made bitmaps.
 */
package com.ralretec.nature.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashEffectActivityTest {

    private SplashEffectActivity splash;

    @Before
    public void open() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        File photo = TestSupport.writePhoto("splash.png", 64, 48);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashEffectActivity.class)
                .putExtra("image_path", photo.getPath());
        splash = Robolectric.buildActivity(SplashEffectActivity.class, intent).setup().get();
        // Draining the looper lets posted work finish before any test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertGray(int color) {
        // Channels within 2 of each other count as grey, allowing for rounding in the colour
        // conversion.
        assertTrue(Math.abs(Color.red(color) - Color.green(color)) < 3
                && Math.abs(Color.green(color) - Color.blue(color)) < 3);
    }

    /** The first shape (a circle) sits at the centre of the 320x240 container. */
    @Test
    public void showsColourInsideTheShapeAndSavesIt() {
        View container = splash.findViewById(R.id.splash_container);
        Bitmap screen = TestSupport.draw(container);
        // (150, 120) lies near the centre of the 320 x 240 container, inside the circle and left
        // of the middle, so it shows the photo's left colour; (10, 10) lies outside the shape and
        // must be grey.
        assertEquals(TestSupport.LEFT, screen.getPixel(150, 120));
        assertGray(screen.getPixel(10, 10));

        Bitmap saved = TestSupport.save(splash, R.id.iv_save, R.id.splash_container);
        assertEquals(TestSupport.LEFT, saved.getPixel(150, 120));
        assertGray(saved.getPixel(10, 10));
    }

    /** One row item per shape asset; picking the triangle swaps the shape and cuts the mask to it. */
    @Test
    public void pickingAShapeMovesTheMaskToIt() {
        assertEquals(3, ((ViewGroup) splash.findViewById(R.id.ll_simple_scroll)).getChildCount());
        ViewGroup complex = splash.findViewById(R.id.ll_complex_scroll);
        assertEquals(2, complex.getChildCount());
        ImageView move = splash.findViewById(R.id.iv_move);
        View mask = splash.findViewById(R.id.iv_shape_mask);
        Bitmap circle = ((BitmapDrawable) move.getDrawable()).getBitmap();
        // (125, 80) falls inside the circle, so the mask shows colour there before the swap.
        assertEquals(TestSupport.LEFT, TestSupport.draw(mask).getPixel(125, 80));

        complex.getChildAt(0).findViewById(R.id.iv_gray).performClick();
        assertNotSame(circle, ((BitmapDrawable) move.getDrawable()).getBitmap());
        Bitmap triangle = TestSupport.draw(mask);
        // The triangle leaves (125, 80) transparent but covers (155, 150).
        assertEquals(0, Color.alpha(triangle.getPixel(125, 80)));
        assertEquals(TestSupport.LEFT, triangle.getPixel(155, 150));
    }

    @Test
    public void composeShapeImageCutsContentToShapeUnderOverlay() {
        Bitmap shape = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        shape.eraseColor(Color.TRANSPARENT);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                // Only the left 10 columns of the 20 x 10 shape are opaque; the right half stays
                // transparent.
                shape.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap content = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        content.eraseColor(TestSupport.LEFT);
        Bitmap overlay = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // The overlay is clear except two green points, one inside the shape and one outside it.
        overlay.setPixel(1, 5, Color.GREEN);
        overlay.setPixel(18, 5, Color.GREEN);

        Bitmap result = splash.composeShapeImage(shape, content, overlay);
        // The result takes the shape's size, not the larger content's.
        assertEquals(20, result.getWidth());
        assertEquals(10, result.getHeight());
        assertEquals(TestSupport.LEFT, result.getPixel(5, 5));
        // (14, 5) is outside the shape, so the content is cut away there.
        assertEquals(0, Color.alpha(result.getPixel(14, 5)));
        assertEquals(Color.GREEN, result.getPixel(1, 5));
        // Green at (18, 5), outside the shape, shows the overlay is drawn over the cut result
        // rather than cut with it.
        assertEquals(Color.GREEN, result.getPixel(18, 5));
    }
}
