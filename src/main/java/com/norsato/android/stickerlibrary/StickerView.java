package com.norsato.android.stickerlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Paint;

import com.norsato.android.canvas.CanvasData;
import com.norsato.android.widget.DecorableView;

/**
 * A sticker on the photo: its bitmap drawn at (xPos, yPos) under its canvas matrix.
 */
public class StickerView extends DecorableView {

    RectF contentRect = new RectF();
    public Bitmap bitmap;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    StickerData stickerData = new StickerData();

    public StickerView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    /**
     * Hands the data on as a release does, so a sticker just placed follows the photo as well.
     */
    void placed() {
        if (touchUpListener != null) touchUpListener.onTouchUp(stickerData);
    }

    @Override
    public CanvasData getData() {
        return stickerData;
    }

    @Override
    protected void drawDecoration(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, stickerData.xPos, stickerData.yPos, paint);
        }
    }

    @Override
    protected RectF getContentRect() {
        contentRect.set(stickerData.xPos, stickerData.yPos, stickerData.xPos + bitmap.getWidth(), stickerData.yPos + bitmap.getHeight());
        return contentRect;
    }
}
