/*
 * Lists the files in the GALLERY category folder, sorts them by last-modified time with the newest
 * first, and pages through them with one ImageFullScreenFragment per file. The list is built once
 * in onCreate and captured by the adapter, so files saved later appear only when the screen is
 * created again.
 */
package com.ralretec.nature.photo.frames;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralretec.nature.photo.frames.fullscreen.ImageFullScreenFragment;
import com.ralretec.nature.photo.frames.util.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * My Creations: the saved pictures, newest first, one full screen page each.
 */
public class GalleryActivity extends InterstitialAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // listFiles returns null when the folder is missing or cannot be read; the next line turns
        // that case into an empty list.
        File[] saved = new File(FileStorage.getInstance(this).getCategoryPath(ImageSource.GALLERY)).listFiles();
        final List<File> images = new ArrayList<>(Arrays.asList(saved == null ? new File[0] : saved));
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // The arguments are reversed to sort in descending order: a file modified at 2000
                // ms sorts before one modified at 1000 ms.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        // With no files the pager has zero pages, so only the empty message is seen.
        if (images.isEmpty()) {
            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        }
        ViewPager pager = findViewById(R.id.vp_gallery);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return ImageFullScreenFragment.newInstance(position, images.get(position).getAbsolutePath());
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
    }
}
