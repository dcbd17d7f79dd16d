/*
 * Robolectric tests for MirrorActivity, opened on a two-colour photo. The layout helper clicks a
 * layout button by tag, finds every TouchImageView under the container depth-first, and encodes
 * each pane as o, x or ? by comparing the pixels just left and right of its centre with the
 * photo's two colours. The tests check the pane pattern per layout, that an effect greys every
 * pane, that saving keeps the container's left colour, and how flipBitmap maps corners for each
 * sign of its factors.
 */
package com.ralretec.nature.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralretec.nature.photo.frames.custom.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MirrorActivityTest {

    /**
     * JUnit builds a new instance per test, so each test gets a fresh editor.
     */
    private final MirrorActivity editor = open();

    private static MirrorActivity open() {
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MirrorActivity.class)
                    .putExtra(MirrorActivity.IMAGE_PATH_EXTRA, TestSupport.writePhoto("mirror.png", 60, 60).getPath());
            return Robolectric.buildActivity(MirrorActivity.class, intent).setup().get();
        } catch (Exception e) {
            // A field initializer cannot throw checked exceptions, so a failure while writing the
            // photo surfaces as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** Clicks the layout button with this tag and says, pane by pane, whether it shows the photo flipped left-right. */
    private String layout(String tag) {
        editor.findViewById(R.id.mirror_scroll).findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder flips = new StringBuilder();
        for (TouchImageView pane : panes()) {
            int y = pane.getHeight() / 2;
            int left = TestSupport.draw(pane).getPixel(pane.getWidth() / 2 - 10, y);
            int right = TestSupport.draw(pane).getPixel(pane.getWidth() / 2 + 10, y);
            // 'o' means LEFT then RIGHT as in the photo, 'x' the reverse, '?' anything else, such
            // as a blank pane.
            flips.append(left == TestSupport.LEFT && right == TestSupport.RIGHT ? 'o'
                    : left == TestSupport.RIGHT && right == TestSupport.LEFT ? 'x' : '?');
        }
        return flips.toString();
    }

    private List<TouchImageView> panes() {
        List<TouchImageView> panes = new ArrayList<>();
        collect(editor.findViewById(R.id.mirror_container), panes);
        return panes;
    }

    private static void collect(View view, List<TouchImageView> panes) {
        // Panes are not searched inside; groups are walked child by child, which keeps the panes
        // in layout order.
        if (view instanceof TouchImageView) {
            panes.add((TouchImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), panes);
            }
        }
    }

    @Test
    public void layoutsShowTheirPanesFlippedAndEffectsReachThemAll() {
        assertEquals("o", layout("0"));
        assertEquals("ox", layout("1"));
        // Tag 21 yields four panes, the middle two mirrored.
        assertEquals("oxxo", layout("21"));
        editor.findViewById(R.id.effect2).performClick();
        for (TouchImageView pane : panes()) {
            int pixel = TestSupport.draw(pane).getPixel(pane.getWidth() / 2 - 10, pane.getHeight() / 2);
            // Equal channels mean the effect turned the pixel grey in every pane.
            assertEquals(Color.red(pixel), Color.green(pixel));
            assertEquals(Color.red(pixel), Color.blue(pixel));
        }
    }

    @Test
    public void saveWritesTheContainerAndOffersMyCreations() {
        Bitmap saved = TestSupport.save(editor, R.id.savebtn_layout, R.id.mirror_container);
        assertEquals(TestSupport.LEFT, saved.getPixel(saved.getWidth() / 2 - 10, saved.getHeight() / 2));
    }

    @Test
    public void flipBitmapMirrorsOnTheAxesAsked() {
        Bitmap corners = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        corners.setPixel(0, 0, Color.RED);
        corners.setPixel(1, 0, Color.GREEN);
        corners.setPixel(0, 1, Color.BLUE);
        corners.setPixel(1, 1, Color.WHITE);
        // Factors 1, 1 return the very same bitmap; a -1 on x or y reverses columns or rows, so
        // (0, 0) takes the colour from the opposite corner along that axis.
        assertSame(corners, editor.flipBitmap(corners, 1, 1));
        assertEquals(Color.GREEN, editor.flipBitmap(corners, -1, 1).getPixel(0, 0));
        assertEquals(Color.BLUE, editor.flipBitmap(corners, 1, -1).getPixel(0, 0));
        Bitmap both = editor.flipBitmap(corners, -1, -1);
        assertEquals(Color.WHITE, both.getPixel(0, 0));
        assertEquals(Color.RED, both.getPixel(1, 1));
    }
}
