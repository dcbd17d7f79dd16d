/*
 * Lists the asset files under "stickers" in a grid with one extra cell at the end, and returns the
 * tapped choice to the caller as the activity result. A position below the sticker count maps to
 * that sticker's path, and the extra position maps to the empty string. The click listener,
 * getItem and getView each repeat the same bounds check, so all three agree on which cell is the
 * extra one.
 */
package com.ralretec.nature.photo.frames;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretec.nature.photo.frames.util.FileStorage;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The sticker picker. A sticker answers with its asset path in "image_path"; the last item, My
 * photo, answers with an empty path, and the editor then picks a photo to use as a sticker.
 */
public class IconActivity extends InterstitialAdActivity {

    /**
     * Filled once in onCreate before the adapter is set; its size decides where the extra cell
     * sits.
     */
    private List<String> stickers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon);
        stickers = FileStorage.listAssetFiles(this, "stickers");
        GridView grid = findViewById(R.id.gv_stickers);
        grid.setAdapter(new StickerAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // With 3 stickers, positions 0 to 2 return a path and position 3 returns "".
                result.putExtra("image_path", position < stickers.size() ? stickers.get(position) : "");
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    private class StickerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One more than the sticker count, for the My photo cell; an empty sticker list still
            // shows that one cell.
            return stickers.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < stickers.size() ? stickers.get(position) : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Because a fresh view is inflated on each call, no image or text left over from
            // another position needs clearing.
            View item = getLayoutInflater().inflate(R.layout.item_sticker, parent, false);
            if (position < stickers.size()) {
                Picasso.get().load(stickers.get(position)).into((ImageView) item.findViewById(R.id.iv_sticker));
            } else {
                ((TextView) item.findViewById(R.id.tv_sticker)).setText(R.string.my_photo);
            }
            return item;
        }
    }
}
