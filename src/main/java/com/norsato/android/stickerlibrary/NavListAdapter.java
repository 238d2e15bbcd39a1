/*
 * Supplies the rows of a list of sticker categories, one row per array entry, each showing the
 * entry's name, icon and an optional badge. A row is inflated only when no recycled view is
 * offered. The new row gets a ViewHolder stored in its tag, so later binds reuse the looked-up
 * views instead of searching the row again.
 */
package com.norsato.android.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.camera.R;

public class NavListAdapter extends BaseAdapter {

    StickerCategory[] items;

    Context context;

    /**
     * context must be an Activity, because getView casts it to reach the layout inflater. The
     * array is kept by reference, so changes to its entries show on the next bind.
     */
    public NavListAdapter(Context context, StickerCategory[] items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; callers must rely on position.
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_sticker_nav_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.nav_list_text);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.nav_list_image);
            viewHolder.badge = (ImageView) convertView.findViewById(R.id.nav_list_new_badge);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row carries the holder set in the inflation branch, so this cast holds
            // only for rows this adapter created.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(items[position].name);
        viewHolder.image.setImageResource(items[position].iconRes);

        if ("NorsaToCamera".equals("FontStudioOverlay") && position == 0)
            viewHolder.image.setColorFilter(ContextCompat.getColor(context, R.color.black_30), PorterDuff.Mode.MULTIPLY);

        // Both branches set visibility because a recycled row may come from one that showed the
        // badge. INVISIBLE rather than GONE keeps the badge's space, so rows keep the same layout
        // either way.
        if (items[position].showBadge)
            viewHolder.badge.setVisibility(View.VISIBLE);
        else
            viewHolder.badge.setVisibility(View.INVISIBLE);

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        ImageView image;
        ImageView badge;
    }
}
