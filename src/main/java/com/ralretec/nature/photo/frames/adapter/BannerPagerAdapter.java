/*
 * Supplies a ViewPager with one BannerImageView per path, loaded through Picasso. Each page is
 * added to the container when it is created and removed when it is destroyed. The page view itself
 * serves as the key object, which is why isViewFromObject compares by identity.
 */
package com.ralretec.nature.photo.frames.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ralretec.nature.photo.frames.custom.BannerImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages of banner pictures, given as file:///android_asset/ paths.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> paths;

    public BannerPagerAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BannerImageView banner = new BannerImageView(context);
        // Picasso loads asynchronously, so the page is added to the container before its picture
        // arrives.
        Picasso.get().load(paths.get(position)).into(banner);
        container.addView(banner);
        return banner;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
