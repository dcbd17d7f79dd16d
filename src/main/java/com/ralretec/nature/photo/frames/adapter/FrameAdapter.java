/*
 * Binds a list of drawable resource ids to a RecyclerView, one image per item, and shares a single
 * click listener among all items. The listener is attached when an item is bound, so it reaches
 * only items bound after setOnItemClickListener is called.
 */
package com.ralretec.nature.photo.frames.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralretec.nature.photo.frames.R;

import java.util.List;

/**
 * The frame grid. Each item view is tagged with its Integer position, which the click listener
 * reads to find the frame.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {

    private final Context context;
    /**
     * Drawable resource ids passed to setImageResource, in grid order.
     */
    private final List<Integer> frameIds;
    private View.OnClickListener onItemClickListener;

    public FrameAdapter(Context context, List<Integer> frameIds) {
        this.context = context;
        this.frameIds = frameIds;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameHolder(LayoutInflater.from(context).inflate(R.layout.item_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, int position) {
        holder.frame.setImageResource(frameIds.get(position));
        // When a recycled view is rebound, this tag is overwritten, so the tag always matches the
        // frame the view now shows.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return frameIds.size();
    }

    static class FrameHolder extends RecyclerView.ViewHolder {
        final ImageView frame;

        FrameHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.iv_frame);
        }
    }
}
