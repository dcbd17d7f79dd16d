/*
 * Shows one photo inside a chosen collage layout, lets the user apply colour filters to a zoomable
 * main view, and saves the whole collage as an image. onCreate decodes the photo from the intent
 * path, tints the filter preview buttons and loads layout 0. snapClick swaps layouts through
 * loadCollage. effectClick filters mainImageView and then calls touchListener.onChanged, which
 * copies the main view's rendered pixels into the layout's mask views. The view fields are
 * re-bound on every layout load, and effectCount is shared by layout and filter actions so that an
 * interstitial is tried on every fifth action.
 */
package com.ralretec.nature.photo.frames;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralretec.nature.photo.frames.custom.TouchImageView;
import com.ralretec.nature.photo.frames.mask.PorterShapeImageView;
import com.ralretec.nature.photo.frames.util.ColorMatrixFilters;
import com.ralretec.nature.photo.frames.util.FileStorage;
import com.ralretec.nature.photo.frames.util.ProgressDialogHelper;

public class SnapActivity extends InterstitialAdActivity {

    /**
     * Holds the most recent save task so onDestroy can cancel it. Each save tap replaces it with a
     * new task.
     */
    SaveImageTask saveTask;
    /**
     * Both fields are bound to the same R.id.snap_container view in onCreate, so the container
     * that loadCollage fills is also the one captureCollage draws.
     */
    RelativeLayout snapContainer, collageContainer;
    HorizontalScrollView mirrorScroll, effectsScroll;
    /**
     * Re-bound by every loadCollage call, so these always point into the layout currently shown.
     * Views that the current layout lacks are null.
     */
    TouchImageView mainImageView;
    PorterShapeImageView imageView1, imageView2, imageView3, imageView4, imageView5,
            imageView6, imageView7, imageView8, imageView9, imageView10;
    /**
     * Decoded once in onCreate and reused as the starting image for every layout that is loaded.
     */
    Bitmap sourceBitmap;
    /**
     * Counts layout loads and filter taps together. checkAdCounter reads it to decide when to try
     * an interstitial.
     */
    private int effectCount = 0;

    // ==================== LAYOUT MAP ====================

    public static final int[] COLLAGE_LAYOUTS = {
            R.layout.collage_1, R.layout.collage_2, R.layout.collage_3,
            R.layout.collage_4, R.layout.collage_5, R.layout.collage_6,
            R.layout.collage_7, R.layout.collage_8, R.layout.collage_9,
            R.layout.collage_10, R.layout.collage_11, R.layout.collage_12,
            R.layout.collage_13, R.layout.collage_14, R.layout.collage_15,
            R.layout.collage_16, R.layout.collage_17, R.layout.collage_18,
            R.layout.collage_19
    };

    /**
     * Set only by snapClick. Its default of 0 matches the loadCollage(0) call in onCreate. It
     * selects which mask views onChanged fills.
     */
    private int collageIndex;

    // ==================== TOUCH LISTENER ====================

