/*
 * Adapts an array of stickers to a grid view, one cell per sticker in array order. The array can
 * be swapped with setStickers to show another category.
 */
package com.norsato.android.stickerlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import beauty.plus.camera.R;

/**
 * The gallery's grid cells: each shows its sticker, and the selection mark while it is picked.
 */
public class StickerGridAdapter extends BaseAdapter {

    Context context;
    Sticker[] stickers;
    GridView gridView;

    public StickerGridAdapter(Context context, Sticker[] stickers, GridView gridView) {
        this.context = context;
        this.stickers = stickers;
        this.gridView = gridView;
    }

    public void setStickers(Sticker[] stickers) {
        // This doesn't notify the grid, so the caller calls notifyDataSetChanged for the new array
        // to appear.
        this.stickers = stickers;
    }

    public int getCount() {
        // Needs a non-null array from construction on; an empty array gives an empty grid.
        return stickers.length;
    }

    public Object getItem(int position) {
        return stickers[position];
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different sticker once the array is
        // swapped.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are; both the image and the mark are set on every
        // call, so nothing of the cell's earlier sticker stays behind.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sticker_grid, parent, false);
        ((ImageView) convertView.findViewById(R.id.image_view_item_grid)).setImageResource(stickers[position].resId);
        // INVISIBLE, not GONE: the fragment's click handler toggles between the two.
        convertView.findViewById(R.id.image_view_item_selected).setVisibility(stickers[position].selectCount > 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
