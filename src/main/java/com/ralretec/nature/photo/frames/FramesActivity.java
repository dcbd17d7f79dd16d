/*
 * Shows a grid of frame drawables and returns the tapped frame's resource id to the caller as the
 * image_id result. The extra_mode value fixes the screen orientation: modes 0 and 2 are portrait
 * and all others are landscape. The frame list and the column count follow the orientation that
 * the configuration reports when the grid is built, and mode 2 shows an empty list. The grid is
 * built at once when storage permission is held, or later when the permission result grants it.
 */
package com.ralretec.nature.photo.frames;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.ralretec.nature.photo.frames.adapter.FrameAdapter;
import com.ralretec.nature.photo.frames.adapter.SpacingDecoration;
import com.ralretec.nature.photo.frames.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class FramesActivity extends InterstitialAdActivity implements View.OnClickListener {


    RelativeLayout rootLayout;
    FrameAdapter frameAdapter;
    int mode;
    /**
     * Must be the same list given to FrameAdapter, because onClick indexes it with the tapped
     * item's position tag.
     */
    List<Integer> frameIds = new ArrayList<>();
    List<Integer> extraFrameIds = new ArrayList<>();

    /**
     * Fifteen landscape frame resources, in the order they appear in the grid.
     */
    private List<Integer> landscapeFrameIds() {
        List<Integer> frameResIds = new ArrayList<>();
        frameResIds.add(R.drawable.lnadscape_frame_1);
        frameResIds.add(R.drawable.lnadscape_frame_2);
        frameResIds.add(R.drawable.lnadscape_frame_3);
        frameResIds.add(R.drawable.lnadscape_frame_4);
        frameResIds.add(R.drawable.lnadscape_frame_5);
        frameResIds.add(R.drawable.lnadscape_frame_6);
        frameResIds.add(R.drawable.lnadscape_frame_7);
        frameResIds.add(R.drawable.lnadscape_frame_8);
        frameResIds.add(R.drawable.lnadscape_frame_9);
        frameResIds.add(R.drawable.lnadscape_frame_10);
        frameResIds.add(R.drawable.lnadscape_frame_11);
        frameResIds.add(R.drawable.lnadscape_frame_12);
        frameResIds.add(R.drawable.lnadscape_frame_13);
        frameResIds.add(R.drawable.lnadscape_frame_14);
        frameResIds.add(R.drawable.lnadscape_frame_15);
        return frameResIds;
    }

    /**
     * Fifteen portrait frame resources, shown in two columns.
     */
    private List<Integer> portraitFrameIds() {
        List<Integer> frameResIds = new ArrayList<>();
        frameResIds.add(R.drawable.portrait_1);
        frameResIds.add(R.drawable.portrait_2);
        frameResIds.add(R.drawable.portrait_3);
        frameResIds.add(R.drawable.portrait_4);
        frameResIds.add(R.drawable.portrait_5);
        frameResIds.add(R.drawable.portrait_6);
        frameResIds.add(R.drawable.portrait_7);
        frameResIds.add(R.drawable.portrait_8);
        frameResIds.add(R.drawable.portrait_9);
        frameResIds.add(R.drawable.portrait_10);
        frameResIds.add(R.drawable.portrait_11);
        frameResIds.add(R.drawable.portrait_12);
        frameResIds.add(R.drawable.portrait_13);
        frameResIds.add(R.drawable.portrait_14);
        frameResIds.add(R.drawable.portrait_15);
        return frameResIds;
    }

    /**
     * Used for mode 2, which leaves the grid with no items.
     */
    private List<Integer> emptyFrameIds() {
        List<Integer> frameResIds = new ArrayList<>();
        return frameResIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both must come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_frames);
        rootLayout = findViewById(R.id.rl_root);
        // Without the extra, mode stays 0, which means portrait.
        mode = 0;
        if (getIntent().hasExtra("extra_mode")) {
            mode = getIntent().getIntExtra("extra_mode", 0);
        }
        if (mode == 0 || mode == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        loadBanner((AdView) findViewById(R.id.adView));
        // Without permission, the grid waits for the answer handled in onRequestPermissionsResult.
        if (PermissionUtils.hasStoragePermission(this)) {
            showFrames();
        } else {
            PermissionUtils.requestPermission(this);
        }

    }


    public void showFrames() {

        // Orientation comes from the current configuration, not from mode, and decides both the
        // frame list and the column count: 2 in portrait, 3 in landscape.
        int oritentaion = getResources().getConfiguration().orientation;

        frameIds = (oritentaion == Configuration.ORIENTATION_PORTRAIT) ? portraitFrameIds() : landscapeFrameIds();

        if (mode == 2) {
            frameIds = emptyFrameIds();
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, oritentaion == Configuration.ORIENTATION_PORTRAIT ? 2 : 3);
        RecyclerView rvFrames = findViewById(R.id.rvFrames);
        rvFrames.setLayoutManager(gridLayoutManager);
        int offset = getResources().getDimensionPixelSize(R.dimen.item_ofset_bg);
        // Modes 0 and 1 use item_ofset_bg_14 spacing; any other mode keeps item_ofset_bg.
        if (mode == 0 || mode == 1) {
            offset = getResources().getDimensionPixelSize(R.dimen.item_ofset_bg_14);
        }
        rvFrames.addItemDecoration(new SpacingDecoration(offset));
        frameAdapter = new FrameAdapter(this, frameIds);
        // The adapter reports item taps to this activity's onClick.
        frameAdapter.setOnItemClickListener(this);
        rvFrames.setAdapter(frameAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer index into frameIds, and the resource id at that index goes
        // back to the caller; for example, tag 0 in portrait returns R.drawable.portrait_1.
        int imageId = frameIds.get((Integer) v.getTag());
        Intent intent = new Intent();
        intent.putExtra("image_id", imageId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; results for other codes are ignored here.
        if (requestCode != 1) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, is treated as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showFrames();
        } else {
            Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
        }
    }
}
