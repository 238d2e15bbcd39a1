package com.norsato.android.squareartlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapCrop {

    /**
     * The width x height part of bitmap that starts at (x, y), drawn into a new bitmap.
     */
    public static Bitmap crop(Bitmap bitmap, int x, int y, int width, int height, boolean filter) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        new Canvas(result).drawBitmap(bitmap, -x, -y, paint);
        return result;
    }
}
