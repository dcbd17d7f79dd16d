package com.ralretec.nature.photo.frames;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.esafirm.imagepicker.features.b_2;
import com.esafirm.imagepicker.features.r;
import com.google.android.gms.ads.AdView;
import com.ralretec.nature.photo.frames.util.FilePathResolver;
import com.theartofdev.edmodo.cropper.d;

import java.io.File;

public class ChooseFrameActivity extends InterstitialAdActivity {


    /**
     * 1 is portrait, 2 landscape and 3 profile. buildEditorIntent reads it only after the crop
     * returns, so it must be set before the picker opens.
     */
    int frameType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_frame);
        a().b();
        findViewById(R.id.iv_portrait).setOnClickListener(frameClickListener);
        findViewById(R.id.iv_landscape).setOnClickListener(frameClickListener);
        findViewById(R.id.iv_profile).setOnClickListener(frameClickListener);

        loadBanner((AdView) findViewById(R.id.adView));
    }

    View.OnClickListener frameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_portrait:
                    frameType = 1;
                    // When an ad is shown, the picker opens from the ad's close callback instead.
                    // Either way it opens exactly once per tap.
                    if (showInterstitial(new OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            loadInterstitial();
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
                            loadInterstitial();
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
                            loadInterstitial();
                        }
                    })) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            loadInterstitial();
        }
    };


    /**
     * Any frameType other than 1 or 2, including the initial 0, opens ProfileActivity.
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

    /**
     * The result of this call is handled in onActivityResult, where the picked path is passed on
     * to cropImage.
     */
    private void loadInterstitial() {
        b_2.a(this).a(r.ALL).a(true).c().a();
    }

    public void cropImage(String path) {
        d.a(Uri.fromFile(new File(path))).a(1, 1).a(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // These are two independent checks. The picker's result leads to cropping, and the crop's
        // result under request 203 opens the editor with the cropped file.
        if (requestCode == 203) {
            d.b_2 result = d.a(intent);
            if (resultCode == RESULT_OK) {
                startActivity(buildEditorIntent(FilePathResolver.getPath(this, result.b())));
            } else if (resultCode == 204) {
                result.c();
            }
        }
        if (b_2.a(requestCode, resultCode, intent)) {
            cropImage(b_2.b(intent).a());
        }

    }

    @Override
    public void onBackPressed() {
        // After an ad closes, back runs again. Leaving then depends on showInterstitial returning
        // false on that second call.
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
