/*
 * Home screen that routes taps to other screens. Four buttons open frames, the gallery, more apps
 * or the privacy policy. The five effect buttons record an effectIndex and open a single-image
 * picker. When the picker returns, the path goes straight to the effect screen chosen by
 * effectIndex. Blender (0) is the exception: its image goes through the cropper first, and the
 * crop result is then routed the same way. Back tries an interstitial and then shows a rate
 * dialog.
 */
package com.ralretec.nature.photo.frames;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.google.android.gms.ads.AdView;
import com.ralretec.nature.photo.frames.util.AppLinks;
import com.ralretec.nature.photo.frames.util.FilePathResolver;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class StartActivity extends InterstitialAdActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Default target before any effect button is pressed. Each effect button sets it again
        // before opening the picker.
        effectIndex = 1;

        getSupportActionBar().hide();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        loadBanner(mAdView);


        TextView tvPrivacy = (TextView) findViewById(R.id.tv_privacy_policy);
        tvPrivacy.setPaintFlags(tvPrivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvPrivacy.setOnClickListener(menuClickListener);
        findViewById(R.id.iv_my_creation).setOnClickListener(menuClickListener);
        findViewById(R.id.iv_more).setOnClickListener(menuClickListener);
        findViewById(R.id.btn_photo_frames).setOnClickListener(menuClickListener);

        findViewById(R.id.iv_blur_effect).setOnClickListener(menuClickListener);
        findViewById(R.id.iv_magic_effect).setOnClickListener(menuClickListener);
        findViewById(R.id.iv_snap_effect).setOnClickListener(menuClickListener);
        findViewById(R.id.iv_splash_effect).setOnClickListener(menuClickListener);
        findViewById(R.id.btn_photo_blender).setOnClickListener(menuClickListener);
    }

    /**
     * Set by menuClickListener: 0 blender, 1 blur, 2 mirror, 3 snap, 4 splash. It lives only in
     * this instance, so if the activity is recreated while the picker is open, onCreate resets it
     * to 1.
     */
    public int effectIndex;

    /**
     * Picks the target activity and the extra key that target reads. For example, effectIndex 3
     * falls to the else branch and gives SnapActivity with "snap_image_path"; any value outside 0,
     * 1, 2 and 4 does the same.
     */
    private Intent buildEffectIntent(String imagePath) {
        Intent intent;
        String intentString;
        if (effectIndex == 0) {
            intent = new Intent(this, BlenderActivity.class);
            intentString = BlenderActivity.IMAGE_PATH_EXTRA;
        } else if (effectIndex == 1) {
            intent = new Intent(this, BlurSqureActivity.class);
            intentString = BlurSqureActivity.EXTRA_IMAGE_PATH;
        } else if (effectIndex == 2) {
            intent = new Intent(this, MirrorActivity.class);
            intentString = MirrorActivity.IMAGE_PATH_EXTRA;
        } else if (effectIndex == 4) {
            intent = new Intent(this, SplashEffectActivity.class);
            // Must match the key SplashEffectActivity reads with getStringExtra.
            intentString = "image_path";
        } else {
            intent = new Intent(this, SnapActivity.class);
            intentString = "snap_image_path";
        }
        intent.putExtra(intentString, imagePath);
        return intent;
    }

    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_photo_frames:
                    startActivity(new Intent(StartActivity.this, ChooseFrameActivity.class));
                    break;
                case R.id.iv_more:
                    AppLinks.openMoreApps(StartActivity.this);
                    break;
                case R.id.tv_privacy_policy:
                    AppLinks.openPrivacyPolicy(StartActivity.this);
                    break;
                case R.id.iv_blur_effect:
                    effectIndex = 1;
                    launchImagePicker();
                    break;
                case R.id.iv_magic_effect:
                    effectIndex = 2;
                    launchImagePicker();
                    break;
                case R.id.iv_snap_effect:
                    effectIndex = 3;
                    launchImagePicker();
                    break;
                case R.id.iv_splash_effect:
                    effectIndex = 4;
                    launchImagePicker();
                    break;
                case R.id.btn_photo_blender:
                    effectIndex = 0;
                    launchImagePicker();
                    break;
                case R.id.iv_my_creation:
                    startActivity(new Intent(StartActivity.this, GalleryActivity.class));
                    break;
            }
        }
    };

    /**
     * Exit calls super.onBackPressed to skip this class's override, which would otherwise show an
     * interstitial and this dialog again.
     */
    private void showRateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher_round);
        builder.setTitle("Rate Us With 5 Stars");
        builder.setMessage("If you enjoy our app you can support our work by rating on the market.\n" +
                "It won't take more than a minute\n" +
                "Thanks");
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                StartActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppLinks.rateApp(StartActivity.this, getPackageName());
            }
        });

        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // showInterstitial reports whether an ad was shown. If it was, the rate dialog waits for
        // the ad-closed callback; if not, it is shown at once.
        boolean shown = showInterstitial(new InterstitialAdActivity.OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                showRateDialog();
            }
        });
        if (!shown) {
            showRateDialog();
        }
    }

    private void launchImagePicker() {
        // single() limits the pick to one image; the result arrives in onActivityResult.
        ImagePicker.create(this).returnMode(ReturnMode.ALL).folderMode(true).single().start();
    }

    public void cropImage(String imagePath) {
        // The crop result comes back to onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(Uri.fromFile(new File(imagePath))).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropper returns a Uri; FilePathResolver turns it into the file path the
                // effect screens expect.
                String imagePath = FilePathResolver.getPath(this, result.getUri());
                startActivity(buildEffectIntent(imagePath));
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }


        // Runs independently of the crop check above; ImagePicker.shouldHandle decides whether
        // this result came from the picker.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Assumes the picker returned at least one image; a null from getFirstImageOrNull
            // would throw on getPath.
            String imagePath = ImagePicker.getFirstImageOrNull(data).getPath();

            // For blender, the crop result re-enters onActivityResult through the first branch
            // with effectIndex still 0, so buildEffectIntent then picks BlenderActivity.
            if (effectIndex == 0) {
                cropImage(imagePath);
            } else {
                startActivity(buildEffectIntent(imagePath));
            }
        }
    }
}
