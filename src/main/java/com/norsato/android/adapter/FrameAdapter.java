package com.norsato.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beauty.plus.camera.R;

import com.norsato.android.framelibrary.FrameItem;

import java.util.ArrayList;

/**
 * Adapter for a row of frame thumbnails that tracks one selected position and reports selection
 * changes to a listener.
 */
public class FrameAdapter extends RecyclerView.Adapter {
    OnFrameSelectedListener listener;
    RecyclerView         recyclerView;
    private ArrayList<FrameItem> frames;
    private int selectedPosition = 0;

    /**
     * The list is kept as passed, not copied, so getItemCount() always reports its current size.
     */
    public FrameAdapter(ArrayList<FrameItem> frames) {
        this.frames = frames;
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFrameViewHolder(parent, viewType);
    }

    /**
     * notifyItemChanged is called with the old position before the index changes and with the new one after, so
     * both positions are passed. There is no null check on listener, so setListener must run
     * before any selection.
     */
    public void selectFrame(int position, boolean isAutoSelected) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        listener.onFrameSelected(selectedPosition, isAutoSelected);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindView((FrameViewHolder) viewHolder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setListener(OnFrameSelectedListener listener) {
        this.listener = listener;
    }

    public void bindView(FrameViewHolder itemViewHolder, int position) {
        itemViewHolder.imageView.setImageResource(frames.get(position).imageResId);
        // Only the row equal to selectedPosition is marked selected. It starts at 0, so the first
        // row shows as selected before any click.
        itemViewHolder.itemView.setSelected(selectedPosition == position);
    }

    public FrameViewHolder createFrameViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_frame_recycler, parent, false);

        return new FrameViewHolder(itemView);
    }

    public interface OnFrameSelectedListener {
        void onFrameSelected(int position, boolean isAutoSelected);
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.frame_recycle_image_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // recyclerView is assigned only in onAttachedToRecyclerView, so a click before that
                    // call dereferences null. Clicks always pass isAutoSelected as false.
                    selectFrame(recyclerView.getChildAdapterPosition(v), false);
                }
            });
        }
    }
}
