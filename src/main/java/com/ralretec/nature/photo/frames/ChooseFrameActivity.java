/*
 * Lets the user pick one of three frame styles, then runs a single-image picker, crops the chosen
 * image to a square and opens the matching editor with the cropped file's path. Each frame tap may
 * first show an interstitial ad, and in that case the picker starts only after the ad closes. The
 * choice is kept in frameType between the tap and the crop result, and the editor intent is built
 * when that result arrives.
 */
package com.ralretec.nature.photo.frames;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.google.android.gms.ads.AdView;
import com.ralretec.nature.photo.frames.util.FilePathResolver;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class ChooseFrameActivity extends InterstitialAdActivity {


    /**
     * Set to 1 for portrait, 2 for landscape or 3 for profile; read by buildEditorIntent when the
     * crop result arrives.
     */
    int frameType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_frame);
        getSupportActionBar().hide();
        findViewById(R.id.iv_portrait).setOnClickListener(frameClickListener);
        findViewById(R.id.iv_landscape).setOnClickListener(frameClickListener);
        findViewById(R.id.iv_profile).setOnClickListener(frameClickListener);

        loadBanner((AdView) findViewById(R.id.adView));
    }

    /**
     * When showInterstitial reports an ad shown, the ad's close callback opens the picker and the
     * method returns; otherwise the break reaches openImagePicker directly. Unknown ids return
     * without doing anything.
     */
    View.OnClickListener frameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_portrait:
                    frameType = 1;
                    if (showInterstitial(new OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            openImagePicker();
                        }
                    })) {
                        return;
                    }
                    break;
                case R.id.iv_landscape:
                    frameType = 2;
                    if (showInterstitial(new OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            openImagePicker();
                        }
                    })) {
                        return;
                    }
                    break;
                case R.id.iv_profile:
                    frameType = 3;
                    if (showInterstitial(new OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            openImagePicker();
                        }
                    })) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            openImagePicker();
        }
    };


    /**
     * Types 1 and 2 open MainActivityC with extra_portrait true or false; any other value,
     * including the default 0, opens ProfileActivity with false.
     */
    private Intent buildEditorIntent(String filePath) {
        Intent intent;
        if (frameType == 1) {
            intent = new Intent(this, MainActivityC.class);
            intent.putExtra("extra_portrait", true);
        } else if (frameType == 2) {
            intent = new Intent(this, MainActivityC.class);
            intent.putExtra("extra_portrait", false);
        } else {
            intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("extra_portrait", false);
        }
        intent.putExtra("extra_image_path", filePath);
        return intent;
    }

    private void openImagePicker() {
        // single() limits the picker to one image; its result comes back through onActivityResult.
        ImagePicker.create(this).returnMode(ReturnMode.ALL).folderMode(true).single().start();
    }

    public void cropImage(String path) {
        // An aspect ratio of 1:1 forces a square crop; the result returns to onActivityResult
        // under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(Uri.fromFile(new File(path))).setAspectRatio(1, 1).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // These are two independent checks. The picker's result leads to cropping, and the crop's
        // result opens the editor with the cropped file.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            if (resultCode == RESULT_OK) {
                startActivity(buildEditorIntent(FilePathResolver.getPath(this, result.getUri())));
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        if (ImagePicker.shouldHandle(requestCode, resultCode, intent)) {
            cropImage(ImagePicker.getFirstImageOrNull(intent).getPath());
        }

    }

    @Override
    public void onBackPressed() {
        // If an ad shows, closing it calls this method again; the real back action runs only on a
        // call where showInterstitial shows no ad.
        if (!showInterstitial(new OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                ChooseFrameActivity.this.onBackPressed();
            }
        })) {
            super.onBackPressed();
        }
    }
}
