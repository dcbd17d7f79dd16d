/*
 * Shows a picked photo in color above a grayscale copy, with a movable shape picture over it.
 * After each change, snapshots of the shape layer and the color view are handed to maskView as its
 * shape and its image. onCreate decodes the image path from the intent, builds the gray copy,
 * lists shape and overlay assets, and splits them by name into simple and complex lists. It loads
 * the first shape and fills two scrolling strips of thumbnails. Dragging the shape or tapping a
 * thumbnail rebuilds the mask snapshots. Save draws the whole container on the main thread, writes
 * it in a background task, then shows a dialog and possibly an interstitial.
 */
package com.ralretec.nature.photo.frames;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.MemoryPolicy;
import com.ralretec.nature.photo.frames.gesture.GestureTouchListener;
import com.ralretec.nature.photo.frames.gesture.ImageTouchListener;
import com.ralretec.nature.photo.frames.gesture.TouchCallback;
import com.ralretec.nature.photo.frames.mask.PorterShapeImageView;
import com.ralretec.nature.photo.frames.util.ColorMatrixFilters;
import com.ralretec.nature.photo.frames.util.FileStorage;
import com.ralretec.nature.photo.frames.util.ProgressDialogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SplashEffectActivity extends InterstitialAdActivity {

    /**
     * The view drawn into the saved bitmap by captureLayout; its current width and height set the
     * output size.
     */
    RelativeLayout container;
    private RelativeLayout moveLayout;
    private ImageView moveView;
    private ImageView moveOverlayView;
    private ImageView originalView;
    /**
     * Shape asset paths, paired by index with overlayPaths: entry i of one goes with entry i of
     * the other.
     */
    private List<String> shapePaths = new ArrayList<>();
    private List<String> overlayPaths = new ArrayList<>();
    String imagePath;
    Bitmap bitmap;
    /**
     * simplePaths and simpleOverlayPaths grow together, as do the two complex lists, so each index
     * names one shape with its matching overlay.
     */
    private List<String> simplePaths = new ArrayList<>();
    private List<String> simpleOverlayPaths = new ArrayList<>();
    private List<String> complexPaths = new ArrayList<>();
    private List<String> complexOverlayPaths = new ArrayList<>();
    ImageView grayView;
    /**
     * Bare asset names, without folder or ".png", that go into the simple strip; any other name
     * goes into the complex strip.
     */
    private List<String> simpleShapeNames = Arrays.asList("a_1", "a_2",
            "a_3", "a_4", "a_5", "a_6", "a_7", "a_9",
            "a_17", "a_19", "a_20", "a_21", "a_22", "a_24");
    /**
     * Shared by both strips. For example, two simple taps followed by two complex taps make the
     * fourth tap, which calls showIfLoaded.
     */
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_effect);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        loadBanner(mAdView);

        container = (RelativeLayout) findViewById(R.id.splash_container);
        moveLayout = (RelativeLayout) findViewById(R.id.rl_move);
        moveView = (ImageView) findViewById(R.id.iv_move);
        moveOverlayView = (ImageView) findViewById(R.id.iv_move_overlay);
        originalView = (ImageView) findViewById(R.id.iv_origional);

        // The key must match the extra StartActivity puts for effectIndex 4.
        imagePath = getIntent().getStringExtra("image_path");
        grayView = (ImageView) findViewById(R.id.iv_gray);
        maskView = (PorterShapeImageView) findViewById(R.id.iv_shape_mask);

        // The path must decode. BitmapFactory returns null for an unreadable file, and
        // grayscaleCopy would then fail on getWidth.
        bitmap = BitmapFactory.decodeFile(imagePath);

        originalView.setImageBitmap(bitmap);
        Bitmap grayBitmap = grayscaleCopy(bitmap);
        grayView.setImageBitmap(grayBitmap);

        shapePaths = listAssets("shape_splash");
        overlayPaths = listAssets("shape_splash_overlay");

        // Only shapePaths is sorted; the loop below still pairs shapePaths.get(i) with
        // overlayPaths.get(i).
        Collections.sort(shapePaths);

        for (int i = 0; i < shapePaths.size(); i++) {
            String replace = shapePaths.get(i).replace("/android_asset/", "")
                    .replace("file://shape_splash/", "");
            replace = replace.replace(".png", "");
            Log.e("path", replace);
            // "a_3" is in the set and joins the simple lists; "a_8" is not, so it joins the
            // complex lists.
            if (simpleShapeNames.contains(replace)) {
                simplePaths.add(shapePaths.get(i));
                simpleOverlayPaths.add(overlayPaths.get(i));
            } else {
                complexPaths.add(shapePaths.get(i));
                complexOverlayPaths.add(overlayPaths.get(i));
            }

        }

        // The shape folder must not be empty; get(0) throws on an empty list.
        String path = shapePaths.get(0);
        String overlayPath = overlayPaths.get(0);

        // Both streams are closed when the block ends, including when decoding fails.
        try (InputStream shapeStream = openImageStream(path, this);
             InputStream overlayStream = openImageStream(overlayPath, this)) {
            Bitmap shapeBitmap = BitmapFactory.decodeStream(shapeStream);
            Bitmap shapeOverlay = BitmapFactory.decodeStream(overlayStream);

            moveView.setImageBitmap(shapeBitmap);
            moveOverlayView.setImageBitmap(shapeOverlay);


            // post delays the first mask until moveView's queue runs, so the views have been laid
            // out before their drawing caches are read.
            moveView.post(new Runnable() {
                @Override
                public void run() {
                    applyShapeMask();
                }
            });
        } catch (IOException e) {
            // On failure no starting shape is set and no mask is built, but the rest of setup
            // still runs.
            e.printStackTrace();
        }

        GestureTouchListener touchListener = new GestureTouchListener();


        // Both caches must be enabled, because applyShapeMask and onTransform read getDrawingCache
        // from these two views.
        moveLayout.setDrawingCacheEnabled(true);
        originalView.setDrawingCacheEnabled(true);

        // Each transform reported by the gesture listener rebuilds the mask with the same steps as
        // applyShapeMask. The snapshot of moveLayout includes the shape at its new position.
        moveView.setOnTouchListener(touchListener.setListener(new GestureTouchListener.OnTransformListener() {

            @Override
            public void onTransform() {
                Bitmap bitmap = Bitmap.createBitmap(moveLayout.getDrawingCache());
                Bitmap original = Bitmap.createBitmap(originalView.getDrawingCache());

                maskView.setSiShape(new BitmapDrawable(getResources(), bitmap));
                maskView.setImageBitmap(original);
            }
        }));

        // The overlay sits over the shape. Forwarding its events to touchListener with moveView as
        // the target lets a drag on the overlay move the shape.
        moveOverlayView.setOnTouchListener(new ImageTouchListener().setCallback(new TouchCallback() {
            @Override
            public boolean onForwardTouch(View v, MotionEvent motionEvent) {
                touchListener.onTouch(moveView, motionEvent);
                return false;
            }


            @Override
            public void onTap(View v) {
            }
        }));
        populateSimpleShapes();
        populateComplexShapes();
        findViewById(R.id.iv_simple_shape).setOnClickListener(shapeClickListener);
        findViewById(R.id.iv_complex_shape).setOnClickListener(shapeClickListener);
        findViewById(R.id.iv_save).setOnClickListener(shapeClickListener);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, drawn through a paint that
     * ColorMatrixFilters desaturates; the source bitmap is not changed.
     */
    private Bitmap grayscaleCopy(Bitmap bitmap) {
        Bitmap bitmapCopy = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapCopy);

        Paint grayPaint = new Paint();

        ColorMatrixFilters.applyDesaturate(grayPaint);

        canvas.drawBitmap(bitmap, 0, 0, grayPaint);

        return bitmapCopy;
    }


    /**
     * Returns whatever FileStorage lists for the named asset folder; onCreate indexes the result
     * directly.
     */
    private List<String> listAssets(String folder) {
        return FileStorage.listAssetFiles(this, folder);
    }

    /**
     * Takes a snapshot of moveLayout as maskView's shape and a snapshot of originalView as its
     * image. It runs after the first shape loads and after each thumbnail tap.
     */
    private void applyShapeMask() {

        Bitmap bitmap = Bitmap.createBitmap(moveLayout.getDrawingCache());
        Bitmap original = Bitmap.createBitmap(originalView.getDrawingCache());

        maskView.setSiShape(new BitmapDrawable(getResources(), bitmap));
        maskView.setImageBitmap(original);
    }

    /**
     * Adds one row per simple entry. The shape thumbnail is composed with the photo and its
     * overlay by SimpleShapeTransform, and the photo thumbnail is shown gray.
     */
    private void populateSimpleShapes() {
        LinearLayout scrollLayout = (LinearLayout) findViewById(
                R.id.ll_simple_scroll
        );


        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < simplePaths.size(); i++) {
            final String path = simplePaths.get(i);
            final String overlayPath = simpleOverlayPaths.get(i);
            View layout = inflater.inflate(R.layout.item_splash_scroll, scrollLayout, false);
            ImageView imageView = (ImageView) layout.findViewById(R.id.iv_gray);
            ImageView shapeView = (ImageView) layout.findViewById(R.id.iv_shape);

            Picasso.get().load(Uri.parse(path))
                    .fit()
                    .transform(new SimpleShapeTransform(i))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.ic_place_holder)
                    .error(R.drawable.ic_place_holder)
                    .into(shapeView);


            Picasso.get().load(Uri.fromFile(new File(imagePath)))
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.ic_place_holder)
                    .error(R.drawable.ic_place_holder)
                    .into(imageView);
            // The gray look comes from a filter on the ImageView itself, so the image loaded into
            // it stays in color.
            ColorMatrixFilters.applyDesaturate(imageView);


            scrollLayout.addView(layout);


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shape is decoded at once on the main thread so the mask can be rebuilt
                    // straight away. The overlay is loaded by Picasso, whose load finishes later.
                    try (InputStream stream = openImageStream(path, SplashEffectActivity.this)) {
                        Bitmap shapeBitmap = BitmapFactory.decodeStream(stream);
                        moveView.setImageBitmap(shapeBitmap);
                        applyShapeMask();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Picasso.get().load(Uri.parse(overlayPath))
                            .fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .placeholder(R.drawable.ic_place_holder)
                            .error(R.drawable.ic_place_holder)
                            .into(moveOverlayView);

                    clickCount++;
                    // Fires on taps 4, 8, 12 and so on.
                    if (clickCount % 4 == 0)
                        showIfLoaded();

                }
            });
        }
    }

    /**
     * Mirrors populateSimpleShapes for the complex lists. It uses ComplexShapeTransform, so each
     * thumbnail gets its overlay from complexOverlayPaths at the same index.
     */
    private void populateComplexShapes() {
        LinearLayout scrollLayout = (LinearLayout) findViewById(
                R.id.ll_complex_scroll
        );

        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < complexPaths.size(); i++) {
            final String path = complexPaths.get(i);
            final String overlayPath = complexOverlayPaths.get(i);
            View layout = inflater.inflate(R.layout.item_splash_scroll, scrollLayout, false);
            ImageView imageView = (ImageView) layout.findViewById(R.id.iv_gray);
            ImageView shapeView = (ImageView) layout.findViewById(R.id.iv_shape);

            Picasso.get().load(Uri.parse(path))
                    .fit()
                    .transform(new ComplexShapeTransform(i))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.ic_place_holder)
                    .error(R.drawable.ic_place_holder)
                    .into(shapeView);


            Picasso.get().load(Uri.fromFile(new File(imagePath)))
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.ic_place_holder)
                    .error(R.drawable.ic_place_holder)
                    .into(imageView);
            ColorMatrixFilters.applyDesaturate(imageView);


            scrollLayout.addView(layout);


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try (InputStream stream = openImageStream(path, SplashEffectActivity.this)) {
                        Bitmap shapeBitmap = BitmapFactory.decodeStream(stream);
                        moveView.setImageBitmap(shapeBitmap);
                        applyShapeMask();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Picasso.get().load(Uri.parse(overlayPath))
                            .fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .placeholder(R.drawable.ic_place_holder)
                            .error(R.drawable.ic_place_holder)
                            .into(moveOverlayView);
                    clickCount++;
                    if (clickCount % 4 == 0)
                        showIfLoaded();

                }
            });
        }
    }

    /**
     * Switches which strip is visible and tints the chosen icon. Save starts a new SaveImageTask
     * and keeps it in saveTask for onDestroy.
     */
    View.OnClickListener shapeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView simpleView = (ImageView) findViewById(R.id.iv_simple_shape);
            ImageView complexView = (ImageView) findViewById(R.id.iv_complex_shape);
            switch (v.getId()) {
                case R.id.iv_simple_shape:
                    findViewById(R.id.splash_simple_scroll).setVisibility(View.VISIBLE);
                    findViewById(R.id.splash_complex_scroll).setVisibility(View.GONE);
                    simpleView.setColorFilter(getResources().getColor(R.color.color_splash_selected));
                    complexView.setColorFilter(getResources().getColor(R.color.white));
                    break;
                case R.id.iv_complex_shape:
                    findViewById(R.id.splash_simple_scroll).setVisibility(View.GONE);
                    findViewById(R.id.splash_complex_scroll).setVisibility(View.VISIBLE);
                    simpleView.setColorFilter(getResources().getColor(R.color.white));
                    complexView.setColorFilter(getResources().getColor(R.color.color_splash_selected));
                    break;
                case R.id.iv_save:
                    saveTask = new SaveImageTask();
                    saveTask.execute();
                    break;
            }
        }
    };

    /**
     * onPreExecute runs first on the main thread and fills captured. doInBackground only writes
     * that bitmap. onPostExecute gets the string that saveBitmap returned.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, String> {
        Dialog progressDialog;

        Bitmap captured;

        @Override
        protected String doInBackground(Void... params) {
            return FileStorage.saveBitmap(ImageSource.GALLERY, captured, SplashEffectActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogHelper.createProgressDialog(SplashEffectActivity.this);
            progressDialog.show();
            // Views are drawn on the main thread; only the file is written in the background.
            captured = captureLayout();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The string returned by saveBitmap is passed to the media scan.
            FileStorage.scanMediaFile(SplashEffectActivity.this, result);
            progressDialog.dismiss();

            showSavedDialog();
            // The interstitial check comes after the saved dialog has been created.
            showIfLoaded();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a running task is cancelled. After cancel, AsyncTask calls onCancelled instead of
        // onPostExecute, so the dialogs are not shown on a destroyed activity, and the progress
        // dialog is dismissed here instead.
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.cancel(true);
            saveTask.progressDialog.dismiss();
        }
    }

    /**
     * Renders the container and its children at their current size. Width or height of zero makes
     * createBitmap throw.
     */
    private Bitmap captureLayout() {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(container.getWidth(),
                    container.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError o) {
            // RGB_565 takes 2 bytes per pixel instead of 4. A 1080x1080 capture drops from
            // 4,665,600 to 2,332,800 bytes, but it has no alpha channel.
            bitmap = Bitmap.createBitmap(container.getWidth(),
                    container.getHeight(),
                    Bitmap.Config.RGB_565);
        }

        Canvas myCanvas = new Canvas(bitmap);
        container.draw(myCanvas);
        return bitmap;
    }

    /**
     * Receives the shape and image snapshots from applyShapeMask and onTransform.
     */
    PorterShapeImageView maskView;
    /**
     * Holds the most recent save task, so onDestroy can cancel it while it runs.
     */
    SaveImageTask saveTask;

    /**
     * Picasso transformation for a simple thumbnail. It draws the full photo inside the loaded
     * shape and then the overlay at the same index on top.
     */
    public class SimpleShapeTransform implements Transformation {
        private int position;

        public SimpleShapeTransform(int position) {
            this.position = position;
        }

        @Override
        public Bitmap transform(Bitmap bitmap) {
            String overPath = simpleOverlayPaths.get(position);
            try (InputStream stream = openImageStream(overPath, SplashEffectActivity.this)) {
                Bitmap overlayBitmap = BitmapFactory.decodeStream(stream);
                // SplashEffectActivity.this.bitmap is the full decoded photo, not the loaded
                // thumbnail; composeShapeImage scales it to the shape's size.
                Bitmap overlayed = composeShapeImage(bitmap, SplashEffectActivity.this.bitmap, overlayBitmap);
                // Picasso requires the source to be recycled when a transformation returns a
                // different bitmap. On an IO error the source is returned unrecycled instead.
                bitmap.recycle();
                return overlayed;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache keys. Every position and both transform classes
            // return the same value.
            return "splash";
        }
    }

    /**
     * Same steps as SimpleShapeTransform, but the overlay comes from complexOverlayPaths.
     */
    public class ComplexShapeTransform implements Transformation {
        private int position;

        public ComplexShapeTransform(int position) {
            this.position = position;
        }

        @Override
        public Bitmap transform(Bitmap bitmap) {
            String overPath = complexOverlayPaths.get(position);
            try (InputStream stream = openImageStream(overPath, SplashEffectActivity.this)) {
                Bitmap overlayBitmap = BitmapFactory.decodeStream(stream);
                Bitmap overlayed = composeShapeImage(bitmap, SplashEffectActivity.this.bitmap, overlayBitmap);
                bitmap.recycle();
                return overlayed;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public String key() {
            return "splash";
        }
    }

    /**
     * Scales content and overlay to the shape's size, so all three line up at 0,0. A 200x300 shape
     * with a 1200x800 photo draws the photo at 200x300, ignoring its aspect ratio.
     */
    public Bitmap composeShapeImage(Bitmap shapeImage, Bitmap contentImage, Bitmap overlayImage) {


        shapeImage = Bitmap.createScaledBitmap(shapeImage, shapeImage.getWidth(), shapeImage.getHeight(), true);
        contentImage = Bitmap.createScaledBitmap(contentImage, shapeImage.getWidth(), shapeImage.getHeight(), true);
        overlayImage = Bitmap.createScaledBitmap(overlayImage, shapeImage.getWidth(), shapeImage.getHeight(), true);

        Bitmap result = Bitmap.createBitmap(contentImage.getWidth(), contentImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);

        // Initialize a new Paint instance to draw the Mask Image
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps a source pixel only where the destination already has alpha. So the photo
        // shows only inside the opaque parts of the shape drawn just before it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        resultCanvas.drawBitmap(shapeImage, 0, 0, null);
        resultCanvas.drawBitmap(contentImage, 0, 0, paint);
        paint.setXfermode(null);
        // The overlay is drawn with normal blending over the masked photo.
        resultCanvas.drawBitmap(overlayImage, 0, 0, null);

        return result;
    }

    /**
     * The string must parse as a URI with a scheme. Without one, getScheme returns null and equals
     * throws. The caller owns and must close the returned stream.
     */
    public InputStream openImageStream(String imageStringPath, Context context) throws IOException {
        InputStream is = null;
        URI uri = URI.create(imageStringPath);

        if (uri.getScheme().equals("file") && uri.getPath().startsWith("/android_asset/")) {
            String fileName = uri.getPath().replace("/android_asset/", "");
            is = context.getAssets().open(fileName);
        } else {
            is = uri.toURL().openStream();
        }

        return is;
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Yes opens GalleryActivity
     * and finishes this screen; No dismisses and runs the back-press handling.
     */
    public void showSavedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Image Saved Successfully!");
        builder.setMessage("Do You Want To See Your Creations?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(SplashEffectActivity.this, GalleryActivity.class));
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        builder.create().show();
    }
}