    TouchImageView.TouchImageViewListener touchListener =
            new TouchImageView.TouchImageViewListener() {
                @Override
                public void onChanged() {
                    // Runs after gestures on the main view and after each filter tap. It snapshots
                    // what the main view currently draws, filter and zoom included, so every mask
                    // view shows the same framed image.
                    mainImageView.setDrawingCacheEnabled(true);
                    Bitmap b = mainImageView.getDrawingCache();
                    // No cache can be produced, for example before the view has a size, so the
                    // copies keep their previous image.
                    if (b == null) return;
                    Bitmap effectBitmap = Bitmap.createBitmap(b);

                    // Views 1 and 2 are dereferenced without a null check for every index, so
                    // every collage layout must define iv_Image1 and iv_Image2.
                    imageView1.setImageBitmap(effectBitmap);
                    imageView2.setImageBitmap(effectBitmap);

                    // Each branch names the extra mask views its layout index is expected to
                    // contain. Index 5 fills views 3 through 10, index 8 fills none, and index 13
                    // fills only view 3. When a layout gains or loses a view, its branch must
                    // change to match.
                    if (collageIndex == 0 || collageIndex == 1 || collageIndex == 2) {
                        imageView3.setImageBitmap(effectBitmap);
                        imageView4.setImageBitmap(effectBitmap);
                        imageView5.setImageBitmap(effectBitmap);

                    } else if (collageIndex == 3 || collageIndex == 4) {
                        imageView3.setImageBitmap(effectBitmap);
                        imageView4.setImageBitmap(effectBitmap);
                        imageView5.setImageBitmap(effectBitmap);
                        imageView6.setImageBitmap(effectBitmap);

                    } else if (collageIndex == 5) {
                        imageView3.setImageBitmap(effectBitmap);
                        imageView4.setImageBitmap(effectBitmap);
                        imageView5.setImageBitmap(effectBitmap);
                        imageView6.setImageBitmap(effectBitmap);
                        imageView7.setImageBitmap(effectBitmap);
                        imageView8.setImageBitmap(effectBitmap);
                        imageView9.setImageBitmap(effectBitmap);
                        imageView10.setImageBitmap(effectBitmap);

                    } else if (collageIndex == 6) {
                        imageView3.setImageBitmap(effectBitmap);
                        imageView4.setImageBitmap(effectBitmap);
                        imageView5.setImageBitmap(effectBitmap);
                        imageView6.setImageBitmap(effectBitmap);

                    } else if (collageIndex == 7) {
                        imageView3.setImageBitmap(effectBitmap);
                        imageView4.setImageBitmap(effectBitmap);
                        imageView5.setImageBitmap(effectBitmap);

                    } else if (collageIndex == 8) {
                        // no extra views

                    } else if (collageIndex == 9) {
                        imageView3.setImageBitmap(effectBitmap);
                        imageView4.setImageBitmap(effectBitmap);
                        imageView5.setImageBitmap(effectBitmap);
                        imageView6.setImageBitmap(effectBitmap);

                    } else if (collageIndex == 10) {
                        imageView3.setImageBitmap(effectBitmap);
                        imageView4.setImageBitmap(effectBitmap);
                        imageView5.setImageBitmap(effectBitmap);
                        imageView6.setImageBitmap(effectBitmap);

                    } else if (collageIndex == 11) {
                        imageView3.setImageBitmap(effectBitmap);
                        imageView4.setImageBitmap(effectBitmap);
                        imageView5.setImageBitmap(effectBitmap);
                        imageView6.setImageBitmap(effectBitmap);

                    } else if (collageIndex == 12) {
                        imageView3.setImageBitmap(effectBitmap);
                        imageView4.setImageBitmap(effectBitmap);
                        imageView5.setImageBitmap(effectBitmap);
                        imageView6.setImageBitmap(effectBitmap);

                    } else if (collageIndex == 13) {
                        imageView3.setImageBitmap(effectBitmap);

                    } else if (collageIndex == 14) {
                        imageView3.setImageBitmap(effectBitmap);
                        imageView4.setImageBitmap(effectBitmap);
                        imageView5.setImageBitmap(effectBitmap);

                    } else if (collageIndex == 15) {
                        imageView3.setImageBitmap(effectBitmap);
                        imageView4.setImageBitmap(effectBitmap);
                        imageView5.setImageBitmap(effectBitmap);
                        imageView6.setImageBitmap(effectBitmap);
                        imageView7.setImageBitmap(effectBitmap);

                    } else if (collageIndex == 16 || collageIndex == 17) {
                        imageView3.setImageBitmap(effectBitmap);
                        imageView4.setImageBitmap(effectBitmap);
                        imageView5.setImageBitmap(effectBitmap);
                        imageView6.setImageBitmap(effectBitmap);

                    } else if (collageIndex == 18) {
                        imageView3.setImageBitmap(effectBitmap);
                    }
                }
            };

    // ==================== LOAD COLLAGE ====================

    private void loadCollage(int index) {
        // Clears the previous layout so only one collage is ever inside the container.
        collageContainer.removeAllViews();

        // With attachToRoot set to true, inflate returns the container itself, so the lookups
        // below search only the newly added layout. An index outside 0 to 18 throws here.
        View collageView = LayoutInflater.from(this).inflate(
                COLLAGE_LAYOUTS[index], collageContainer, true);

        // mainImageView is used without a null check, so each layout must contain mainTouchView.
        mainImageView = collageView.findViewById(R.id.mainTouchView);
        imageView1 = collageView.findViewById(R.id.iv_Image1);
        imageView2 = collageView.findViewById(R.id.iv_Image2);
        imageView3 = collageView.findViewById(R.id.iv_Image3);
        imageView4 = collageView.findViewById(R.id.iv_Image4);
        imageView5 = collageView.findViewById(R.id.iv_Image5);
        imageView6 = collageView.findViewById(R.id.iv_Image6);
        imageView7 = collageView.findViewById(R.id.iv_Image7);
        imageView8 = collageView.findViewById(R.id.iv_Image8);
        imageView9 = collageView.findViewById(R.id.iv_Image9);
        imageView10 = collageView.findViewById(R.id.iv_Image10);

        mainImageView.setImageBitmap(sourceBitmap);

        // Layouts have different numbers of mask views. IDs a layout lacks come back null and are
        // skipped.
        if (imageView1 != null) imageView1.setImageBitmap(sourceBitmap);
        if (imageView2 != null) imageView2.setImageBitmap(sourceBitmap);
        if (imageView3 != null) imageView3.setImageBitmap(sourceBitmap);
        if (imageView4 != null) imageView4.setImageBitmap(sourceBitmap);
        if (imageView5 != null) imageView5.setImageBitmap(sourceBitmap);
        if (imageView6 != null) imageView6.setImageBitmap(sourceBitmap);
        if (imageView7 != null) imageView7.setImageBitmap(sourceBitmap);
        if (imageView8 != null) imageView8.setImageBitmap(sourceBitmap);
        if (imageView9 != null) imageView9.setImageBitmap(sourceBitmap);
        if (imageView10 != null) imageView10.setImageBitmap(sourceBitmap);

        // Registers the listener on the new main view, because the old view was removed along with
        // the previous layout.
        mainImageView.setOnTouchImageViewListener(touchListener);
        // Switching layouts counts toward the interstitial. Because onCreate calls loadCollage(0),
        // the count starts at 1.
        effectCount++;
        checkAdCounter();
    }

