/*
 * Connects the views of a TextLibFragment's layout to its fields and later clears them. The
 * constructor looks up twelve views in the source view by id and stores each in the matching
 * target field, casting all but two to ImageView, GridView or CustomEditText. unbind nulls every
 * one of those fields and drops the target reference, so it can run once per binding.
 */
package com.norsato.android.canvas;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import beauty.plus.camera.R;

import butterknife.Unbinder;

import com.norsato.android.widget.CustomEditText;

public class TextLibFragment_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can clear it; null means the bindings are already released.
     */
    private TextLibFragment target;

    public TextLibFragment_ViewBinding(TextLibFragment target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of the wrong type stops construction
        // with an exception whose message names the quoted field.
        target.buttonAlign = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_align, "field 'buttonAlign'", ImageView.class);
        target.buttonBgColor = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_bg_color, "field 'buttonBgColor'", ImageView.class);
        target.buttonColor = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_color, "field 'buttonColor'", ImageView.class);
        target.buttonFont = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_font, "field 'buttonFont'", ImageView.class);
        target.buttonKeyboard = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_keyboard, "field 'buttonKeyboard'", ImageView.class);
        target.buttonOk = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_ok, "field 'buttonOk'", ImageView.class);
        // The two containers are stored as plain View, with no cast.
        target.containerBgColor = butterknife.internal.Utils.findRequiredView(source, R.id.gridViewBackgroundColorContainer, "field 'containerBgColor'");
        target.editText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_edittext, "field 'editText'", CustomEditText.class);
        target.gridViewBgColors = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.gridViewBackgroundColor, "field 'gridViewBgColors'", GridView.class);
        target.gridViewColorContainer = butterknife.internal.Utils.findRequiredView(source, R.id.gridViewColorContainer, "field 'gridViewColorContainer'");
        target.gridViewColors = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.gridViewColor, "field 'gridViewColors'", GridView.class);
        target.gridViewFont = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.gridview_font, "field 'gridViewFont'", GridView.class);
    }

    @Override
    public void unbind() {
        TextLibFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so this binding no longer holds the
        // fragment.
        this.target = null;

        target.buttonAlign = null;
        target.buttonBgColor = null;
        target.buttonColor = null;
        target.buttonFont = null;
        target.buttonKeyboard = null;
        target.buttonOk = null;
        target.containerBgColor = null;
        target.editText = null;
        target.gridViewBgColors = null;
        target.gridViewColorContainer = null;
        target.gridViewColors = null;
        target.gridViewFont = null;
    }
}
