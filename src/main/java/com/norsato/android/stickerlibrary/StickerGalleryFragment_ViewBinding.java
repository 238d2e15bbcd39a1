/*
 * Assigns the fragment's six bound view fields from views looked up by id in the inflated layout,
 * then clears them on unbind. unbind works once: target is dropped first, so a second call throws.
 */
package com.norsato.android.stickerlibrary;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import beauty.plus.camera.R;

import butterknife.Unbinder;

public class StickerGalleryFragment_ViewBinding implements Unbinder {
    private StickerGalleryFragment target;

    public StickerGalleryFragment_ViewBinding(StickerGalleryFragment target, View source) {
        this.target = target;

        // Each required lookup throws, naming the field, when the id is missing or the view has
        // another type, so binding never leaves a field silently null.
        target.drawerLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_gallery_fragment_drawer, "field 'drawerLayout'", DrawerLayout.class);
        target.headerText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.textView_header, "field 'headerText'", TextView.class);
        target.navList = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sticker_nav_drawer, "field 'navList'", ListView.class);
        // progressBar uses findRequiredView without a type check because the field is a plain
        // View.
        target.progressBar = butterknife.internal.Utils.findRequiredView(source, R.id.progress_download, "field 'progressBar'");
        target.toggleButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toggle_button, "field 'toggleButton'", ImageView.class);
        target.mLlBackground = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.grid_content_layout, "field 'mLlBackground'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        StickerGalleryFragment target = this.target;
        // A null target marks the bindings as already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.drawerLayout = null;
        target.headerText = null;
        target.navList = null;
        target.progressBar = null;
        target.toggleButton = null;
        target.mLlBackground = null;
    }
}
