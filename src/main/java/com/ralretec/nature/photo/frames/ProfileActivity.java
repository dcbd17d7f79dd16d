/*
 * Builds a photo composition: a picked image becomes a movable frame layer, image and text
 * stickers stack over it, colour effects tint the frame, and SaveLayoutTask renders and stores the
 * result. The frame is a pair of views made in addFrame: frameMain shows the image in
 * iconsContainer, and frameOverlay in iconsOverlay takes taps and forwards drags to it.
 * selectedView, frameImage, selectedSticker, stickerViews and pickMode are shared by the click
 * listeners, onActivityResult and the sticker callbacks. Picking runs gallery button, permission,
 * image picker, onActivityResult, cropImage, crop result, optional interstitial and then
 * applyPickedBitmap. pickMode chooses frame or sticker at the last step.
 */
package com.ralretec.nature.photo.frames;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import com.google.android.gms.ads.AdView;
import com.ralretec.nature.photo.frames.callback.BitmapLoadListener;
import com.ralretec.nature.photo.frames.dialog.TextDialogBuilder;
import com.ralretec.nature.photo.frames.gesture.ImageTouchListener;
import com.ralretec.nature.photo.frames.gesture.TouchCallback;
import com.ralretec.nature.photo.frames.view.StickerView;
import com.ralretec.nature.photo.frames.permission.PermissionUtils;
import com.ralretec.nature.photo.frames.util.BitmapHolder;
import com.ralretec.nature.photo.frames.util.BitmapItem;
import com.ralretec.nature.photo.frames.util.ColorMatrixFilters;
import com.ralretec.nature.photo.frames.util.FileStorage;
import com.ralretec.nature.photo.frames.util.FilePathResolver;
import com.ralretec.nature.photo.frames.util.FrameResources;
import com.ralretec.nature.photo.frames.util.ProgressDialogHelper;
import com.ralretec.nature.photo.frames.util.SimpleSeekBarListener;
import com.ralretec.nature.photo.frames.util.SnackbarHelper;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ProfileActivity extends InterstitialAdActivity {
    /**
     * Request code that onRequestPermissionsResult handles. Only its first grant result is
     * checked.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    SeekBar stickerFadingBar;
    /**
     * Frame overlay view; it stays non-null while a frame exists, even when deselected, and only
     * removeFrame clears it. galleryClick uses it to choose between picking a new frame and
     * removing the current one.
     */
    View selectedView = null;
    ImageButton effectsButton;
    SeekBar stickerOpacityBar;
    ImageView mainPic;
    ImageView frameImage;
    ImageButton nextButton;
    ImageButton stickersButton;
    /**
     * Checked by onBackPressed to decide whether to show confirmExit. It is cleared when saving
     * starts and when the user confirms leaving.
     */
    public boolean hasUnsavedChanges;
    SaveLayoutTask saveTask;
    ImageButton textButton;
    RelativeLayout iconsOverlay;
    LinearLayout frameOpacityPanel;
    ImageButton galleryButton;
    LinearLayout effectsPanel;
    LinearLayout stickerSeekPanel;
    StickerSeekListener stickerSeekListener;
    RelativeLayout iconsContainer;
    /**
     * Temp file the camera writes into. onActivityResult reads it back for request code 10.
     */
    File cameraFile;
    /**
     * 0 turns a cropped pick into the frame with a square crop. Any other value turns it into a
     * sticker scaled to at most 200dp and blurred.
     */
    private int pickMode;
    private boolean portrait;
    /**
     * After storage permission is granted, true opens the camera and false opens the image picker.
     */
    private boolean cameraPending;
    private StickerView selectedSticker;
    /**
     * Stickers in the order kept by onRaise, which moves a raised sticker to the end of the list.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * Returns an edge-faded copy of src, or null when it skips the work. An alpha of 0 counts as
     * 1. Unless forced, only multiples of 10 or 1 produce a bitmap, so a drag of the fading bar
     * only rebuilds every tenth step, and callers treat null as "keep the current bitmap". For
     * example, alpha 35 unforced gives null. Alpha 40 on a 600x900 bitmap gives radius 600/300*40
     * = 80.
     */
    private Bitmap blendBitmap(Bitmap src, int alpha, boolean force) {
        if (alpha == 0) alpha = 1;
        if (alpha % 10 == 0 || alpha == 1 || force) {
            int rad = calculateBlurRadius(src, alpha);
            // Small bitmaps can truncate to radius 0: a 100px short side with alpha 1 gives 0.33,
            // which becomes 0. BlurMaskFilter needs a positive radius.
            if (rad == 0) rad = 1;
            Log.e("blending", rad + ":" + alpha + "w:h" + src.getWidth() + "," + src.getHeight());
            return applyBlurMask(src, rad);
        }
        return null;
    }

    /**
     * Opens an image given as a URI string. File URIs whose path starts with /android_asset/ are
     * read from the app assets with that prefix stripped. Anything else is opened through
     * java.net.URL, so file, http and other URL schemes Java knows are accepted.
     */
    public static InputStream openImageStream(String imagePath, Context context) throws IOException {
        URI relativePathToImage = URI.create(imagePath);

        if (relativePathToImage.getScheme().equals("file") &&
                relativePathToImage.getPath().startsWith("/android_asset/")) {
            String relativePathWithinAssets =
                    relativePathToImage.getPath().replace("/android_asset/", "");
            InputStream assetStream =
                    context.getAssets().open(relativePathWithinAssets);
            return assetStream;
        } else {
            URL fileUrl = relativePathToImage.toURL();
            return fileUrl.openStream();
        }
    }

    /**
     * Adds a text sticker: the tag is marked as text and keeps the string and typeface so onEdit
     * can reopen the dialog prefilled. The view fills iconsOverlay, goes to the end of
     * stickerViews and becomes the selected sticker.
     */
    private void addTextSticker(Bitmap bitmap, String text, Typeface typeface) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setTag(new TextSticker(bitmap, true, text, typeface));
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerView);
                iconsOverlay.removeView(stickerView);
                stickerSeekPanel.setVisibility(View.GONE);
            }

            @Override
            public void onSelect(StickerView view) {
                // selectedSticker is non-null here, because every sticker is selected as it is
                // added.
                selectedSticker.setInEdit(false);
                selectedSticker = view;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onAdjust(StickerView view, Paint mPaint, boolean visible) {
                // Shows the sticker bars and points the shared StickerSeekListener at this
                // sticker's paint and view. Both bars are loaded from its current alpha and stored
                // opacity. The frame selection and effects panel are then hidden, so only one
                // control panel is visible at a time.
                stickerSeekPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {
                    stickerSeekListener.setTarget(mPaint, view);
                    stickerOpacityBar.setProgress(mPaint.getAlpha());

                    // Both sticker kinds carry a TextSticker tag, so this cast also holds for
                    // image stickers.
                    TextSticker tag = (TextSticker) view.getTag();

                    stickerFadingBar.setProgress(tag.getOpacity());
                    deselectFrame();
                    effectsPanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onEdit(final StickerView view) {
                TextSticker textSticker = (TextSticker) view.getTag();
                // Reopens the text dialog with the sticker's text and typeface. A new bitmap
                // replaces both the shown image and the tag, which resets any stored opacity to
                // the tag's default.
                new TextDialogBuilder(ProfileActivity.this).configure(false, textSticker.getText(), textSticker.getTypeface())
                        .setListener(new BitmapLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap, String text, Typeface typeface) {
                                if (bitmap != null) {
                                    view.setBitmap(bitmap);
                                    view.setTag(new TextSticker(bitmap, true, text, typeface));
                                    // An edit counts as unsaved only while a frame exists.
                                    if (selectedView != null) hasUnsavedChanges = true;

                                } else
                                    Toast.makeText(ProfileActivity.this, "Bitmap is null", Toast.LENGTH_LONG).show();
                            }
                        }).show();
            }

            @Override
            public void onRaise(StickerView view) {
                // Moves the sticker to the end of stickerViews; a sticker already last is left
                // alone.
                int index = stickerViews.indexOf(view);
                if (index == stickerViews.size() - 1) {
                    return;
                }
                StickerView stickerView = (StickerView) stickerViews.remove(index);
                stickerViews.add(stickerViews.size(), stickerView);
            }
        });
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        iconsOverlay.addView(stickerView, layoutParams2);
        stickerViews.add(stickerView);
        selectSticker(stickerView);
    }

    /**
     * Adds an image sticker. textSticker is built from the unblurred bitmap before any
     * reassignment, and the fading bar later blurs tag.getBitmap(), so each fade starts from that
     * image rather than stacking blurs. With shouldBlur, the shown bitmap is faded at level 50
     * (forced, so never null), opacity 50 is recorded, and paint alpha is set to 127 of 255.
     */
    private void addSticker(Bitmap bitmap, boolean shouldBlur) {
        final StickerView stickerView = new StickerView(this);
        TextSticker textSticker = new TextSticker(bitmap, false, "", null);
        if (shouldBlur) {
            bitmap = blendBitmap(bitmap, 50, true);
            textSticker.setOpacity(50);
            stickerView.getAlphaPaint().setAlpha(127);
        }
        stickerView.setBitmap(bitmap);
        stickerView.setTag(textSticker);
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerView);
                iconsOverlay.removeView(stickerView);
                stickerSeekPanel.setVisibility(View.GONE);
            }

            @Override
            public void onSelect(StickerView view) {
                selectedSticker.setInEdit(false);
                selectedSticker = view;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onAdjust(StickerView view, Paint mPaint, boolean visible) {
                stickerSeekPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {

                    stickerSeekListener.setTarget(mPaint, view);
                    stickerOpacityBar.setProgress(mPaint.getAlpha());
                    // Logs the alpha the opacity bar is loaded with.
                    Log.e("alpha", String.valueOf(mPaint.getAlpha()));

                    TextSticker tag = (TextSticker) view.getTag();

                    stickerFadingBar.setProgress(tag.getOpacity());
                    deselectFrame();
                    effectsPanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onEdit(final StickerView view) {

            }

            @Override
            public void onRaise(StickerView view) {
                int index = stickerViews.indexOf(view);
                if (index == stickerViews.size() - 1) {
                    return;
                }
                StickerView stickerView = (StickerView) stickerViews.remove(index);
                stickerViews.add(stickerViews.size(), stickerView);
            }
        });
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        iconsOverlay.addView(stickerView, layoutParams2);
        stickerViews.add(stickerView);
        selectSticker(stickerView);
    }

    /**
     * Clears any old frame highlight first, then marks the frame with the red background and its
     * BitmapItem flag. It shows the frame opacity bar and drops sticker selection and the effects
     * panel.
     */
    private void selectFrame(View frame) {
        deselectFrame();

        frame.setBackgroundResource(R.drawable.bg_rec_red);
        ((BitmapItem) frame.getTag()).selected = true;
        selectedView = frame;

        setFrameOpacityVisible(true);
        clearStickerSelection();
        effectsPanel.setVisibility(View.GONE);
    }


    /**
     * Takes edit mode off the previous sticker before giving it to the new one, so at most one
     * sticker is in edit.
     */
    private void selectSticker(StickerView stickerView) {
        if (selectedSticker != null) selectedSticker.setInEdit(false);

        selectedSticker = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Radius is alpha times the shorter side divided by 300, truncated. For example, 300x450 with
     * alpha 50 gives 50, and 150x200 with alpha 1 gives 0.5, which becomes 0.
     */
    private int calculateBlurRadius(Bitmap bitmap, int alpha) {
        if (alpha == 0) return 1;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size;
        if (width < height) size = width;
        else size = height;
        float scale = size / 300f;
        float rad = scale * alpha;
        return (int) rad;
    }

    /**
     * Picks a random resource id from FrameResources.getNoFrames() for mainPic.
     */
    private int pickRandomFrame() {
        List<Integer> noframes = FrameResources.getNoFrames();
        // With no frames there is none to show; resource 0 leaves mainPic empty.
        if (noframes.isEmpty()) return 0;
        int index = new Random().nextInt(noframes.size());
        return noframes.get(index);
    }

    /**
     * Reads the opacity bar's progress, which addFrame and frameOpacityListener use as a
     * percentage.
     */
    private int getFrameOpacity() {
        return ((SeekBar) findViewById(R.id.sbFrameOpacity)).getProgress();
    }

    /**
     * Draws rl_content at its current size into a new bitmap, so it must run after layout; a zero
     * width or height makes createBitmap throw. The result is also kept in
     * BitmapHolder.sharedBitmap.
     */
    private Bitmap renderLayout() {
        RelativeLayout filterLayout = (RelativeLayout) findViewById(R.id.rl_content);
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(filterLayout.getWidth(),
                    filterLayout.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError outOfMemoryError) {
            // On out-of-memory it retries with RGB_565, which uses two bytes per pixel instead of
            // four and has no alpha channel.
            bitmap = Bitmap.createBitmap(filterLayout.getWidth(),
                    filterLayout.getHeight(),
                    Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(bitmap);
        filterLayout.draw(canvas);
        BitmapHolder.sharedBitmap = bitmap;
        return bitmap;
    }

    /**
     * Picks one image with folders shown. The result arrives in onActivityResult through
     * ImagePicker.shouldHandle.
     */
    private void openImagePicker() {
        ImagePicker.create(this)
                .returnMode(ReturnMode.ALL)
                .folderMode(true)
                .single()
                .start();
    }

    /**
     * Starts a camera capture into a temp file under request code 10.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            cameraFile = FileStorage.getInstance(this)
                    .createImageFile(ImageSource.CAMERA, "TEMP_", ".jpg");
            // The temp file is deleted after creation, so its existence in onActivityResult shows
            // the camera wrote the photo.
            cameraFile.delete();
        } catch (Exception ioe) {
            Toast.makeText(this, "Please check SD card!", Toast.LENGTH_LONG).show();
            return;
        }

        Uri cameraUri;

        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= Build.VERSION_CODES.N) {
            takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            cameraUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".fileprovider", cameraFile);

        } else {
            cameraUri = Uri.fromFile(cameraFile);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(takePictureIntent, 10);

    }

    /**
     * Does nothing when no sticker has been added yet.
     */
    private void clearStickerSelection() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
            stickerSeekPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Routes results by request code. Code 1 returns from IconActivity with a sticker path. Code 2
     * returns from FramesActivity with a resource id. Codes 9 and 10 and ImagePicker results give
     * a file path that goes to cropImage. The crop result finally goes to applyPickedBitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onActivityResult", requestCode + ":" + resultCode);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            String imagePath = data.getStringExtra("image_path");
            // An empty path means the user chose to pick a photo from the gallery as a sticker, so
            // pickMode becomes 1 before the picker opens.
            if (imagePath.isEmpty()) {
                pickMode = 1;
                openImagePicker();
            } else
                try (InputStream stream = openImageStream(imagePath, this)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    addSticker(bitmap, false);
                    if (selectedView != null) hasUnsavedChanges = true;

                } catch (IOException e) {
                    e.printStackTrace();
                }

        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The returned resource replaces the mainPic image, falling back to lnadscape_frame_1
            // when the extra is missing.
            int frameId = data.getIntExtra("image_id", R.drawable.lnadscape_frame_1);
            mainPic.setImageResource(frameId);
            if (selectedView != null) deselectFrame();
        } else {
            String path;
            if (requestCode == 9 && resultCode == RESULT_OK) {
                if (data == null) {
                    Toast.makeText(this, "No Picture Selected", Toast.LENGTH_SHORT).show();
                    return;
                } else
                    path = FilePathResolver.getPath(this, data.getData());
            } else if (requestCode == 10) {
                // Without the file the capture was cancelled or failed, so nothing is cropped.
                if (cameraFile != null && cameraFile.exists())
                    path = cameraFile.getAbsolutePath();
                else return;
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                final CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    final Bitmap bitmap = BitmapFactory.decodeFile(FilePathResolver.getPath(this, result.getUri()));
                    // When showInterstitial returns false the bitmap is applied at once; otherwise
                    // applyPickedBitmap runs from the listener once the ad closes.
                    if (!showInterstitial(new OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            applyPickedBitmap(bitmap);
                        }
                    }))
                        applyPickedBitmap(bitmap);
                    return;

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_LONG).show();
                }

                // A cancelled crop is ignored; only the error code shows a message.
                return;
            } else if (ImagePicker.shouldHandle(requestCode, resultCode, data))
                path = ImagePicker.getFirstImageOrNull(data).getPath();
            else return;

            cropImage(path);
        }
    }

    /**
     * pickMode 0 makes the cropped bitmap the frame and switches the gallery button to its delete
     * icon. Other modes add it as a blurred sticker.
     */
    private void applyPickedBitmap(Bitmap bitmap) {
        if (pickMode == 0) {
            addFrame(bitmap);
            galleryButton.setImageResource(R.drawable.bm_delete_frame);
        } else {
            float scale = getResources().getDisplayMetrics().density;

            // Sizes are compared in dp so the cap is the same across screen densities. For
            // example, with density 2 an 800x400 px bitmap is 400x200 dp. The wider branch sets wt
            // = 400 px and ht = 400*0.5 = 200 px, giving 200x100 dp.
            float wdp = bitmap.getWidth() / scale;
            float hdp = bitmap.getHeight() / scale;
            // Limit sticker size to 200dp on the longer side
            if (wdp > 200 || hdp > 200)
                if (wdp > hdp) {
                    int wtdp = 200;
                    int wt = (int) (wtdp * scale);
                    int ht = (int) (wt * ((float) hdp / (float) wdp));
                    bitmap = Bitmap.createScaledBitmap(bitmap, wt, ht, true);
                } else {
                    int htdp = 200;
                    int ht = (int) (htdp * scale);
                    int wt = (int) (ht * ((float) wdp / (float) hdp));
                    bitmap = Bitmap.createScaledBitmap(bitmap, wt, ht, true);
                }


            addSticker(bitmap, true);
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes the dialog is shown and the activity stays open until the user
        // confirms.
        if (hasUnsavedChanges) confirmExit();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation and the no-title feature are set before setContentView. requestWindowFeature
        // throws if it is called after content is added.
        portrait = getIntent().getBooleanExtra("extra_portrait", false);
        if (portrait) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_profile);

        galleryButton = (ImageButton) findViewById(R.id.ibGallery);


        effectsPanel = (LinearLayout) findViewById(R.id.effects_scroll);

        getInterstitialHolder().load();


        loadBanner((AdView) findViewById(R.id.adView));

        iconsContainer = (RelativeLayout) findViewById(R.id.rlIconsContainer);
        iconsOverlay = (RelativeLayout) findViewById(R.id.rlIconsContainerOverLay);

        // Touching empty space clears frame and sticker selection. Returning false leaves the
        // event unconsumed, so other handling still sees it.
        iconsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                deselectFrame();
                clearStickerSelection();
                return false;
            }
        });

        findViewById(R.id.rl_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                deselectFrame();
                clearStickerSelection();
                return false;
            }
        });

        mainPic = (ImageView) findViewById(R.id.ivMainPic);

        // mainPic starts with a random resource from FrameResources; resource 0 leaves it empty.
        int randomFrameId = pickRandomFrame();
        String simpleImagePath = getIntent().getStringExtra("extra_image_path");

        mainPic.setImageResource(randomFrameId);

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

        frameOpacityPanel = (LinearLayout) findViewById(R.id.ll_frame_opacity_seekbar);

        // The listener starts with a detached Paint and no sticker until onAdjust retargets it, so
        // early opacity-bar moves change nothing visible.
        stickerSeekListener = new StickerSeekListener();
        stickerSeekListener.setTarget(new Paint(), null);
        stickerSeekPanel = (LinearLayout) findViewById(R.id.ll_sticker_seekbar);
        stickerOpacityBar = (SeekBar) findViewById(R.id.sbStickerOpacity);
        stickerFadingBar = (SeekBar) findViewById(R.id.sbStickerFadding);

        stickerOpacityBar.setOnSeekBarChangeListener(stickerSeekListener);
        stickerFadingBar.setOnSeekBarChangeListener(stickerSeekListener);

        // The image path passed in becomes the first frame, which is why the gallery button starts
        // as the delete icon.
        Bitmap bitmap = BitmapFactory.decodeFile(simpleImagePath);
        addFrame(bitmap);
        galleryButton.setImageResource(R.drawable.bm_delete_frame);
        setupEffectButtons();
    }

    /**
     * Tints each effect button with its filter as a preview, in the same order effectClick uses
     * for tags 0 to 22.
     */
    private void setupEffectButtons() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask gets onCancelled rather than onPostExecute, so no dialog is shown
        // on a destroyed activity, and the progress dialog is dismissed here instead.
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.cancel(true);
            saveTask.progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the first grant result decides; an empty array means the request was cancelled.
        switch (requestCode) {
            case REQUEST_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (cameraPending) openCamera();
                    else openImagePicker();
                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Returns a copy of b whose edges fade out. A rectangle inset by rad is drawn through a NORMAL
     * blur mask, giving an opaque centre with soft edges. The bitmap is then drawn with SRC_IN,
     * which keeps source pixels only where that mask has alpha. For example, with rad 50 on
     * 300x300, the rectangle runs from 50 to 250 and fades across roughly 50px on each side.
     */
    public Bitmap applyBlurMask(Bitmap b, int rad) {
        Bitmap result = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        BlurMaskFilter filter = new BlurMaskFilter(rad, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(filter);

        Path path = new Path();
        path.moveTo(rad, rad);
        path.lineTo(canvas.getWidth() - rad, rad);
        path.lineTo(canvas.getWidth() - rad, canvas.getHeight() - rad);
        path.lineTo(rad, canvas.getHeight() - rad);
        path.lineTo(rad, rad);
        path.close();

        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(b, 0, 0, paint);
        return result;
    }

    /**
     * Creates the frame pair or, when a frame exists, only swaps the bitmap on iconsContainer's
     * first child. That relies on frameMain being child 0. frameMain shows the image with
     * CENTER_CROP. frameOverlay sits in iconsOverlay above it and carries a BitmapItem linking
     * back to frameMain, so removeFrame can remove both. The frame starts at the opacity bar's
     * percentage and marks the work as unsaved.
     */
    public void addFrame(Bitmap bitmap) {
        if (frameImage != null) {
            // only change frame
            ImageView overlay = (ImageView) iconsContainer.getChildAt(0);
            overlay.setImageBitmap(bitmap);
            return;
        }

        final ImageView frameMain = new ImageView(this);
        frameMain.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final ImageView frameOverlay = new ImageView(this);

        frameMain.setImageBitmap(bitmap);
        frameMain.setTag(new BitmapItem(bitmap, true, false, null));
        frameOverlay.setTag(new BitmapItem(bitmap, true, false, frameMain));
        selectFrame(frameOverlay);

        final ImageTouchListener touch = new ImageTouchListener();
        frameMain.setOnTouchListener(touch);
        // Taps on the overlay select the frame. Other touches are forwarded to frameMain's own
        // listener, so dragging the overlay moves the image below it.
        frameOverlay.setOnTouchListener(new ImageTouchListener().setCallback(new TouchCallback() {
            @Override
            public void onTap(View view) {
                selectFrame(view);
            }

            @Override
            public boolean onForwardTouch(View v, MotionEvent e) {
                touch.onTouch(frameMain, e);
                return false;
            }
        }));
        selectedView = frameOverlay;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        iconsContainer.addView(frameMain, layoutParams);
        iconsOverlay.addView(frameOverlay, layoutParams);
        frameMain.setAlpha(getFrameOpacity() * 0.01f);
        frameImage = frameMain;
        hasUnsavedChanges = true;
    }

    /**
     * Frame picks are cropped square with a 1:1 aspect ratio; sticker picks keep a free aspect
     * ratio. The result returns with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void cropImage(String imagePath) {
        CropImage.ActivityBuilder activityBuilder;

        if (pickMode == 0)
            activityBuilder = CropImage.activity(Uri.fromFile(new File(imagePath)))
                    .setAspectRatio(1, 1);
        else
            activityBuilder = CropImage.activity(Uri.fromFile(new File(imagePath)));

        activityBuilder.start(this);

    }

    public void setFrameOpacityVisible(boolean visible) {
        frameOpacityPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * @param view active view
     */
    public void deselectView(View view) {
        if (view != null) {
            view.setBackgroundResource(R.drawable.bg_rec_transparent);
            BitmapItem item = (BitmapItem) view.getTag();
            item.selected = false;
            setFrameOpacityVisible(false);
        }
    }

    /**
     * The clicked view's tag must be a numeric string from 0 to 22, or parseInt throws. Each
     * number applies one filter to frameImage. Other numbers, or no frame, change nothing.
     */
    public void effectClick(View view) {
        int effect = Integer.parseInt((String) view.getTag());
        if (frameImage == null) return;
        if (effect == 0) {
            ColorMatrixFilters.applyIdentity(frameImage);
        } else if (effect == 1) {
            ColorMatrixFilters.applyGrayscale(frameImage);
        } else if (effect == 2) {
            ColorMatrixFilters.applySepia(frameImage);
        } else if (effect == 3) {
            ColorMatrixFilters.applyHighlightFade(frameImage);
        } else if (effect == 4) {
            ColorMatrixFilters.applyExtremeContrast(frameImage);
        } else if (effect == 5) {
            ColorMatrixFilters.applyMidContrast(frameImage);
        } else if (effect == 6) {
            ColorMatrixFilters.applyDoubleGain(frameImage);
        } else if (effect == 7) {
            ColorMatrixFilters.applyLiftShadows(frameImage);
        } else if (effect == 8) {
            ColorMatrixFilters.applyInvertedTint(frameImage);
        } else if (effect == 9) {
            ColorMatrixFilters.applyNegativeWarm(frameImage);
        } else if (effect == 10) {
            ColorMatrixFilters.applyWarmContrast(frameImage);
        } else if (effect == 11) {
            ColorMatrixFilters.applyInvertedLuminance(frameImage);
        } else if (effect == 12) {
            ColorMatrixFilters.applyBlueShift(frameImage);
        } else if (effect == 13) {
            ColorMatrixFilters.applySilhouette(frameImage);
        } else if (effect == 14) {
            ColorMatrixFilters.applyVividBoost(frameImage);
        } else if (effect == 15) {
            ColorMatrixFilters.applyWarmBoost(frameImage);
        } else if (effect == 16) {
            ColorMatrixFilters.applyCoolBoost(frameImage);
        } else if (effect == 17) {
            ColorMatrixFilters.applyContrastBoost(frameImage);
        } else if (effect == 18) {
            ColorMatrixFilters.applyFadedTone(frameImage);
        } else if (effect == 19) {
            ColorMatrixFilters.applyPastel(frameImage);
        } else if (effect == 20) {
            ColorMatrixFilters.applyMutedTone(frameImage);
        } else if (effect == 21) {
            ColorMatrixFilters.applyLowSaturation(frameImage);
        } else if (effect == 22) {
            ColorMatrixFilters.applyDarkShadow(frameImage);
        }
    }

    /**
     * Maps progress to view alpha as a percentage, so 100 is opaque and 50 is half. Changes made
     * with no frame are ignored.
     */
    SimpleSeekBarListener frameOpacityListener = new SimpleSeekBarListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (frameImage != null) {
                frameImage.setAlpha(progress * .01f);
                hasUnsavedChanges = true;
            }
        }

    };
    /**
     * With no frame, the gallery button picks a new one in frame mode, asking for storage
     * permission first if needed. With a frame, the same button removes it.
     */
    View.OnClickListener galleryClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.ibGallery) {
                if (selectedView == null) {
                    pickMode = 0;

                    if (PermissionUtils.hasStoragePermission(ProfileActivity.this)) {
                        openImagePicker();
                    } else {
                        cameraPending = false;
                        PermissionUtils.requestPermission(ProfileActivity.this);

                    }
                } else {
                    removeFrame();
                    effectsPanel.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Only clears the highlight; selectedView keeps pointing at the frame.
     */
    public void deselectFrame() {
        deselectView(selectedView);
    }

    /**
     * Removes the visible image through the overlay's BitmapItem link, then the overlay itself.
     * The opacity bar is reset to 100 so the next addFrame starts opaque.
     */
    public void removeFrame() {
        if (selectedView != null) {
            BitmapItem item = (BitmapItem) selectedView.getTag();
            iconsContainer.removeView(item.imageView);
            iconsOverlay.removeView(selectedView);
            selectedView = null;
            galleryButton.setImageResource(R.drawable.gallery_presed);
            frameImage = null;
            setFrameOpacityVisible(false);
            ((SeekBar) findViewById(R.id.sbFrameOpacity)).setProgress(100);
        } else {
            SnackbarHelper.showSnackbar(this, "No view is added!");
        }
    }

    /**
     * Yes clears hasUnsavedChanges before calling onBackPressed, so that call reaches the default
     * back handling instead of reopening this dialog.
     */
    public void confirmExit() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Save Changes");
        alert.setMessage("Are you sure you want to move back without saving changes?\nYour changes will be lost");

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                hasUnsavedChanges = false;
                onBackPressed();
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }

    /**
     * Effects toggles the panel, but only opens it when a frame exists. Frames opens
     * FramesActivity under request code 2. Stickers opens IconActivity under the default code 1.
     * Next starts saving and clears the unsaved flag.
     */
    View.OnClickListener toolbarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            int requestCode = 1;
            switch (v.getId()) {
                case R.id.ibEffects:

                    // The panel can always be closed, even with no frame.
                    boolean isShown = effectsPanel.getVisibility() == View.VISIBLE;
                    if (!isShown && frameImage == null) {
                        Toast.makeText(ProfileActivity.this, "No view is added!", Toast.LENGTH_LONG).show();
                    } else {
                        effectsPanel.setVisibility(isShown ? View.GONE : View.VISIBLE);
                        if (selectedView != null) deselectFrame();

                        clearStickerSelection();
                    }

                    return;
                case R.id.ibFrames:
                    intent = new Intent(ProfileActivity.this, FramesActivity.class);
                    intent.putExtra("extra_mode", 2);
                    requestCode = 2;
                    break;
                case R.id.iv_effect_cross:
                    effectsPanel.setVisibility(View.GONE);
                    return;
                case R.id.ibStickers:
                    intent = new Intent(ProfileActivity.this, IconActivity.class);
                    intent.putExtra("mode", 0);
                    break;
                case R.id.ibNext:
                    saveTask = new SaveLayoutTask();
                    saveTask.execute();
                    hasUnsavedChanges = false;
                    return;
                default:
                    return;
            }
            startActivityForResult(intent, requestCode);
            overridePendingTransition(0, 0);
        }
    };


    View.OnClickListener textClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog starts empty; a returned bitmap becomes a new text sticker.
            if (view.getId() == R.id.ibText) {
                new TextDialogBuilder(ProfileActivity.this).configure(false, null, null)
                        .setListener(new BitmapLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap, String text, Typeface typeface) {
                                if (bitmap != null) {
                                    addTextSticker(bitmap, text, typeface);
                                    if (selectedView != null) hasUnsavedChanges = true;

                                } else
                                    Toast.makeText(ProfileActivity.this, "Bitmap is null", Toast.LENGTH_LONG).show();
                            }
                        }).show();
            }
        }
    };

    /**
     * The dialog cannot be dismissed by tapping outside it. No calls onBackPressed, which leaves
     * the screen because saving already cleared hasUnsavedChanges.
     */
    public void showSaveSuccess() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle("Image Saved Successfully!");
        alert.setMessage("Do You Want To See Your Creations?");

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                startActivity(new Intent(ProfileActivity.this, GalleryActivity.class));
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                onBackPressed();
            }
        });

        alert.create().show();
    }

    /**
     * Saves the composition, with work split across threads: onPreExecute renders on the UI
     * thread, doInBackground writes the file, and onPostExecute shows the result.
     */
    private class SaveLayoutTask extends AsyncTask<Void, Void, String> {

        Dialog progressDialog;
        Bitmap rendered;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Selections are cleared before rendering so the red frame border and sticker edit
            // state are not drawn into the saved image.
            deselectFrame();
            clearStickerSelection();

            progressDialog = ProgressDialogHelper.createProgressDialog(ProfileActivity.this);
            progressDialog.show();
            // Views are drawn on the main thread; only the file is written in the background.
            rendered = renderLayout();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Returns the path of the saved file, which onPostExecute passes to the media scan.
            return FileStorage.saveBitmap(ImageSource.GALLERY, rendered, ProfileActivity.this);
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            // The scan runs before the success dialog, whether or not an interstitial is shown
            // first.
            FileStorage.scanMediaFile(ProfileActivity.this, result);

            if (!showInterstitial(new OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    showSaveSuccess();
                }
            }))
                showSaveSuccess();

        }
    }

    /**
     * Shared listener for both sticker bars, retargeted by onAdjust. The opacity bar sets the
     * sticker paint's alpha. The fading bar replaces the shown bitmap with an edge-faded copy of
     * the tag's stored bitmap.
     */
    public class StickerSeekListener extends SimpleSeekBarListener {
        Paint paint;
        StickerView sticker;
        TextSticker tag;

        /**
         * A null view keeps the previous tag, so only the paint and sticker fields change.
         */
        public void setTarget(Paint paint, StickerView stickerView) {
            this.paint = paint;
            sticker = stickerView;
            if (stickerView != null) {
                tag = (TextSticker) stickerView.getTag();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean byTouch) {
            // Changes from setProgress in onAdjust are ignored, so loading a sticker's values does
            // not re-blur it.
            if (!byTouch) return;
            if (seekBar.getId() == R.id.sbStickerFadding) {
                // While dragging, only steps where blendBitmap returns a bitmap update the sticker
                // and record the opacity.
                Bitmap bitmap = blendBitmap(tag.getBitmap(), progress, false);
                if (bitmap != null) {
                    sticker.setSameBitmap(bitmap);
                    tag.setOpacity(progress);
                    Log.e("blending", String.valueOf(progress));
                }
            } else {
                // Alpha uses progress directly, so the bar's range maps onto paint alpha.
                if (paint != null) paint.setAlpha(progress);
                if (sticker != null) sticker.invalidate();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the final value is applied with force, so an end value that is not a
            // multiple of 10, such as 37, still takes effect. The forced call always returns a
            // bitmap, so the opacity is always recorded.
            super.onStopTrackingTouch(seekBar);

            if (seekBar.getId() == R.id.sbStickerFadding) {
                Bitmap bitmap = blendBitmap(tag.getBitmap(), seekBar.getProgress(), true);
                if (bitmap != null) {
                    sticker.setSameBitmap(bitmap);
                    sticker.invalidate();
                }

                tag.setOpacity(seekBar.getProgress());
            }
        }


    }
}
