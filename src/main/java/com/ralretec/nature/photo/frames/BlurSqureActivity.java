/*
 * Shows a picked image twice, as a blurred background and a sharp foreground inside one container,
 * and lets the user tune blur strength, foreground side margins and one of 23 color filters before
 * saving the container as an image. The image path arrives in the intent. Seek bars and effect
 * buttons change the two views, and a bottom bar toggles the blur and effect panels or starts a
 * save. Every seek bar release, effect tap and banner page state change bumps a shared counter
 * that decides when an interstitial ad is tried. Saving draws the container on the main thread,
 * writes it on a worker thread, then shows an ad or a dialog.
 */
package com.ralretec.nature.photo.frames;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.jgabrielfreitas.core.BlurImageView;
import com.ralretec.nature.photo.frames.adapter.BannerPagerAdapter;
import com.ralretec.nature.photo.frames.util.ColorMatrixFilters;
import com.ralretec.nature.photo.frames.util.FileStorage;
import com.ralretec.nature.photo.frames.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class BlurSqureActivity extends InterstitialAdActivity {


    /**
     * Intent extra key under which callers pass the image file path; onCreate decodes that file.
     */
    public static String EXTRA_IMAGE_PATH = "blur_image_path";
    BlurImageView blurImageView;
    /**
     * SaveBlurTask draws this view into the saved bitmap, so what it shows at save time is what
     * gets stored.
     */
    RelativeLayout blurContainer;
    /**
     * Panels toggled by onbottomlayot; after either toggle button is pressed, at most one of the
     * two is visible.
     */
    HorizontalScrollView effectsScroll;
    LinearLayout blurSizeLayout;

    /**
     * Latest save task, kept so onDestroy can cancel it while it runs and dismiss its dialog; each
     * save tap replaces it.
     */
    SaveBlurTask saveTask;


    /**
     * Names of the files under the given assets folder, used to fill the banner pager.
     */
    private List<String> listAssets(String folder) {
        return FileStorage.listAssetFiles(this, folder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur_squre);
        blurContainer = findViewById(R.id.blur_container);
        loadBanner((AdView) findViewById(R.id.adView));
        effectsScroll = findViewById(R.id.effects_scroll);
        blurSizeLayout = findViewById(R.id.ll_blur_size);
        getSupportActionBar().hide();
        // The same decoded bitmap feeds both views; no decode options are passed, so it is decoded
        // at full size.
        String filepath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        final Bitmap bitmap = BitmapFactory.decodeFile(filepath);

        blurImageView = findViewById(R.id.blurImageView);
        final ImageView imageView = findViewById(R.id.imageView);
        blurImageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        imageView.setImageBitmap(bitmap);


        SeekBar blurBar = findViewById(R.id.sbBlur);
        SeekBar sizeBar = findViewById(R.id.sbSize);
        // effectViews is the list effectClick recolors, so the blurred and sharp copies get the
        // same filter.
        effectViews.add(blurImageView);
        effectViews.add(imageView);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                // Progress is taken as dp, converted to pixels and used as equal left and right
                // margins that narrow the sharp image; for example, progress 60 at density 3.0
                // gives 180 px on each side.
                int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progress, getResources().getDisplayMetrics());
                int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progress, getResources().getDisplayMetrics());
                params.setMargins(left, 0, right, 0);
                imageView.setLayoutParams(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Counted only when the finger lifts, so one drag counts once toward the ad
                // threshold.
                clickCount++;
                checkAdCounter();
            }
        });

        blurBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // BlurImageView gets a radius from 1 to 25: progress 0 becomes 1, and anything
                // above 25 is also set back to 1, so progress 30 gives 1 while 24 gives 24.
                int blur = progress == 0 ? 1 : progress;
                blur = blur > 25 ? 1 : blur;
                blurImageView.setBlur(blur);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                clickCount++;
                checkAdCounter();
            }
        });
        // When these values differ from the bars' current progress, onProgressChanged fires with
        // them, so the starting blur of 24 and margins of 60 dp are applied before any touch; the
        // listeners must be attached first.
        blurBar.setProgress(24);
        sizeBar.setProgress(60);

        setupBannerPager();
        setupEffectButtons();

    }

    /**
     * Paints each effect button with its own filter as a preview; button effectN uses the filter
     * that effectClick applies for tag N-1, so the order here and there must stay in step.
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

    /**
     * Interaction counter shared by the seek bars, effect taps and banner pager; checkAdCounter
     * tests it modulo 6.
     */
    private int clickCount;
    List<ImageView> effectViews = new ArrayList<>();

    /**
     * Reads the tapped view's tag, which must be a String holding an integer, as a filter index
     * from 0 to 22 and applies that filter to every view in effectViews. Other numbers change
     * nothing but still count as an interaction. A tag that is not a numeric String throws.
     */
    public void effectClick(View v) {
        int effect = Integer.parseInt((String) v.getTag());

        if (effect == 0) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyIdentity(imageView);
            }
        } else if (effect == 1) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyGrayscale(imageView);
            }
        } else if (effect == 2) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applySepia(imageView);
            }
        } else if (effect == 3) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyHighlightFade(imageView);
            }
        } else if (effect == 4) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyExtremeContrast(imageView);
            }
        } else if (effect == 5) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyMidContrast(imageView);
            }
        } else if (effect == 6) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyDoubleGain(imageView);
            }
        } else if (effect == 7) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyLiftShadows(imageView);
            }
        } else if (effect == 8) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyInvertedTint(imageView);
            }
        } else if (effect == 9) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyNegativeWarm(imageView);
            }
        } else if (effect == 10) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyWarmContrast(imageView);
            }
        } else if (effect == 11) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyInvertedLuminance(imageView);
            }
        } else if (effect == 12) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyBlueShift(imageView);
            }
        } else if (effect == 13) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applySilhouette(imageView);
            }
        } else if (effect == 14) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyVividBoost(imageView);
            }
        } else if (effect == 15) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyWarmBoost(imageView);
            }
        } else if (effect == 16) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyCoolBoost(imageView);
            }
        } else if (effect == 17) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyContrastBoost(imageView);
            }
        } else if (effect == 18) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyFadedTone(imageView);
            }
        } else if (effect == 19) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyPastel(imageView);
            }
        } else if (effect == 20) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyMutedTone(imageView);
            }
        } else if (effect == 21) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyLowSaturation(imageView);
            }
        } else if (effect == 22) {
            for (ImageView imageView : effectViews) {
                ColorMatrixFilters.applyDarkShadow(imageView);
            }
        }
        clickCount++;
        checkAdCounter();
    }

    private void checkAdCounter() {
        // showIfLoaded is called only on multiples of 6. If no ad is shown the count steps back,
        // so the next interaction hits the multiple again and retries: at 5, a tap makes 6, no ad
        // is shown, the count returns to 5, and the next tap tries again at 6.
        if (clickCount % 6 == 0 && !showIfLoaded()) {//show after 6 seekbars interactions or effect clicks
            //ad haven't been loaded, so don't increment ad-counter
            clickCount--;
        }
    }

    /**
     * Fills the banner pager from the files in the banners assets folder.
     */
    public void setupBannerPager() {
        ViewPager bannerPager = findViewById(R.id.bannerViewPager);
        List<String> assetNames = listAssets("banners");
        BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(this, assetNames);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Each scroll state change counts, and one swipe can pass through dragging,
                // settling and idle, so a single swipe can add more than one to clickCount.
                clickCount++;
                checkAdCounter();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the bottom bar buttons by view id. The effect and blur buttons toggle their own
     * panel and hide the other one; the save button starts a new SaveBlurTask on every tap. Other
     * ids do nothing.
     */
    public void onbottomlayot(View v) {
        switch (v.getId()) {
            case R.id.effectbtn_layout:
                blurSizeLayout.setVisibility(View.GONE);
                effectsScroll.setVisibility(effectsScroll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.savebtn_layout:
                saveTask = new SaveBlurTask();
                saveTask.execute();
                break;
            case R.id.blurbtn_layout:
                effectsScroll.setVisibility(View.GONE);
                blurSizeLayout.setVisibility(blurSizeLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
    }


    /**
     * Draws the composed view on the main thread and saves it on a worker thread while a progress
     * dialog is shown. progressDialog is created in onPreExecute and dismissed in onPostExecute.
     */
    private class SaveBlurTask extends AsyncTask<Void, Void, String> {
        /**
         * Created in onPreExecute; onDestroy also dismisses it while the task is still running.
         */
        Dialog progressDialog;
        /**
         * Bitmap drawn on the main thread before doInBackground reads it.
         */
        Bitmap captured;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogHelper.createProgressDialog(BlurSqureActivity.this);
            progressDialog.show();
            // Capture runs here on the main thread because views must be drawn there;
            // doInBackground only writes the finished bitmap.
            captured = capture();
        }

        @Override
        protected String doInBackground(Void... v) {
            // The path returned by FileStorage.saveBitmap becomes the result that onPostExecute
            // passes to FileStorage.scanMediaFile.
            return FileStorage.saveBitmap(ImageSource.GALLERY, captured, BlurSqureActivity.this);
        }

        private Bitmap capture() {
            Bitmap result;
            try {
                // The bitmap matches the container's current size, so the container must already
                // be laid out; a zero width or height makes createBitmap throw
                // IllegalArgumentException.
                result = Bitmap.createBitmap(blurContainer.getWidth(), blurContainer.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha: a 1080 by 1080
                // container needs about 2.3 MB instead of 4.7 MB.
                result = Bitmap.createBitmap(blurContainer.getWidth(), blurContainer.getHeight(), Bitmap.Config.RGB_565);
            }
            Canvas canvas = new Canvas(result);
            // Draws the container and everything it holds in its current state, including blur,
            // margins and color filters.
            blurContainer.draw(canvas);
            return result;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // If an ad is shown, the saved dialog waits for the ad's close callback; otherwise it
            // appears at once.
            if (!showInterstitial(new OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    showSavedDialog();
                }
            })) {
                showSavedDialog();
            }
            // Runs right after the ad or dialog is started, not after the user answers.
            FileStorage.scanMediaFile(BlurSqureActivity.this, s);
        }
    }

    public void showSavedDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BlurSqureActivity.this);
        // Not cancelable, so the user must pick Yes, which opens the gallery and finishes this
        // screen, or No, which runs the back action.
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Image Saved Successfully!");
        alertDialog.setMessage("Do You Want To See Your Creations?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(BlurSqureActivity.this, GalleryActivity.class));
                BlurSqureActivity.this.finish();
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BlurSqureActivity.this.onBackPressed();
            }
        });
        alertDialog.create().show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask does not get onPostExecute, so neither the saved dialog nor the ad
        // appears after the activity is gone, and the progress dialog is dismissed here instead.
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.cancel(true);
            saveTask.progressDialog.dismiss();
        }
    }
}
