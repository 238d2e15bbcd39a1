package com.norsato.android.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Shows the bitmap with a crop box on it.
 */
public class CropView extends View {

    Bitmap bitmap;
    int mode;

    public CropView(Context context, String path, int screenWidth, int screenHeight, Bitmap bitmap, int unused) {
        super(context);
        this.bitmap = bitmap;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getLeftPos() {
        return 0;
    }

    public int getTopPos() {
        return 0;
    }

    public int getRightPos() {
        return bitmap.getWidth();
    }

    public int getBottomPos() {
        return bitmap.getHeight();
    }
}
