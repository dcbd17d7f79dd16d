/*
 * Shows a photo decoded from the file path in the launching intent and lets a seek bar set that
 * photo's alpha. On Save, a background task writes a render of the blend container through
 * FileStorage. The container is drawn into a bitmap in onPreExecute on the main thread, and only
 * the write happens in doInBackground. onPostExecute then dismisses the progress dialog, passes
 * the returned path to FileStorage.scanMediaFile and asks whether to open the gallery.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.ralretec.nature.photo.frames.util.FileStorage;
import com.ralretec.nature.photo.frames.util.ProgressDialogHelper;
import com.ralretec.nature.photo.frames.util.SimpleSeekBarListener;

/**
 * Photo Blender: the cropped photo over a background picture, the bar setting the photo's opacity.
 * Save writes the blend as shown.
 */
public class BlenderActivity extends InterstitialAdActivity {

    /**
     * The launching intent must carry the photo's file path under this key, because onCreate
     * decodes that path with BitmapFactory.decodeFile.
     */
    public static String IMAGE_PATH_EXTRA = "blender_image_path";

    /**
     * The view rendered to a bitmap on save, at its laid-out size; whatever it draws at that
     * moment is what gets written.
     */
    private View blend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blender);
        blend = findViewById(R.id.rl_blend);
        final ImageView photo = findViewById(R.id.iv_photo);
        // decodeFile returns null for a path it cannot decode, which leaves the image view empty.
        photo.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra(IMAGE_PATH_EXTRA)));
        SeekBar opacity = findViewById(R.id.sb_opacity);
        opacity.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is read as a percentage: on a bar running 0..100, progress 40 gives
                // alpha 0.4, 0 hides the photo and 100 shows it fully.
                photo.setAlpha(.01f * progress);
            }
        });
        // Applies the bar's starting progress once, since the listener only runs on later changes.
        photo.setAlpha(.01f * opacity.getProgress());
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task is made on each tap because an AsyncTask instance can be executed
                // only once.
                new SaveBlendTask().execute();
            }
        });
    }

    /**
     * The result is the path string returned by FileStorage.saveBitmap, handed on to
     * onPostExecute.
     */
    private class SaveBlendTask extends AsyncTask<Void, Void, String> {
        Dialog progressDialog;
        /**
         * Written in onPreExecute and read in doInBackground; AsyncTask runs these in that order,
         * so the worker gets the finished render.
         */
        Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialogHelper.createProgressDialog(BlenderActivity.this);
            progressDialog.show();
            // Views are drawn on the main thread; only the file is written in the background.
            bitmap = Bitmap.createBitmap(blend.getWidth(), blend.getHeight(), Bitmap.Config.ARGB_8888);
            // Draws the container and its children into the ARGB_8888 bitmap, so the file keeps
            // the on-screen alpha; createBitmap above throws if the container's width or height is
            // zero.
            blend.draw(new Canvas(bitmap));
        }

        @Override
        protected String doInBackground(Void... params) {
            // Saves into the GALLERY category, the same folder GalleryActivity lists.
            return FileStorage.saveBitmap(ImageSource.GALLERY, bitmap, BlenderActivity.this);
        }

        @Override
        protected void onPostExecute(String path) {
            progressDialog.dismiss();
            FileStorage.scanMediaFile(BlenderActivity.this, path);
            // Not cancelable, so the dialog closes only through Yes or No.
            new AlertDialog.Builder(BlenderActivity.this)
                    .setCancelable(false)
                    .setTitle("Image Saved Successfully!")
                    .setMessage("Do You Want To See Your Creations?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finish removes this screen, so going back from the gallery skips the
                            // blender.
                            startActivity(new Intent(BlenderActivity.this, GalleryActivity.class));
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No leaves this screen the same way the back button would.
                            onBackPressed();
                        }
                    })
                    .show();
        }
    }
}
