/*
 * Fragment that shows a single image file full screen. The factory method packs the file path and
 * a position into the argument bundle; onCreate unpacks them into public fields, and
 * onViewCreated, which runs after onCreate, decodes the file at that path into the layout's image
 * view. The argument keys must stay identical between the factory and onCreate.
 */
package com.ralretec.nature.photo.frames.fullscreen;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ralretec.nature.photo.frames.R;

public class ImageFullScreenFragment extends Fragment {

    public String imagePath;
    public int imagePosition;

    public static ImageFullScreenFragment newInstance(int position, String path) {
        ImageFullScreenFragment frag = new ImageFullScreenFragment();
        Bundle args = new Bundle();
        Log.e("Path Passed", path);
        // Arguments are used rather than constructor parameters because the framework recreates
        // fragments with the no-argument constructor and restores the bundle.
        args.putString("image_path", path);
        args.putInt("image_position", position);
        frag.setArguments(args);
        return frag;
    }

    // Inflates the full screen image layout.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);
        return rootView;
    }

    // Shows the image decoded from the stored path once the view exists.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView itemImage = (ImageView) view.findViewById(R.id.iv_full_screen);
        // BitmapFactory returns null when the file cannot be decoded, which leaves the view
        // showing no image.
        itemImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    // Reads the path and position from the fragment arguments.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults, a null path and position zero.
        if (getArguments() != null) {
            imagePath = getArguments().getString("image_path");
            imagePosition = getArguments().getInt("image_position");
        }
    }
}
