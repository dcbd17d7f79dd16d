/*
 * Robolectric tests of the blur-square editor, each opened by open() on a 100×60 test photo. They
 * cover the blur strength bar, the inset of the sharp copy, the colour effects on both the blurred
 * and the sharp copy, the exclusive bottom-bar panels, and saving.
 */
package com.ralretec.nature.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BlurSqureActivityTest {

    private BlurSqureActivity editor;

    @Before
    public void open() throws Exception {
        // Sets up Picasso's provider, which Picasso uses to get its context, before the editor
        // starts loading images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlurSqureActivity.class)
                .putExtra(BlurSqureActivity.EXTRA_IMAGE_PATH, TestSupport.writePhoto("blur.png", 100, 60).getPath());
        editor = Robolectric.buildActivity(BlurSqureActivity.class, intent).setup().get();
    }

    /**
     * Renders the blurred background afresh and returns its colour at column x on the middle row.
     */
    private int blurredAt(int x) {
        View blur = editor.findViewById(R.id.blurImageView);
        return TestSupport.draw(blur).getPixel(x, blur.getHeight() / 2);
    }

    /** The photo's red/blue edge sits at the middle of the centre-cropped background. */
    @Test
    public void blurBarBlursTheBackgroundLessAtLowerValues() {
        SeekBar bar = editor.findViewById(R.id.sbBlur);
        assertEquals(24, bar.getProgress());
        int width = editor.findViewById(R.id.blurImageView).getWidth();
        // A point a twelfth of the width left of centre. For example, width 480 gives 240 - 40 =
        // 200, which lies inside the red half but is near enough to the edge for strong blur to
        // reach it.
        int nearEdge = width / 2 - width / 12;
        int mid = blurredAt(width / 2);
        // At the red/blue edge the two colours mix, so both channels stay well above zero.
        assertTrue(Color.red(mid) > 60 && Color.blue(mid) > 100);
        assertNotEquals(TestSupport.LEFT, blurredAt(nearEdge));
        // At strength 4 the blur no longer reaches that far, so the near-edge pixel and one by the
        // left border (x = 4) show the plain LEFT colour.
        bar.setProgress(4);
        assertEquals(TestSupport.LEFT, blurredAt(nearEdge));
        assertEquals(TestSupport.LEFT, blurredAt(4));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void sizeBarInsetsTheSharpCopyInDp() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editor.findViewById(R.id.imageView).getLayoutParams();
        // The starting inset is 120 px, which is 60 dp at this density.
        assertEquals(120, params.leftMargin);
        ((SeekBar) editor.findViewById(R.id.sbSize)).setProgress(25);
        params = (RelativeLayout.LayoutParams) editor.findViewById(R.id.imageView).getLayoutParams();
        // Progress 25 gives 50 px, or 25 dp, on both sides, so the bar value is used as dp.
        assertEquals(50, params.leftMargin);
        assertEquals(50, params.rightMargin);
    }

    @Test
    public void effectTintsBothCopies() {
        editor.findViewById(R.id.effect2).performClick();
        for (int id : new int[]{R.id.blurImageView, R.id.imageView}) {
            View view = editor.findViewById(id);
            // Samples 20 px left of centre on each copy. Equal red and blue above zero shows the
            // same filter reached both copies.
            int pixel = TestSupport.draw(view).getPixel(view.getWidth() / 2 - 20, view.getHeight() / 2);
            assertEquals(Color.red(pixel), Color.blue(pixel));
            assertTrue(Color.red(pixel) > 0);
        }
        editor.findViewById(R.id.effect1).performClick();
        // effect1 removes the filter instead of setting an identity matrix.
        assertNull(((ImageView) editor.findViewById(R.id.imageView)).getColorFilter());
    }

    /** Each of the 22 filter buttons previews its own filter; the first shows the plain photo. */
    @Test
    public void effectButtonsPreviewDistinctFilters() {
        assertNull(((ImageView) editor.findViewById(R.id.effect1)).getColorFilter());
        Set<String> matrices = new HashSet<>();
        for (int i = 2; i <= 23; i++) {
            // Buttons effect2 to effect23 are looked up by resource name. getIdentifier returns 0
            // for a name that does not exist.
            int id = editor.getResources().getIdentifier("effect" + i, "id", editor.getPackageName());
            ColorMatrix matrix = new ColorMatrix();
            ((ColorMatrixColorFilter) ((ImageView) editor.findViewById(id)).getColorFilter()).getColorMatrix(matrix);
            // Matrices are compared as strings of their arrays, so any two buttons with equal
            // arrays fall into one set entry and the count drops below 22.
            matrices.add(Arrays.toString(matrix.getArray()));
        }
        assertEquals(22, matrices.size());
    }

    @Test
    public void bottomBarTogglesExclusivePanels() {
        View effects = editor.findViewById(R.id.effects_scroll);
        View sizes = editor.findViewById(R.id.ll_blur_size);
        // The panels are exclusive: opening one hides the other, and tapping the open panel's
        // button again closes it.
        editor.findViewById(R.id.effectbtn_layout).performClick();
        assertEquals(View.VISIBLE, effects.getVisibility());
        editor.findViewById(R.id.blurbtn_layout).performClick();
        assertEquals(View.GONE, effects.getVisibility());
        assertEquals(View.VISIBLE, sizes.getVisibility());
        editor.findViewById(R.id.effectbtn_layout).performClick();
        assertEquals(View.GONE, sizes.getVisibility());
        editor.findViewById(R.id.effectbtn_layout).performClick();
        assertEquals(View.GONE, effects.getVisibility());
    }

    @Test
    public void saveWritesTheContainerAndOffersMyCreations() {
        // TestSupport.save presses the save button and reads back the written container. The
        // editor then finishes, as the next line checks.
        TestSupport.save(editor, R.id.savebtn_layout, R.id.blur_container);
        assertTrue(editor.isFinishing());
    }
}
