/*
 * Runs an editing screen that combines a frame picture with a user photo, image stickers and text
 * stickers, then draws the result to a file. A picked or camera image goes through the cropper and
 * then setPickedImage, where pickMode routes it either into setFrame (the movable photo, held as
 * frameView with a touch overlay in selectedFrame) or into addStickerView. FrameLoadTask captures
 * mainPic on the main thread, finds its fully transparent region in the background and stores it
 * in frameBounds, then rebuilds the photo view so setFrame can size and centre it on that region.
 * The modified flag is set by edits and cleared by saving or by confirming exit; while it is set,
 * onBackPressed asks before leaving. SaveImageTask renders rl_content on the main thread and
 * writes the file in the background.
 */
package com.ralretec.nature.photo.frames;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.ralretec.nature.photo.frames.dialog.TextDialogBuilder;
import com.ralretec.nature.photo.frames.gesture.ImageTouchListener;
import com.ralretec.nature.photo.frames.gesture.TouchCallback;
import com.ralretec.nature.photo.frames.callback.BitmapLoadListener;
import com.ralretec.nature.photo.frames.permission.PermissionUtils;
import com.ralretec.nature.photo.frames.util.BitmapHolder;
import com.ralretec.nature.photo.frames.util.BitmapItem;
import com.ralretec.nature.photo.frames.util.ColorMatrixFilters;
import com.ralretec.nature.photo.frames.util.FileStorage;
import com.ralretec.nature.photo.frames.util.FilePathResolver;
import com.ralretec.nature.photo.frames.util.FrameBounds;
import com.ralretec.nature.photo.frames.util.FrameResources;
import com.ralretec.nature.photo.frames.util.ProgressDialogHelper;
import com.ralretec.nature.photo.frames.util.SimpleSeekBarListener;
import com.ralretec.nature.photo.frames.util.SnackbarHelper;
import com.ralretec.nature.photo.frames.view.StickerView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivityC extends InterstitialAdActivity {
    /**
     * Temporary file handed to the camera app as its output; on request code 10, onActivityResult
     * crops it only if the file exists again.
     */
    File cameraFile;
    /**
     * Hole of the current frame picture as measured by computeFrameBounds; it stays null until the
     * first FrameLoadTask finishes, and setFrame falls back to a small default size while it is
     * null.
     */
    public FrameBounds frameBounds;
    /**
     * When true, onBackPressed shows confirmExit instead of leaving; saving and answering Yes in
     * that dialog reset it.
     */
    public boolean modified;
    /**
     * 0 sends the next picked image to setFrame and crops it square; any other value turns it into
     * a faded sticker with free cropping.
     */
    private int pickMode;
    /**
     * Transparent overlay view that catches touches for the photo; its BitmapItem tag holds the
     * photo's ImageView. It is cleared only by removeFrame, so a non-null value means a photo is
     * present even while it is not highlighted.
     */
    View selectedFrame = null;
    /**
     * Chooses between openCamera and openImagePicker once storage permission is granted in
     * onRequestPermissionsResult.
     */
    private boolean cameraPending;
    StickerSeekListener stickerListener;
    ImageView frameView;
    FrameLoadTask loadTask;
    ImageView mainPic;
    RelativeLayout iconsContainer;
    RelativeLayout iconsOverlay;
    LinearLayout effectsPanel;
    LinearLayout stickerControls;
    LinearLayout frameOpacityControls;
    ImageButton galleryButton;
    SeekBar stickerOpacityBar;
    SeekBar stickerFadingBar;
    ImageButton effectsButton;
    ImageButton nextButton;
    ImageButton stickersButton;
    ImageButton textButton;
    /**
     * Read from the "extra_portrait" intent extra; it locks the orientation and picks the portrait
     * or landscape frame list.
     */
    private boolean portrait;
    SaveImageTask saveTask;
    /**
     * Sticker currently in edit mode; selectSticker sets it for each new sticker, and the onSelect
     * callbacks rely on it already being non-null.
     */
    private StickerView activeSticker;
    /**
     * Stickers in the order kept by the onRaise callbacks, which move a raised sticker to the end;
     * onDelete removes entries.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * Maps the frame-opacity slider to the photo view's alpha and marks the picture modified; the
     * null check keeps removeFrame's slider reset from touching a removed view.
     */
    SimpleSeekBarListener frameOpacityListener = new SimpleSeekBarListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (frameView != null) {
                // Progress 100 gives alpha 1.0 and 50 gives 0.5.
                frameView.setAlpha(.01f * progress);
                MainActivityC.this.modified = true;
            }
        }
    };
    /**
     * The gallery button toggles: with no photo it starts picking one for the frame, and with a
     * photo it removes it.
     */
    View.OnClickListener galleryClick = new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == R.id.ibGallery) {
                // A photo is picked only when storage permission is held; otherwise the permission
                // request is made first, and onRequestPermissionsResult opens the picker once it
                // is granted.
                if (selectedFrame == null) {
                    pickMode = 0;  // mode for frame
                    boolean hasPermission = PermissionUtils.hasStoragePermission(MainActivityC.this);
                    if (hasPermission) {
                        openImagePicker();
                    } else {
                        // Marks the pending action as the picker, not the camera, so the
                        // permission callback knows which one to open.
                        cameraPending = false;
                        PermissionUtils.requestPermission(MainActivityC.this);
                    }
                } else {
                    // The effects panel is hidden as well, because effects act on the photo that
                    // was just removed.
                    removeFrame();
                    effectsPanel.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Shared handler for the effects, frames, save, stickers and close-effects buttons, told apart
     * by view id.
     */
    View.OnClickListener toolbarClick = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.ibEffects:
                    // show holds whether the panel is open now; opening is refused while no photo
                    // exists, but closing is always allowed.
                    boolean show = effectsPanel.getVisibility() == View.VISIBLE;
                    if (!show && frameView == null) {
                        Toast.makeText(MainActivityC.this, "No view is added!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    effectsPanel.setVisibility(show ? View.GONE : View.VISIBLE);
                    if (selectedFrame != null) {
                        deselectFrame();
                    }
                    deselectSticker();

                    return;
                case R.id.ibFrames:
                    // Portrait is sent as mode 0; any other orientation is sent as 1.
                    int mode = MainActivityC.this.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
                    Intent intent2 = new Intent(MainActivityC.this, FramesActivity.class);
                    intent2.putExtra("extra_mode", mode);
                    // Request code 2; the chosen frame resource comes back in onActivityResult as
                    // "image_id".
                    MainActivityC.this.startActivityForResult(intent2, 2);
                    MainActivityC.this.overridePendingTransition(0, 0);
                    return;
                case R.id.ibNext:
                    // Saving renders and writes the layout through SaveImageTask. modified is
                    // cleared at once, before the file is written, so leaving during the save does
                    // not prompt.
                    saveTask = new SaveImageTask();
                    saveTask.execute();
                    modified = false;
                    return;
                case R.id.ibStickers:
                    intent = new Intent(MainActivityC.this, IconActivity.class);
                    intent.putExtra("mode", 0);
                    // Request code 1; an empty "image_path" in the result means the user chose to
                    // pick a sticker from the gallery.
                    MainActivityC.this.startActivityForResult(intent, 1);
                    MainActivityC.this.overridePendingTransition(0, 0);
                    return;
                case R.id.iv_effect_cross:
                    effectsPanel.setVisibility(View.GONE);

                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Opens the text dialog; a non-null bitmap it returns becomes a new text sticker on the
     * overlay.
     */
    View.OnClickListener textClick = new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == R.id.ibText) {
                TextDialogBuilder dialogBuilder = new TextDialogBuilder(MainActivityC.this);
                dialogBuilder.configure(false, null, null)
                        .setListener(new BitmapLoadListener() {
                            public void onLoaded(Bitmap bitmap, String text, Typeface typeface) {
                                if (bitmap != null) {
                                    MainActivityC.this.addTextSticker(bitmap, text, typeface);
                                    // Adding text marks the picture modified only when a photo is
                                    // present.
                                    if (MainActivityC.this.selectedFrame != null) {
                                        MainActivityC.this.modified = true;
                                    }
                                } else {
                                    Toast.makeText(MainActivityC.this, "Bitmap is null", Toast.LENGTH_LONG).show();
                                }
                            }
                        }).show();
            }
        }
    };

    /**
     * Returns a feathered copy of the sticker, or null when the call is skipped. Unless forceApply
     * is set, only progress 1 and multiples of 10 are processed, which limits re-blending while
     * the slider is dragged; progress 0 is treated as 1.
     */
    private Bitmap blendSticker(Bitmap sticker, int input, boolean forceApply) {
        if (input == 0) {
            input = 1;
        }
        // Example: 37 is skipped while dragging, 40 is processed, and with forceApply 37 is
        // processed as well.
        if (input % 10 != 0 && input != 1 && !forceApply) {
            return null;
        }
        // The radius grows with the shorter bitmap side: a 600x400 sticker at 50 gets (400/300)*50
        // = 66 pixels.
        int radius = computeBlendRadius(sticker, input);
        // A small sticker at a low value can give a radius of 0 after truncation (a 200-pixel side
        // at 1 gives 0.66), so it is raised to 1 for the blur.
        if (radius == 0) {

            radius = 1;
        }
        Log.e("blending", radius + ":" + input + "w:h" + sticker.getWidth() + "," + sticker.getHeight());
        return featherBitmap(sticker, radius);
    }

    public static InputStream openStream(String url, Context ctx) throws IOException {
        URI uri = URI.create(url);
        if (uri.getScheme().equals("file") && uri.getPath().startsWith("/android_asset/")) {
            String filename = uri.getPath().replace("/android_asset/", "");
            return ctx.getAssets().open(filename);
        }
        return uri.toURL().openStream();
    }

    /**
     * Creates a text sticker on the overlay, selects it, and wires its callbacks to the shared
     * sticker list and the sticker sliders.
     */
    private void addTextSticker(Bitmap bitmap, String text, Typeface typeface) {
        final StickerView stickerView = new StickerView(this);
        // The tag keeps the text and typeface so onEdit can reopen the dialog with them, and it
        // keeps the bitmap that the fading slider re-blends from.
        stickerView.setTag(new TextSticker(bitmap, true, text, typeface));
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            // Moves edit mode from the previous sticker to the one just touched, so only one
            // sticker is in edit mode at a time.
            public void onSelect(StickerView view) {
                activeSticker.setInEdit(false);
                activeSticker = view;
                activeSticker.setInEdit(true);
            }

            // Moves the sticker to the end of stickerViews unless it is already last.
            public void onRaise(StickerView view) {
                int find = stickerViews.indexOf(view);
                if (find != stickerViews.size() - 1) {
                    stickerViews.add(stickerViews.remove(find));
                }
            }

            // Removes the sticker from both the list and the overlay, and hides the sticker
            // sliders that may still be bound to it.
            public void onDelete() {
                stickerViews.remove(stickerView);
                iconsOverlay.removeView(stickerView);
                stickerControls.setVisibility(View.GONE);
            }

            // Reopens the text dialog with the stored text and typeface; a new bitmap replaces
            // both the shown bitmap and the tag, so later fading starts from the edited text.
            public void onEdit(final StickerView sticker) {
                final TextSticker text = (TextSticker) sticker.getTag();
                TextDialogBuilder dialogBuilder = new TextDialogBuilder(MainActivityC.this);
                dialogBuilder.configure(false,
                        text.getText(),
                        text.getTypeface())
                        .setListener(new BitmapLoadListener() {
                            @Override
                            public void onLoaded(Bitmap editBitmap, String editText, Typeface editTypeface) {
                                if (editBitmap != null) {
                                    sticker.setBitmap(editBitmap);
                                    sticker.setTag(new TextSticker(editBitmap, true, editText, editTypeface));
                                    if (selectedFrame != null) {
                                        modified = true;
                                    }
                                } else {
                                    Toast.makeText(MainActivityC.this, "Bitmap is null", Toast.LENGTH_LONG).show();
                                }
                            }
                        }).show();
            }

            // Shows or hides the sticker sliders; when showing, it points the shared
            // StickerSeekListener at this sticker's paint and syncs both sliders to its current
            // values.
            public void onAdjust(StickerView view, Paint paint, boolean show) {
                stickerControls.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) {
                    stickerListener.bindSticker(paint, view);
                    // setProgress here is not from the user, so StickerSeekListener ignores the
                    // change and no re-blend happens.
                    stickerOpacityBar.setProgress(paint.getAlpha());
                    TextSticker text = (TextSticker) view.getTag();
                    stickerFadingBar.setProgress(text.getOpacity());
                    deselectFrame();
                    effectsPanel.setVisibility(View.GONE);
                }
            }
        });
        // The sticker view fills the whole overlay.
        iconsOverlay.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        stickerViews.add(stickerView);
        selectSticker(stickerView);
    }

    /**
     * Adds an image sticker. With fade set, the sticker starts feathered at level 50 and about
     * half alpha (127 of 255), matching the slider values shown in onAdjust.
     */
    private void addStickerView(Bitmap bitmap, boolean fade) {
        final StickerView view = new StickerView(this);
        // The tag is built before any feathering, so it keeps the original bitmap; the fading
        // slider re-blends from that original, which stops blur from piling up.
        final TextSticker stickerTag = new TextSticker(bitmap, false,
                "", null);
        if (fade) {
            bitmap = blendSticker(bitmap, 50, true);
            stickerTag.setOpacity(50);
            view.getAlphaPaint().setAlpha(127);
        }
        view.setBitmap(bitmap);
        view.setTag(stickerTag);
        view.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onSelect(StickerView view) {
                MainActivityC.this.activeSticker.setInEdit(false);
                MainActivityC.this.activeSticker = view;
                MainActivityC.this.activeSticker.setInEdit(true);
            }

            @Override
            public void onRaise(StickerView sticker) {
                int index = stickerViews.indexOf(sticker);
                if (index == stickerViews.size() - 1) {
                    return;
                }

                // Same reordering as the text sticker: the sticker is taken out and appended to
                // the end of the list.
                StickerView raised = (StickerView) stickerViews.remove(index);
                stickerViews.add(stickerViews.size(), raised);
            }

            @Override
            public void onDelete() {
                MainActivityC.this.stickerViews.remove(view);
                MainActivityC.this.iconsOverlay.removeView(view);
                MainActivityC.this.stickerControls.setVisibility(View.GONE);
            }

            // Image stickers have no text to edit, so the edit action does nothing.
            @Override
            public void onEdit(StickerView sticker) {

            }

            @Override
            public void onAdjust(StickerView sticker, Paint paint, boolean show) {
                MainActivityC.this.stickerControls.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) {
                    MainActivityC.this.stickerListener.bindSticker(paint, sticker);
                    MainActivityC.this.stickerOpacityBar.setProgress(paint.getAlpha());

                    Log.e("alpha", String.valueOf(paint.getAlpha()));

                    TextSticker tag = (TextSticker) sticker.getTag();
                    MainActivityC.this.stickerFadingBar.setProgress(tag.getOpacity());
                    MainActivityC.this.deselectFrame();
                    MainActivityC.this.effectsPanel.setVisibility(View.GONE);
                }
            }
        });
        this.iconsOverlay.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        this.stickerViews.add(view);
        this.selectSticker(view);
    }

    /**
     * Takes edit mode from the previously active sticker, if any, and gives it to the new one.
     */
    private void selectSticker(StickerView view) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = view;
        activeSticker.setInEdit(true);
    }

    /**
     * Scales the fading level by the shorter side over 300: a 300-pixel side gives a radius equal
     * to the level, and a 900-pixel side gives three times the level.
     */
    private int computeBlendRadius(Bitmap bitmap, int percent) {
        int side = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
        return percent == 0 ? 1 : (int) (((float) side / 300f) * percent);
    }

    /**
     * Highlights the photo overlay, marks its BitmapItem selected and shows the opacity slider.
     * Any sticker selection is cleared and the effects panel is closed, so only one kind of
     * control is visible.
     */
    private void selectFrame(View frameView) {
        // Clears the previous highlight first; deselectView also hides the opacity controls, which
        // setFrameControlsVisible then shows again.
        deselectFrame();
        frameView.setBackgroundResource(R.drawable.bg_rec_red);
        BitmapItem option = (BitmapItem) frameView.getTag();
        option.selected = true;
        selectedFrame = frameView;
        setFrameControlsVisible(true);
        deselectSticker();
        effectsPanel.setVisibility(View.GONE);
    }

    /**
     * Sends a cropped image to its destination according to pickMode: in frame mode it becomes the
     * photo and the gallery button turns into a delete button.
     */
    private void setPickedImage(Bitmap bitmap) {
        if (pickMode == 0) {
            setFrame(bitmap);
            galleryButton.setImageResource(R.drawable.bm_delete_frame);
        } else {
            // Sticker images larger than 200dp on either side are scaled down so the longer side
            // is 200dp and the aspect ratio is kept.
            float density = getResources().getDisplayMetrics().density;
            float wDp = (float) bitmap.getWidth() / density;
            float hDp = (float) bitmap.getHeight() / density;
            // Example at density 2: a 1000x500 image is 500x250 dp, so it becomes 400x200 pixels.
            if (wDp > 200.0f || hDp > 200.0f) {
                bitmap = wDp > hDp ? Bitmap.createScaledBitmap(bitmap, (int) (200.0f * density), (int) ((int) (200.0f
                        * density) * (hDp / wDp)), true) : Bitmap.createScaledBitmap(bitmap, (int)
                        ((int) (200.0f * density) * (wDp / hDp)), (int) (200.0f * density), true);
            }
            // Picked sticker images start faded, unlike stickers from IconActivity.
            addStickerView(bitmap, true);
        }
    }

    /**
     * Picks a random frame resource from the list that matches the orientation; an empty list
     * would make nextInt throw.
     */
    private int randomFrameId() {
        List<Integer> frames;
        if (portrait) {
            frames = FrameResources.getPortraitFrames();
        } else {
            frames = FrameResources.getLandscapeFrames();
        }
        return frames.get(new Random().nextInt(frames.size()));
    }

    /**
     * The slider's current value, used so a newly built photo view gets the chosen opacity.
     */
    private int getFrameOpacity() {
        return ((SeekBar) findViewById(R.id.sbFrameOpacity)).getProgress();
    }

    /**
     * Draws the whole content layout into a bitmap the size of the layout, also stores it in
     * BitmapHolder.sharedBitmap, and returns it for saving.
     */
    private Bitmap renderLayout() {
        RelativeLayout content = (RelativeLayout) MainActivityC.this.findViewById(R.id.rl_content);
        Bitmap b;
        try {
            // ARGB_8888 keeps transparency at 4 bytes per pixel.
            b = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            // When memory runs out, RGB_565 is tried with 2 bytes per pixel and no alpha channel.
            b = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.RGB_565);
        }
        Canvas c = new Canvas(b);
        content.draw(c);

        BitmapHolder.sharedBitmap = b;
        return b;
    }

    /**
     * Opens the library's picker for one image, with folder browsing; the result reaches the last
     * branch of onActivityResult through ImagePicker.shouldHandle.
     */
    private void openImagePicker() {
        ImagePicker.create(MainActivityC.this)
                .returnMode(ReturnMode.ALL)
                .folderMode(true)
                .single()
                .start();
    }

    /**
     * Starts the camera with request code 10, writing to a fresh temporary file; if the file
     * cannot be created, it shows a storage message and stops.
     */
    private void openCamera() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            cameraFile = FileStorage.getInstance(MainActivityC.this)
                    .createImageFile(ImageSource.CAMERA, "TEMP_", ".jpg");
            // The new file is deleted right away, so the exists check in onActivityResult tells
            // whether the camera actually wrote a picture.
            cameraFile.delete();
        } catch (Exception e) {
            Toast.makeText(MainActivityC.this, "Please check SD card!", Toast.LENGTH_LONG).show();
            return;
        }
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            camera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fileUri = FileProvider.getUriForFile(MainActivityC.this, getApplicationContext().getPackageName() + ".fileprovider", cameraFile);
        } else {
            fileUri = Uri.fromFile(cameraFile);
        }
        camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        MainActivityC.this.startActivityForResult(camera, 10);
    }

    /**
     * Ends edit mode and hides the sticker sliders, but keeps the activeSticker reference so the
     * next selection can switch away from it.
     */
    private void deselectSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
            stickerControls.setVisibility(View.GONE);
        }
    }

    /**
     * Applies each filter to its preview button so the panel shows what the filter does; the order
     * follows the indices effectClick uses, with effect1 as 0 through effect23 as 22.
     */
    private void bindEffectButtons() {
        ColorMatrixFilters.applyIdentity((ImageButton) findViewById(R.id.effect1));
        ColorMatrixFilters.applyGrayscale((ImageButton) findViewById(R.id.effect2));
        ColorMatrixFilters.applySepia((ImageButton) findViewById(R.id.effect3));
        ColorMatrixFilters.applyHighlightFade((ImageButton) findViewById(R.id.effect4));
        ColorMatrixFilters.applyExtremeContrast((ImageButton) findViewById(R.id.effect5));
        ColorMatrixFilters.applyMidContrast((ImageButton) findViewById(R.id.effect6));
        ColorMatrixFilters.applyDoubleGain((ImageButton) findViewById(R.id.effect7));
        ColorMatrixFilters.applyLiftShadows((ImageButton) findViewById(R.id.effect8));
        ColorMatrixFilters.applyInvertedTint((ImageButton) findViewById(R.id.effect9));
        ColorMatrixFilters.applyNegativeWarm((ImageButton) findViewById(R.id.effect10));
        ColorMatrixFilters.applyWarmContrast((ImageButton) findViewById(R.id.effect11));
        ColorMatrixFilters.applyInvertedLuminance((ImageButton) findViewById(R.id.effect12));
        ColorMatrixFilters.applyBlueShift((ImageButton) findViewById(R.id.effect13));
        ColorMatrixFilters.applySilhouette((ImageButton) findViewById(R.id.effect14));
        ColorMatrixFilters.applyVividBoost((ImageButton) findViewById(R.id.effect15));
        ColorMatrixFilters.applyWarmBoost((ImageButton) findViewById(R.id.effect16));
        ColorMatrixFilters.applyCoolBoost((ImageButton) findViewById(R.id.effect17));
        ColorMatrixFilters.applyContrastBoost((ImageButton) findViewById(R.id.effect18));
        ColorMatrixFilters.applyFadedTone((ImageButton) findViewById(R.id.effect19));
        ColorMatrixFilters.applyPastel((ImageButton) findViewById(R.id.effect20));
        ColorMatrixFilters.applyMutedTone((ImageButton) findViewById(R.id.effect21));
        ColorMatrixFilters.applyLowSaturation((ImageButton) findViewById(R.id.effect22));
        ColorMatrixFilters.applyDarkShadow((ImageButton) findViewById(R.id.effect23));
    }


    /**
     * Returns a copy of bmp whose edges fade to transparent over about pixels on each side. A
     * blurred, inset rectangle is drawn as a mask, and the bitmap is drawn through it.
     */
    public Bitmap featherBitmap(Bitmap bmp, int pixels) {
        Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The blur softens the rectangle's edge by the radius, so alpha rises from 0 at the border
        // to full inside.
        paint.setMaskFilter(new BlurMaskFilter(pixels, BlurMaskFilter.Blur.NORMAL));

        // The rectangle is inset by the radius on every side: for a 300x200 bitmap and 10 pixels
        // it spans x 10..290 and y 10..190.
        Path selectedMask = new Path();
        selectedMask.moveTo(pixels, pixels);
        selectedMask.lineTo(canvas.getWidth() - pixels, pixels);
        selectedMask.lineTo(canvas.getWidth() - pixels
                , canvas.getHeight() - pixels);
        selectedMask.lineTo(pixels, canvas.getHeight() - pixels);
        selectedMask.lineTo(pixels, pixels);
        selectedMask.close();

        canvas.drawPath(selectedMask, paint);
        // SRC_IN keeps the bitmap only where the mask has alpha, and scales it by that alpha,
        // which produces the feathered edge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return result;
    }

    /**
     * Needs a view that has been laid out; createBitmap throws on a zero width or height. The
     * ARGB_8888 result keeps transparent pixels, which computeFrameBounds looks for.
     */
    public Bitmap captureView(View view) {
        // Create a bitmap for the view to draw into
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Create a canvas to draw the view onto the bitmap
        Canvas canvas = new Canvas(bitmap);
        // Draw the view onto the canvas
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Creates the photo view, or replaces its bitmap. When it is created, a CENTER_CROP ImageView
     * goes into iconsContainer and an empty overlay of the same size goes into iconsOverlay. The
     * overlay selects the photo on tap and forwards touches to the photo's gesture listener.
     */
    public void setFrame(Bitmap bitmap) {

        // A photo view already exists, so only its bitmap changes; this relies on the photo being
        // the first child of iconsContainer.
        if (frameView != null) {
            ((ImageView) iconsContainer.getChildAt(0)).setImageBitmap(bitmap);
            return;
        }
        final ImageView fv = new ImageView(this);
        fv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The empty overlay receives touches above the stickers' layer and stands for the photo in
        // selectedFrame.
        ImageView touch = new ImageView(this);
        fv.setImageBitmap(bitmap);
        // The photo's tag has no view reference; the overlay's tag points at the photo so
        // removeFrame can remove it.
        BitmapItem item = new BitmapItem(bitmap, true, false, null);
        fv.setTag(item);
        item = new BitmapItem(bitmap, true, false, fv);
        touch.setTag(item);
        // Selecting here highlights the new photo and shows its opacity controls right away.
        selectFrame(touch);
        final ImageTouchListener fvTouch = new ImageTouchListener();
        // The photo's own listener is reused by the overlay's callback, so dragging the overlay
        // moves the photo.
        fv.setOnTouchListener(fvTouch);
        // touches on the overlay select the frame and are forwarded to the frame image
        final View.OnTouchListener touchListener = new ImageTouchListener()
                .setCallback(new TouchCallback() {
                    public void onTap(View view) {
                        selectFrame(view);
                    }

                    public boolean onForwardTouch(View v, MotionEvent m) {
                        fvTouch.onTouch(fv, m);
                        return false;
                    }
                });
        touch.setOnTouchListener(touchListener);
        selectedFrame = touch;

        // The view is 200dp larger than the hole in both directions, so the photo covers the hole
        // with room to move; the 2dp padding leaves space for the selection background to show.
        int extra = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 200.0f, this.getResources().getDisplayMetrics());
        int border = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2.0f, this.getResources().getDisplayMetrics());

        int left = 0;
        int top = 0;
        // Without measured bounds the view is 150x150 pixels, placed at minus half the extra
        // margin from the top-left.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
        // The view is square on the hole's longer side and centred on the hole: the shorter
        // direction is shifted back by half the difference.
        if (frameBounds != null) {
            int max = frameBounds.getWidth() > frameBounds.getHeight()
                    ? frameBounds.getWidth() : frameBounds.getHeight();
            params = new RelativeLayout.LayoutParams(max + extra, max + extra);
            left = frameBounds.getLeft();
            top = frameBounds.getTop();
            // Example at density 1: a hole at left 100, top 50, 400x300 gives max 400, top 0 and a
            // 600x600 view with margins 0 and -100, centred on the hole centre (300, 200).
            if (max == frameBounds.getWidth()) {
                top = top - (max - frameBounds.getHeight()) / 2;
            } else {
                left = left - (max - frameBounds.getWidth()) / 2;
            }
        }
        params.leftMargin = left - extra / 2;
        params.topMargin = top - extra / 2;
        fv.setPadding(border, border, border, border);
        iconsContainer.addView(fv, params);
        iconsOverlay.addView(touch, params);
        // The new view takes the current slider opacity; removeFrame resets the slider to 100
        // before a rebuild.
        fv.setAlpha(.01f * getFrameOpacity());
        frameView = fv;
        this.modified = true;
    }

    /**
     * Only frame mode calls setAspectRatio(1, 1) on the builder.
     */
    public void cropImage(String path) {
        CropImage.ActivityBuilder cropBuilder;
        if (pickMode == 0) {
            cropBuilder = CropImage.activity(Uri.fromFile(new File(path))).setAspectRatio(1, 1);
        } else {
            cropBuilder = CropImage.activity(Uri.fromFile(new File(path)));
        }

        // The crop result comes back to onActivityResult under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        cropBuilder.start(this);
    }

    public void setFrameControlsVisible(boolean show) {
        this.frameOpacityControls.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void computeFrameBounds(Bitmap bitmap) {
        // The hole is the set of pixels equal to 0, which is fully transparent black. left and top
        // become the smallest x and y of such a pixel. right and bottom become the smallest
        // distance from the far edge, so the bounds are measured inward from each side. Example:
        // width 100 with the hole spanning x 20..79 gives left 20, right 20 and a bounds width of
        // 60.
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // The starting values exceed any real distance, so the first hole pixel replaces them.
        // With no pixel equal to 0 they stay, and the result is a bounds width of -width and a
        // height of -height.
        int top = height;
        int bottom = top;
        int left = width;
        int right = left;
        // the frame's hole is the area of fully transparent pixels
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // getPixel compares the whole ARGB value, so a transparent pixel with any colour
                // left in it does not count. Every pixel is read once, so the loop runs on the
                // background thread.
                if (bitmap.getPixel(x, y) == 0) {
                    int fromLeft = x;
                    if (fromLeft < left) {
                        left = fromLeft;
                    }
                    int fromRight = width - x - 1;
                    if (fromRight < right) {
                        right = fromRight;
                    }
                    int fromTop = y;
                    if (fromTop < top) {
                        top = fromTop;
                    }
                    int fromBottom = height - y - 1;
                    if (fromBottom < bottom) {
                        bottom = fromBottom;
                    }
                }
            }
        }
        int boundsWidth = width - left - right;
        int boundsHeight = height - top - bottom;
        Log.e("let,top,width,height", left + "," + top + "," + boundsWidth + "," + boundsHeight);
        // Written on the background thread and read in onPostExecute; AsyncTask makes the value
        // visible there.
        this.frameBounds = new FrameBounds(left, top, boundsWidth, boundsHeight);
    }

    /**
     * Removes the highlight, clears the BitmapItem's selected flag and hides the opacity controls;
     * a null view is ignored.
     */
    public void deselectView(View view) {
        if (view != null) {
            view.setBackgroundResource(R.drawable.bg_rec_transparent);
            BitmapItem option = (BitmapItem) view.getTag();
            option.selected = false;
            setFrameControlsVisible(false);
        }
    }


    /**
     * Applies the filter whose index is the clicked view's tag string, from "0" to "22", to the
     * photo view. Nothing happens without a photo or with any other index, and a non-numeric tag
     * throws NumberFormatException.
     */
    public void effectClick(View view) {
        int effect = Integer.parseInt((String) view.getTag());
        if (frameView == null) {
            return;
        }
        if (effect == 0) {
            ColorMatrixFilters.applyIdentity(frameView);
        } else if (effect == 1) {
            ColorMatrixFilters.applyGrayscale(frameView);
        } else if (effect == 2) {
            ColorMatrixFilters.applySepia(frameView);
        } else if (effect == 3) {
            ColorMatrixFilters.applyHighlightFade(frameView);
        } else if (effect == 4) {
            ColorMatrixFilters.applyExtremeContrast(frameView);
        } else if (effect == 5) {
            ColorMatrixFilters.applyMidContrast(frameView);
        } else if (effect == 6) {
            ColorMatrixFilters.applyDoubleGain(frameView);
        } else if (effect == 7) {
            ColorMatrixFilters.applyLiftShadows(frameView);
        } else if (effect == 8) {
            ColorMatrixFilters.applyInvertedTint(frameView);
        } else if (effect == 9) {
            ColorMatrixFilters.applyNegativeWarm(frameView);
        } else if (effect == 10) {
            ColorMatrixFilters.applyWarmContrast(frameView);
        } else if (effect == 11) {
            ColorMatrixFilters.applyInvertedLuminance(frameView);
        } else if (effect == 12) {
            ColorMatrixFilters.applyBlueShift(frameView);
        } else if (effect == 13) {
            ColorMatrixFilters.applySilhouette(frameView);
        } else if (effect == 14) {
            ColorMatrixFilters.applyVividBoost(frameView);
        } else if (effect == 15) {
            ColorMatrixFilters.applyWarmBoost(frameView);
        } else if (effect == 16) {
            ColorMatrixFilters.applyCoolBoost(frameView);
        } else if (effect == 17) {
            ColorMatrixFilters.applyContrastBoost(frameView);
        } else if (effect == 18) {
            ColorMatrixFilters.applyFadedTone(frameView);
        } else if (effect == 19) {
            ColorMatrixFilters.applyPastel(frameView);
        } else if (effect == 20) {
            ColorMatrixFilters.applyMutedTone(frameView);
        } else if (effect == 21) {
            ColorMatrixFilters.applyLowSaturation(frameView);
        } else if (effect == 22) {
            ColorMatrixFilters.applyDarkShadow(frameView);
        }
    }

    /**
     * Only removes the highlight; selectedFrame keeps pointing at the photo overlay.
     */
    public void deselectFrame() {
        deselectView(selectedFrame);
    }

    /**
     * Removes the photo and its overlay, restores the gallery icon, and resets the opacity slider
     * to 100 for the next photo.
     */
    public void removeFrame() {
        if (selectedFrame != null) {
            BitmapItem item = (BitmapItem) selectedFrame.getTag();
            iconsContainer.removeView(item.imageView);
            iconsOverlay.removeView(selectedFrame);
            selectedFrame = null;
            galleryButton.setImageResource(R.drawable.gallery_presed);
            // frameView is cleared before the slider reset, so the opacity listener skips the
            // removed view and does not set modified.
            frameView = null;
            setFrameControlsVisible(false);
            ((SeekBar) findViewById(R.id.sbFrameOpacity)).setProgress(100);
        } else {
            SnackbarHelper.showSnackbar(this, "No view is added!");
        }
    }

    /**
     * Asks before leaving with unsaved changes. Yes clears modified before calling onBackPressed,
     * so that call reaches the normal back handling instead of showing the dialog again.
     */
    public void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityC.this);
        builder.setTitle("Save Changes");
        builder.setMessage("Are you sure you want to move back without saving changes?\n" +
                "Your changes will be lost");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainActivityC.this.modified = false;
                MainActivityC.this.onBackPressed();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Offered after a save, once any ad is closed. The dialog cannot be cancelled, so the user
     * must pick; No leaves through onBackPressed, which does not prompt because saving already
     * cleared modified.
     */
    public void showSavedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityC.this);
        builder.setCancelable(false);
        builder.setTitle("Image Saved Successfully!");
        builder.setMessage("Do You Want To See Your Creations?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainActivityC.this.startActivity(new Intent(MainActivityC.this, GalleryActivity.class));
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainActivityC.this.onBackPressed();
            }
        });
        builder.create().show();
    }

    /**
     * Handles the results of every screen this activity starts. The codes are 1 for a sticker, 2
     * for a frame, 9 for a picked image, 10 for the camera and the cropper's code; anything else
     * is passed to ImagePicker.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", requestCode + ":" + resultCode);
        // Request codes: 1 is a sticker from IconActivity, 2 a frame from FramesActivity, 9 a
        // picked image, 10 the camera, then a crop result; anything else goes to ImagePicker.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String imagePath = data.getStringExtra("image_path");
            // An empty path means a gallery sticker was requested, so the picker opens in sticker
            // mode.
            if (imagePath.isEmpty()) {
                this.pickMode = 1;
                this.openImagePicker();
            } else {
                // Try-with-resources closes the stream whether decoding succeeds or fails; a read
                // error is only printed, and no sticker is added.
                try (InputStream stream = openStream(imagePath, this)) {
                    Bitmap sticker = BitmapFactory.decodeStream(stream);
                    this.addStickerView(sticker, false);
                    if (this.selectedFrame != null) {
                        this.modified = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // A missing extra falls back to the first landscape frame.
            int imageId = data.getIntExtra("image_id", R.drawable.lnadscape_frame_1);
            this.mainPic.setImageResource(imageId);
            if (this.selectedFrame != null) {
                this.deselectFrame();
            }

            // A new frame has a different hole, so FrameLoadTask measures it again and rebuilds
            // the photo view to fit.
            this.loadTask = new FrameLoadTask();
            this.loadTask.execute();
        } else {
            String path;
            if (requestCode == 9 && resultCode == RESULT_OK) {
                if (data == null) {
                    Toast.makeText(this, "No Picture Selected", Toast.LENGTH_SHORT).show();
                    return;
                }

                String picked = FilePathResolver.getPath(this, data.getData());
                this.cropImage(picked);
            } else if (requestCode == 10) {
                // A cancelled capture leaves the temporary file deleted, so nothing is cropped.
                if (this.cameraFile == null || !this.cameraFile.exists()) {
                    return;
                }

                path = this.cameraFile.getAbsolutePath();
                this.cropImage(path);
            } else {
                if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    CropImage.ActivityResult cropResult = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK) {
                        String croppedPath = FilePathResolver.getPath(this, cropResult.getUri());
                        // The crop result is decoded from its file path before any ad is shown.
                        final Bitmap cropped = BitmapFactory.decodeFile(croppedPath);
                        // When an ad is shown, the image is applied after it closes; otherwise it
                        // is applied at once, below.
                        boolean adShown = this.showInterstitial(new InterstitialAdActivity.OnAdClosedListener() {
                            public void onAdClosed() {
                                MainActivityC.this.setPickedImage(cropped);
                            }
                        });
                        if (!adShown) {
                            this.setPickedImage(cropped);
                        }
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Toast.makeText(this, cropResult.getError().getMessage(), Toast.LENGTH_LONG).show();
                    }

                    return;
                }

                // Results that do not belong to the picker library are ignored.
                if (!ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                    return;
                }

                path = ImagePicker.getFirstImageOrNull(data).getPath();
                this.cropImage(path);
            }
        }

    }

    /**
     * Prompts through confirmExit while there are unsaved changes; otherwise it leaves normally.
     */
    public void onBackPressed() {
        if (modified) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the screen: it locks the orientation if asked, shows a random frame, wires every
     * button and slider, and places the photo passed in "extra_image_path". The frame is measured
     * 500ms later, and the photo view is then rebuilt to fit it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portrait = this.getIntent().getBooleanExtra("extra_portrait", false);
        if (portrait) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_c);
        galleryButton = (ImageButton) findViewById(R.id.ibGallery);
        effectsPanel = (LinearLayout) findViewById(R.id.effects_scroll);
        getInterstitialHolder().load();
        iconsContainer = (RelativeLayout) findViewById(R.id.rlIconsContainer);
        iconsOverlay = (RelativeLayout) findViewById(R.id.rlIconsContainerOverLay);
        // Touching empty space clears both kinds of selection; returning false leaves the event
        // unconsumed.
        iconsContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                deselectFrame();
                deselectSticker();
                return false;
            }
        });
        mainPic = (ImageView) findViewById(R.id.ivMainPic);
        int rand = randomFrameId();
        String imagePath = this.getIntent().getStringExtra("extra_image_path");
        mainPic.setImageResource(rand);
        stickersButton = (ImageButton) findViewById(R.id.ibStickers);
        effectsButton = (ImageButton) findViewById(R.id.ibEffects);
        nextButton = (ImageButton) findViewById(R.id.ibNext);
        findViewById(R.id.ibFrames).setOnClickListener(toolbarClick);
        findViewById(R.id.iv_effect_cross).setOnClickListener(toolbarClick);
        stickersButton.setOnClickListener(toolbarClick);
        effectsButton.setOnClickListener(toolbarClick);

        nextButton.setOnClickListener(toolbarClick);
        textButton = (ImageButton) findViewById(R.id.ibText);
        textButton.setOnClickListener(textClick);

        findViewById(R.id.ibGallery).setOnClickListener(galleryClick);
        ((SeekBar) findViewById(R.id.sbFrameOpacity)).setOnSeekBarChangeListener(frameOpacityListener);
        // The first measurement runs after a delay; by then the setFrame call below has placed the
        // photo at the default size, and the task rebuilds it from the measured bounds.
        mainPic.postDelayed(new Runnable() {
            public void run() {
                loadTask = new FrameLoadTask();
                loadTask.execute();

            }
        }, 500);
        frameOpacityControls = (LinearLayout) findViewById(R.id.ll_frame_opacity_seekbar);
        stickerListener = new StickerSeekListener();
        // Binding a throwaway Paint gives the opacity slider a non-null target before any sticker
        // is selected.
        stickerListener.bindSticker(new Paint(), null);
        stickerControls = (LinearLayout) findViewById(R.id.ll_sticker_seekbar);
        stickerOpacityBar = (SeekBar) findViewById(R.id.sbStickerOpacity);
        stickerFadingBar = (SeekBar) findViewById(R.id.sbStickerFadding);
        stickerOpacityBar.setOnSeekBarChangeListener(stickerListener);
        stickerFadingBar.setOnSeekBarChangeListener(stickerListener);

        // This setFrame runs while frameBounds is still null, so it uses the 150x150 default until
        // the delayed task finishes.
        setFrame(BitmapFactory.decodeFile(imagePath));

        bindEffectButtons();

    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with true means onPostExecute will not run, so no dialog is touched after the
        // activity is gone, and the progress dialog is dismissed here instead.
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.cancel(true);
            saveTask.progressDialog.dismiss();
        }

        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask.progressDialog.dismiss();
        }

    }

    /**
     * Handles request code 1 only: if granted, it opens whichever action cameraPending records; if
     * refused, it shows a message.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (cameraPending) {
                    openCamera();
                } else {
                    openImagePicker();
                }
            } else {
                Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Measures the transparent hole of mainPic and, when a photo exists, rebuilds the photo view
     * so it fits the new bounds.
     */
    private class FrameLoadTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        Bitmap captured;

        /**
         * Runs the per-pixel scan on the bitmap captured in onPreExecute.
         */
        protected Void doInBackground(Void... params) {
            computeFrameBounds(captured);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (selectedFrame != null) {
                BitmapItem item = (BitmapItem) selectedFrame.getTag();
                Bitmap frameBitmap = item.bitmap;
                // The photo is removed and created again, so setFrame applies the new frameBounds.
                // Its position, any gesture changes and its opacity start fresh, because
                // removeFrame resets the slider to 100.
                removeFrame();
                setFrame(frameBitmap);
                galleryButton.setImageResource(R.drawable.bm_delete_frame);
            }

        }

        /**
         * The dialog is always created so onPostExecute can dismiss it. It is only shown when there
         * is a frame to rebuild.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogHelper.createProgressDialog(MainActivityC.this);
            if (selectedFrame != null) {
                progressDialog.show();
            }
            // The frame is drawn on the main thread; only its hole is measured in the background.
            captured = captureView(mainPic);

        }
    }

    /**
     * One listener serves both sticker sliders, told apart by id. The opacity slider sets the
     * bound paint's alpha directly; the fading slider re-feathers the sticker from the original
     * bitmap in its tag.
     */
    public class StickerSeekListener extends SimpleSeekBarListener {
        Paint stickerPaint;
        StickerView sticker;
        TextSticker stickerTag;

        /**
         * Called from onAdjust each time a sticker shows its controls; a null view keeps the
         * previous tag.
         */
        public void bindSticker(Paint paint, StickerView view) {
            stickerPaint = paint;
            sticker = view;
            if (view != null) {
                stickerTag = (TextSticker) view.getTag();
            }
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress calls, such as those made in onAdjust, are ignored, so
            // syncing the sliders does not re-blend.
            if (!fromUser) {
                return;
            }
            if (seekBar.getId() == R.id.sbStickerFadding) {
                // While dragging, blendSticker returns null except at 1 and multiples of 10, and
                // those skipped values leave the stored opacity unchanged.
                Bitmap blend = blendSticker(stickerTag.getBitmap(), progress, false);
                if (blend != null) {
                    sticker.setSameBitmap(blend);
                    stickerTag.setOpacity(progress);
                    Log.e("blending", String.valueOf(progress));
                }
            } else {
                // The value is used directly as paint alpha, so the slider's range maps onto alpha
                // from 0 to 255.
                if (stickerPaint != null) {
                    stickerPaint.setAlpha(progress);
                }
                if (sticker != null) {
                    sticker.invalidate();
                }
            }
        }

        /**
         * On release, the blend is forced at the exact final value, so the sticker and its stored
         * opacity match the slider.
         */
        public void onStopTrackingTouch(SeekBar seekBar) {
            super.onStopTrackingTouch(seekBar);
            if (seekBar.getId() == R.id.sbStickerFadding) {
                Bitmap blend = blendSticker(stickerTag.getBitmap(), seekBar.getProgress(), true);
                if (blend != null) {
                    sticker.setSameBitmap(blend);
                    sticker.invalidate();
                }
                stickerTag.setOpacity(seekBar.getProgress());
            }
        }
    }

    /**
     * Renders the layout on the main thread, writes it to storage in the background, then
     * registers the file with the media scanner and offers to show the gallery.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, String> {
        Dialog progressDialog;
        Bitmap rendered;

        /**
         * Returns the path that FileStorage produced, and onPostExecute hands it to the media
         * scanner.
         */
        protected String doInBackground(Void... params) {
            return FileStorage.saveBitmap(ImageSource.GALLERY, rendered, MainActivityC.this);
        }

        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            progressDialog.dismiss();
            FileStorage.scanMediaFile(MainActivityC.this, path);
            // The saved dialog is shown after the ad closes, or right away when no ad is shown.
            boolean adShown = showInterstitial(new OnAdClosedListener() {
                public void onAdClosed() {
                    showSavedDialog();
                }
            });
            if (!adShown) {
                showSavedDialog();
            }

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the photo highlight and the sticker edit state before the layout is drawn
            // into the saved bitmap.
            deselectFrame();
            deselectSticker();
            progressDialog = ProgressDialogHelper.createProgressDialog(MainActivityC.this);
            progressDialog.show();
            // Views are drawn on the main thread; only the file is written in the background.
            rendered = renderLayout();
        }
    }
}
