package com.norsato.android.stickerlibrary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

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
        this.stickers = stickers;
    }

    public int getCount() {
        return stickers.length;
    }

    public Object getItem(int position) {
        return stickers[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
