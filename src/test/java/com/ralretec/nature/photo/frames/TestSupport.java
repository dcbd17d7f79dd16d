package com.ralretec.nature.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ralretec.nature.photo.frames.util.FileStorage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the screens' tests share: a test photo, the pick and crop round trips, and waiting. */
final class TestSupport {

    static final int LEFT = Color.rgb(220, 40, 40);
    static final int RIGHT = Color.rgb(40, 80, 220);

    private TestSupport() {
    }

    /** A PNG, red on its left half and blue on its right. */
    static File writePhoto(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RIGHT);
        Paint paint = new Paint();
        paint.setColor(LEFT);
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the image picker that the activity opened with the given photo. */
    static void pick(Activity activity, File photo) {
        pick(activity, Uri.fromFile(photo));
    }

    static void pick(Activity activity, Uri photo) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Runs the crop that the activity asked for and hands its result back; returns the request. */
    static Intent crop(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(203, request.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request.intent).create().get();
        ShadowActivity cropShadow = shadowOf(cropper);
        shadow.receiveResult(request.intent, cropShadow.getResultCode(), cropShadow.getResultIntent());
        return request.intent;
    }

    /** Idles the main looper until the condition holds, for background tasks; at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clicks save, answers the "Image Saved Successfully!" dialog Yes and checks that My Creations
     * opens; returns the newest saved PNG, checked to have the size of the view that was rendered
     * and to have been drawn on the main thread alone.
     */
    static Bitmap save(Activity activity, int saveId, int renderedId) {
        View rendered = activity.findViewById(renderedId);
        boolean[] drawnOffMain = watchDrawThread(rendered);
        activity.findViewById(saveId).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        File newest = null;
        for (File file : new File(FileStorage.getInstance(activity).getCategoryPath(ImageSource.GALLERY)).listFiles()) {
            if (newest == null || file.getName().compareTo(newest.getName()) > 0) {
                newest = file;
            }
        }
        Bitmap saved = BitmapFactory.decodeFile(newest.getPath());
        assertEquals(rendered.getWidth(), saved.getWidth());
        assertEquals(rendered.getHeight(), saved.getHeight());
        assertFalse(drawnOffMain[0]);
        return saved;
    }

    /** The returned flag turns true once the view is drawn off the main thread. */
    static boolean[] watchDrawThread(View view) {
        boolean[] drawnOffMain = {false};
        view.setForeground(new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public void draw(Canvas canvas) {
                drawnOffMain[0] |= Looper.myLooper() != Looper.getMainLooper();
            }
        });
        return drawnOffMain;
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
