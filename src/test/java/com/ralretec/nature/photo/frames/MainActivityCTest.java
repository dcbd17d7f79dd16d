/*
 * Robolectric tests for the frame editor MainActivityC: fitting the user's photo into the frame's
 * transparent hole, opacity, effects, frame swaps, stickers, text stickers, saving and measuring
 * the hole. openEditor must run first in each test; it fills the editor, photos and overlay fields
 * that every helper reads. Steps that end with a new photo view are awaited by waiting for child 0
 * of the photo container to change and then draining the main looper. Sticker controls are hit by
 * touches at bitmap corners, and seek bars are driven by calling the editor's stickerListener
 * directly.
 */
package com.ralretec.nature.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.ralretec.nature.photo.frames.util.FrameBounds;
import com.ralretec.nature.photo.frames.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityCTest {

    private MainActivityC editor;
    /**
     * Holds the framed photo as child 0, which the helpers read.
     */
    private RelativeLayout photos;
    /**
     * Holds the stickers; the last child is the topmost one.
     */
    private RelativeLayout overlay;

    /** Opens the editor as the frame chooser does and waits for its frame hole to be measured. */
    private void openEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = TestSupport.writePhoto("square.png", 40, 40);
        editor = Robolectric.buildActivity(MainActivityC.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivityC.class)
                        .putExtra("extra_portrait", true).putExtra("extra_image_path", photo.getPath()))
                .setup().get();
        // Flag array watched over the frame view during setup; it must still read false once the
        // first photo view has been replaced.
        boolean[] drawnOffMain = TestSupport.watchDrawThread(editor.findViewById(R.id.ivMainPic));
        photos = editor.findViewById(R.id.rlIconsContainer);
        overlay = editor.findViewById(R.id.rlIconsContainerOverLay);
        // Captured before idling so the wait below can tell when the editor swaps in the photo
        // fitted to the measured hole.
        View first = photos.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        awaitReplaced(first);
        assertFalse(drawnOffMain[0]);
    }

    private void awaitReplaced(View photo) {
        // Waits until child 0 is a different view, then runs the main-thread tasks queued
        // meanwhile, so layout params are final before any assertion.
        TestSupport.waitFor(() -> photos.getChildAt(0) != photo);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPhotoOnHole() {
        FrameBounds hole = editor.frameBounds;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photos.getChildAt(0).getLayoutParams();
        // Centres are compared within 1 px: a hole at left 20 with width 60 has centre 50, matched
        // by a photo with leftMargin 30 and width 40.
        assertEquals(hole.getLeft() + hole.getWidth() / 2f, params.leftMargin + params.width / 2f, 1);
        assertEquals(hole.getTop() + hole.getHeight() / 2f, params.topMargin + params.height / 2f, 1);
    }

    /** A pixel right of the hole's centre, inside the photo's blue half. */
    private int inHole(Bitmap drawn) {
        FrameBounds hole = editor.frameBounds;
        // Ten pixels off centre keeps the sample clear of the boundary between the photo's two
        // colours.
        return drawn.getPixel(hole.getLeft() + hole.getWidth() / 2 + 10, hole.getTop() + hole.getHeight() / 2);
    }

    private ShadowActivity.IntentForResult click(int id) {
        editor.findViewById(id).performClick();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    private StickerView topSticker() {
        // Idling first lets a sticker added by posted work join the overlay before the last child
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (StickerView) overlay.getChildAt(overlay.getChildCount() - 1);
    }

    /** Presses a sticker's corner control; corners are those of the bitmap, centred in the view. */
    private void touchCorner(StickerView sticker, int w, int h, int cornerX, int cornerY) {
        // Example: a 200 px wide view with a 150 px bitmap puts the bitmap's left edge at 25, so
        // cornerX 1 lands at x 175.
        float x = (sticker.getWidth() - w) / 2f + cornerX * w;
        float y = (sticker.getHeight() - h) / 2f + cornerY * h;
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private void slide(int id, int progress) {
        SeekBar bar = editor.findViewById(id);
        bar.setProgress(progress);
        // The listener is fed directly, as a finished drag would feed it: a change with fromUser
        // true, then stop-tracking.
        editor.stickerListener.onProgressChanged(bar, progress, true);
        editor.stickerListener.onStopTrackingTouch(bar);
    }

    private static Intent tapSticker(Intent request, boolean last) {
        IconActivity icons = Robolectric.buildActivity(IconActivity.class, request).setup().get();
        GridView grid = icons.findViewById(R.id.gv_stickers);
        // The first item is used for a ready sticker and the last for one made from the user's own
        // photo, which the test follows with pick and crop.
        int item = last ? grid.getCount() - 1 : 0;
        grid.performItemClick(grid.getChildAt(item), item, item);
        assertEquals(Activity.RESULT_OK, shadowOf(icons).getResultCode());
        return shadowOf(icons).getResultIntent();
    }

    @Test
    public void photoSitsInTheFrameHoleAndFollowsEditsAndFrameChanges() throws Exception {
        openEditor();
        assertPhotoOnHole();
        FrameBounds hole = editor.frameBounds;
        assertEquals(TestSupport.RIGHT, inHole(TestSupport.draw(editor.findViewById(R.id.rl_content))));

        ((SeekBar) editor.findViewById(R.id.sbFrameOpacity)).setProgress(40);
        // Frame opacity progress 40 gives the photo alpha 0.4, so the bar is read as a percentage.
        assertEquals(0.4f, photos.getChildAt(0).getAlpha(), 0.001f);
        Bitmap plain = TestSupport.draw(photos.getChildAt(0));
        editor.findViewById(R.id.ibEffects).performClick();
        editor.findViewById(R.id.effect2).performClick();
        assertFalse(plain.sameAs(TestSupport.draw(photos.getChildAt(0))));

        editor.findViewById(R.id.ibGallery).performClick();
        // The first gallery click clears the photo; the second starts the pick flow that pick and
        // crop then answer.
        assertEquals(0, photos.getChildCount());
        editor.findViewById(R.id.ibGallery).performClick();
        TestSupport.pick(editor, TestSupport.writePhoto("other.png", 70, 50));
        TestSupport.crop(editor);
        // A 70 x 50 pick comes back 50 px wide after the crop, and the new photo is again centred
        // on the hole.
        assertEquals(50, ((BitmapDrawable) ((ImageView) photos.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        assertPhotoOnHole();

        ShadowActivity.IntentForResult frames = click(R.id.ibFrames);
        assertEquals(FramesActivity.class.getName(), frames.intent.getComponent().getClassName());
        assertEquals(2, frames.requestCode);
        ImageView frame = editor.findViewById(R.id.ivMainPic);
        // Picks whichever portrait frame is not shown, so the swap is visible in the drawable's
        // resource id.
        int next = shadowOf(frame.getDrawable()).getCreatedFromResId() == R.drawable.portrait_1
                ? R.drawable.portrait_2 : R.drawable.portrait_1;
        View photo = photos.getChildAt(0);
        // The result carries the chosen drawable id under image_id; the photo is refitted
        // afterwards, hence the wait for a new photo view.
        shadowOf(editor).receiveResult(frames.intent, Activity.RESULT_OK, new Intent().putExtra("image_id", next));
        awaitReplaced(photo);
        assertEquals(next, shadowOf(frame.getDrawable()).getCreatedFromResId());
        // The new frame's hole must start elsewhere, or the recentring check below would prove
        // nothing.
        assertTrue(hole.getLeft() != editor.frameBounds.getLeft() || hole.getTop() != editor.frameBounds.getTop());
        assertPhotoOnHole();

        // Back only raises a confirmation; its positive button is what finishes the editor.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        ok();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void stickersJoinAreFeatheredAdjustedAndDeleted() throws Exception {
        openEditor();
        // Registers Picasso's content provider, which Picasso uses to obtain its context, before
        // the sticker screen runs.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        ShadowActivity.IntentForResult request = click(R.id.ibStickers);
        assertEquals(IconActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, tapSticker(request.intent, false));
        StickerView sticker = topSticker();
        // The first sticker's colour must appear at the centre of its view.
        assertEquals(0xFFE53935, TestSupport.draw(sticker).getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));

        request = click(R.id.ibStickers);
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, tapSticker(request.intent, true));
        TestSupport.pick(editor, TestSupport.writePhoto("sticker.png", 150, 150));
        TestSupport.crop(editor);
        StickerView mine = topSticker();
        assertNotSame(sticker, mine);
        // Three pixels inside the left edge of the 150 px bitmap, which is centred in the view.
        int edgeX = (mine.getWidth() - 150) / 2 + 3;
        int y = mine.getHeight() / 2;
        Bitmap feathered = TestSupport.draw(mine);
        int edge = Color.alpha(feathered.getPixel(edgeX, y));
        int centre = Color.alpha(feathered.getPixel(mine.getWidth() / 2, y));
        // Feathering leaves the edge nearly clear while the centre stays mostly opaque; the
        // message shows both alphas on failure.
        assertTrue(edge + " " + centre, edge < 20 && centre > 120);

        // The bottom-left corner opens the opacity and fading bars; the top-left corner, used at
        // the end, deletes the sticker.
        touchCorner(mine, 150, 150, 0, 1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_sticker_seekbar).getVisibility());
        slide(R.id.sbStickerOpacity, 255);
        assertEquals(255, Color.alpha(TestSupport.draw(mine).getPixel(mine.getWidth() / 2, y)));
        slide(R.id.sbStickerFadding, 10);
        // Fading 10 must lift the edge alpha by more than double plus 40 over the default
        // feathering.
        assertTrue(Color.alpha(TestSupport.draw(mine).getPixel(edgeX, y)) > 2 * edge + 40);

        touchCorner(mine, 150, 150, 0, 0);
        assertEquals(-1, overlay.indexOfChild(mine));
        assertTrue(overlay.indexOfChild(sticker) >= 0);
    }

    /**
     * While dragged the fading bar re-blurs only at 1 and every tenth value, on release always; a 96 px
     * sticker at 1 gets radius 1, not 0.
     */
    @Test
    public void fadingReblursAtTenthsAndOnReleaseWithRadiusAtLeastOne() throws Exception {
        openEditor();
        ShadowActivity.IntentForResult request = click(R.id.ibStickers);
        // An asset path in the result skips the sticker grid; this sticker is 96 x 96.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("image_path", "file:///android_asset/stickers/sticker_1.png"));
        StickerView sticker = topSticker();
        touchCorner(sticker, 96, 96, 0, 1);
        SeekBar fade = editor.findViewById(R.id.sbStickerFadding);
        Bitmap[] drawn = new Bitmap[6];
        // Trace: 15 is neither 1 nor a tenth, so the drawing stays as drawn[0]; 1 reblurs; 25
        // keeps the radius-1 drawing; 20 reblurs; the release at 25 reblurs again.
        int[] values = {15, 1, 25, 20};
        drawn[0] = TestSupport.draw(sticker);
        for (int i = 0; i < values.length; i++) {
            editor.stickerListener.onProgressChanged(fade, values[i], true);
            drawn[i + 1] = TestSupport.draw(sticker);
        }
        fade.setProgress(25);
        // The bar is set to 25 before release, so drawn[5] must differ from the value-20 drawing.
        editor.stickerListener.onStopTrackingTouch(fade);
        drawn[5] = TestSupport.draw(sticker);
        assertTrue(drawn[0].sameAs(drawn[1]));
        assertFalse(drawn[1].sameAs(drawn[2]));
        assertTrue(drawn[2].sameAs(drawn[3]));
        assertFalse(drawn[3].sameAs(drawn[4]));
        assertFalse(drawn[4].sameAs(drawn[5]));

        editor.stickerListener.onProgressChanged(fade, 1, true);
        // Reference output for radius 1 computed straight from the sticker's bitmap; pixels x 2 to
        // 5 on the middle row lie in the feathered left margin, where the radius shows.
        Bitmap radiusOne = editor.featherBitmap(((TextSticker) sticker.getTag()).getBitmap(), 1);
        int left = (sticker.getWidth() - 96) / 2;
        int top = (sticker.getHeight() - 96) / 2;
        for (int x = 2; x < 6; x++) {
            assertEquals(radiusOne.getPixel(x, 48), TestSupport.draw(sticker).getPixel(left + x, top + 48));
        }
    }

    @Test
    public void typedTextBecomesAnEditableSticker() throws Exception {
        openEditor();
        int before = overlay.getChildCount();
        type(R.id.ibText, "Hi");
        StickerView sticker = topSticker();
        assertEquals(before + 1, overlay.getChildCount());
        TextSticker tag = (TextSticker) sticker.getTag();
        assertEquals("Hi", tag.getText());
        Bitmap shown = TestSupport.draw(sticker);

        // The top-right corner reopens the text dialog, prefilled; OK updates the same sticker in
        // place instead of adding one.
        touchCorner(sticker, tag.getBitmap().getWidth(), tag.getBitmap().getHeight(), 1, 0);
        EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.et_text);
        assertEquals("Hi", text.getText().toString());
        text.setText("Hi there");
        ok();
        assertEquals(before + 1, overlay.getChildCount());
        assertEquals("Hi there", ((TextSticker) sticker.getTag()).getText());
        assertFalse(shown.sameAs(TestSupport.draw(sticker)));

        // A newer text takes the edit; a tap on the older one selects it and raises it to the front.
        type(R.id.ibText, "Two");
        Bitmap unselected = TestSupport.draw(sticker);
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                sticker.getWidth() / 2f, sticker.getHeight() / 2f, 0));
        assertFalse(unselected.sameAs(TestSupport.draw(sticker)));
        assertSame(sticker, topSticker());

        // Empty text adds no sticker and shows a toast, so the count stays at two added.
        type(R.id.ibText, "");
        assertEquals("Bitmap is null", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 2, overlay.getChildCount());
    }

    private void type(int button, String text) {
        editor.findViewById(button).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_text)).setText(text);
        ok();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posts, so callers see its effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextSavesTheFramedPhotoAndOffersCreations() throws Exception {
        openEditor();
        // The saved file must show the photo's right-hand colour inside the hole, so the photo
        // stays visible through the frame in the output.
        assertEquals(TestSupport.RIGHT, inHole(TestSupport.save(editor, R.id.ibNext, R.id.rl_content)));
    }

    /** A hole over x 20..79 and y 10..49 measures 60 x 40. */
    @Test
    public void frameBoundsMeasureTheTransparentHole() throws Exception {
        openEditor();
        Bitmap frame = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        // A zeroed int array writes fully transparent pixels, cutting a 60 x 40 hole at (20, 10)
        // into the black frame.
        frame.setPixels(new int[60 * 40], 0, 60, 20, 10, 60, 40);
        editor.computeFrameBounds(frame);
        assertEquals(20, editor.frameBounds.getLeft());
        assertEquals(10, editor.frameBounds.getTop());
        assertEquals(60, editor.frameBounds.getWidth());
        assertEquals(40, editor.frameBounds.getHeight());
    }
}
