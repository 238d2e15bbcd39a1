/*
 * When constructed from the inflated root, this looks up each of FrameActivity's view fields by
 * layout id and checks its type. On unbind it sets those same fields back to null. The instance
 * keeps its target only until unbind, so a second unbind throws IllegalStateException instead of
 * clearing the fields twice.
 */
package com.norsato.android.framelibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import beauty.plus.camera.R;

import butterknife.Unbinder;

/**
 * Links the activity's view fields to layout ids and clears them again on unbind.
 */
public class FrameActivity_ViewBinding implements Unbinder {
    private FrameActivity target;

    public FrameActivity_ViewBinding(FrameActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or the view has another type; the
        // string names the field in that error.
        target.blurText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pip_blur_text, "field 'blurText'", TextView.class);
        target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pip_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mainLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pip_main_layout, "field 'mainLayout'", RelativeLayout.class);
        target.textAndStickerViewContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sticker_view_container, "field 'textAndStickerViewContainer'", FrameLayout.class);
        target.viewFlipper = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pip_view_flipper, "field 'viewFlipper'", ViewFlipper.class);
    }

    @Override
    public void unbind() {
        FrameActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before the fields marks this binding as used, which is what the null
        // check above tests.
        this.target = null;

        target.blurText = null;
        target.mRecyclerView = null;
        target.mainLayout = null;
        target.textAndStickerViewContainer = null;
        target.viewFlipper = null;
    }
}