    // ==================== EFFECT BUTTONS ====================

    private void setupEffectButtons() {
        // Tints each preview button with its own filter. The order mirrors the tag chain in
        // effectClick, running from effect1 with tag 0 up to effect23 with tag 22, so both lists
        // must be edited together.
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

    // ==================== AD COUNTER ====================

    private void checkAdCounter() {
        // Tries an ad on each multiple of five. If none is loaded, the count steps back so the
        // next action retries. For example, the count goes from 4 to 5 with no ad ready, returns
        // to 4, and the next action reaches 5 again.
        if (effectCount % 5 == 0) {
            if (!showIfLoaded()) {
                effectCount--;
            }
        }
    }

    // ==================== CAPTURE ====================

    private Bitmap captureCollage() {
        Bitmap bitmap;
        try {
            // The container must already be laid out, because a zero width or height makes
            // createBitmap throw.
            bitmap = Bitmap.createBitmap(snapContainer.getWidth(), snapContainer.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // Falls back to 2 bytes per pixel instead of 4, with no alpha. A 1080 by 1080 capture
            // drops from 4,665,600 bytes to 2,332,800.
            bitmap = Bitmap.createBitmap(snapContainer.getWidth(), snapContainer.getHeight(), Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(bitmap);
        // Renders the container and everything in it, which includes the main view and all mask
        // views, into the new bitmap.
        snapContainer.draw(canvas);
        return bitmap;
    }

    // ==================== CLICK HANDLERS ====================

    public void effectClick(View view) {
        // Each effect button's tag must be a numeric string, or parseInt throws. A tag outside 0
        // to 22 changes no filter but still refreshes the copies and counts toward the ad.
        int tag = Integer.parseInt((String) view.getTag());

        if (tag == 0) {
            ColorMatrixFilters.applyIdentity(mainImageView);
        } else if (tag == 1) {
            ColorMatrixFilters.applyGrayscale(mainImageView);
        } else if (tag == 2) {
            ColorMatrixFilters.applySepia(mainImageView);
        } else if (tag == 3) {
            ColorMatrixFilters.applyHighlightFade(mainImageView);
        } else if (tag == 4) {
            ColorMatrixFilters.applyExtremeContrast(mainImageView);
        } else if (tag == 5) {
            ColorMatrixFilters.applyMidContrast(mainImageView);
        } else if (tag == 6) {
            ColorMatrixFilters.applyDoubleGain(mainImageView);
        } else if (tag == 7) {
            ColorMatrixFilters.applyLiftShadows(mainImageView);
        } else if (tag == 8) {
            ColorMatrixFilters.applyInvertedTint(mainImageView);
        } else if (tag == 9) {
            ColorMatrixFilters.applyNegativeWarm(mainImageView);
        } else if (tag == 10) {
            ColorMatrixFilters.applyWarmContrast(mainImageView);
        } else if (tag == 11) {
            ColorMatrixFilters.applyInvertedLuminance(mainImageView);
        } else if (tag == 12) {
            ColorMatrixFilters.applyBlueShift(mainImageView);
        } else if (tag == 13) {
            ColorMatrixFilters.applySilhouette(mainImageView);
        } else if (tag == 14) {
            ColorMatrixFilters.applyVividBoost(mainImageView);
        } else if (tag == 15) {
            ColorMatrixFilters.applyWarmBoost(mainImageView);
        } else if (tag == 16) {
            ColorMatrixFilters.applyCoolBoost(mainImageView);
        } else if (tag == 17) {
            ColorMatrixFilters.applyContrastBoost(mainImageView);
        } else if (tag == 18) {
            ColorMatrixFilters.applyFadedTone(mainImageView);
        } else if (tag == 19) {
            ColorMatrixFilters.applyPastel(mainImageView);
        } else if (tag == 20) {
            ColorMatrixFilters.applyMutedTone(mainImageView);
        } else if (tag == 21) {
            ColorMatrixFilters.applyLowSaturation(mainImageView);
        } else if (tag == 22) {
            ColorMatrixFilters.applyDarkShadow(mainImageView);
        }

        // Only mainImageView receives the filter, so the copies are refreshed here to show it in
        // the mask views.
        touchListener.onChanged();
        effectCount++;
        checkAdCounter();
    }

    public void loadBannerAd() {
        // Must run after setContentView, because adView is looked up in the inflated activity_snap
        // layout.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("EC7D4A2303F0A3F7A3BCD5EB6C5D7867").build();
        adView.loadAd(adRequest);
    }

    public void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog only closes through one of its two buttons.
        builder.setCancelable(false);
        builder.setTitle("Image Saved Successfully!");
        builder.setMessage("Do You Want To See Your Creations?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(SnapActivity.this, GalleryActivity.class));
                // Finishing here means pressing back in the gallery does not return to this
                // screen.
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Goes through the override below, which both leaves the activity and tries an
                // interstitial.
                onBackPressed();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and only then is an interstitial tried.
        super.onBackPressed();
        showIfLoaded();
    }

    // ==================== LIFECYCLE ====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById call below, since they all search this layout.
        setContentView(R.layout.activity_snap);

        snapContainer = (RelativeLayout) findViewById(R.id.snap_container);
        loadBannerAd();
        effectsScroll = (HorizontalScrollView) findViewById(R.id.effects_scroll);
        mirrorScroll = (HorizontalScrollView) findViewById(R.id.mirror_scroll);
        collageContainer = (RelativeLayout) findViewById(R.id.snap_container);
        // getSupportActionBar() is dereferenced directly, so the theme must provide an action bar.
        getSupportActionBar().hide();

        String imagePath = getIntent().getStringExtra("snap_image_path");
        // decodeFile returns null when the path is missing or the file cannot be decoded, and that
        // null is then set on every view.
        sourceBitmap = BitmapFactory.decodeFile(imagePath);

        // Previews are set up before the first layout loads. loadCollage(0) also increments
        // effectCount.
        setupEffectButtons();
        loadCollage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) means onPostExecute is not called, so no dialog is shown for a destroyed
        // activity, and the progress dialog is dismissed here instead.
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.cancel(true);
            saveTask.progressDialog.dismiss();
        }
    }

    // ==================== BOTTOM NAV ====================

    public void onbottomlayot(View view) {
        // The effects and layout panels exclude each other. Opening one hides the other, and
        // tapping the same button again toggles its own panel.
        switch (view.getId()) {
            case R.id.effectbtn_layout:
                mirrorScroll.setVisibility(View.GONE);
                effectsScroll.setVisibility(
                        effectsScroll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;

            case R.id.savebtn_layout:
                // A new task is made on every tap, because an AsyncTask can run only once.
                saveTask = new SaveImageTask();
                saveTask.execute();
                break;

            case R.id.snapbtn_layout:
                effectsScroll.setVisibility(View.GONE);
                mirrorScroll.setVisibility(
                        mirrorScroll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
    }

    public void snapClick(View view) {
        // Tags are expected to run from 0 to 18 to match COLLAGE_LAYOUTS. collageIndex is set
        // before the load so the next onChanged picks the branch for this layout.
        int tag = Integer.parseInt((String) view.getTag());
        collageIndex = tag;
        loadCollage(tag);
    }

    // ==================== SAVE TASK ====================

    private class SaveImageTask extends AsyncTask<Void, Void, String> {

        /**
         * Created and shown in onPreExecute. onPostExecute dismisses it, and so does onDestroy
         * when the task is cancelled.
         */
        Dialog progressDialog;
        /**
         * Captured on the main thread in onPreExecute, before doInBackground reads it.
         */
        Bitmap collage;

        @Override
        protected String doInBackground(Void... params) {
            // Writes the captured collage through FileStorage and returns the path string that
            // onPostExecute hands on.
            return FileStorage.saveBitmap(ImageSource.GALLERY, collage, SnapActivity.this);
        }

        @Override
        protected void onPostExecute(String savedPath) {
            super.onPostExecute(savedPath);
            // Passes the new file's path to FileStorage.scanMediaFile before the user is offered
            // the gallery.
            FileStorage.scanMediaFile(SnapActivity.this, savedPath);
            // The progress dialog is closed before the result dialog opens, so the two are never
            // shown together.
            progressDialog.dismiss();
            showSaveDialog();
            // Tried after the result dialog, so an interstitial, if loaded, appears on top of it.
            showIfLoaded();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the capture starts, and dismissed in onPostExecute.
            progressDialog = ProgressDialogHelper.createProgressDialog(SnapActivity.this);
            progressDialog.show();
            // Views are drawn on the main thread; only the file is written in the background.
            collage = captureCollage();
        }
    }
}
