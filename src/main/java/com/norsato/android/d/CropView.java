package com.norsato.android.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the bitmap fitted into the screen, less room for the crop buttons, with a crop box on it.
 * A touch near a corner resizes the box, one inside it moves it; the box stays in the picture.
 * The box is kept in view pixels; the getters give it in the bitmap's pixels.
 */
public class CropView extends View {

    /** Width to height of each mode's box; 0 is free. Button N+1's label names mode N's ratio. */
    static final float[] RATIOS = {0, 1, 2f / 3, 3f / 2, 3f / 4, 4f / 3, 4f / 5, 5f / 4, 9f / 16, 16f / 9, 1f / 2};

    Bitmap bitmap;
    int mode;
    float scale, viewWidth, viewHeight, minSize, touchSize;
    RectF box = new RectF();
    /** What the current touch does: -1 nothing, 0..3 resizes by that corner, 4 moves. */
    int action = -1;
    float lastX, lastY;
    Paint dimPaint = new Paint(), boxPaint = new Paint(), bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CropView(Context context, String path, int screenWidth, int screenHeight, Bitmap bitmap, int unused) {
        super(context);
        this.bitmap = bitmap;
        float density = getResources().getDisplayMetrics().density;
        // Two rows of 48dp buttons sit below the picture.
        scale = Math.min(screenWidth / (float) bitmap.getWidth(), (screenHeight - 96 * density) / bitmap.getHeight());
        viewWidth = bitmap.getWidth() * scale;
        viewHeight = bitmap.getHeight() * scale;
        minSize = 64 * density;
        touchSize = 24 * density;
        dimPaint.setColor(0x99000000);
        boxPaint.setColor(0xFFFFFFFF);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * density);
    }

    /** Sets the box's shape and refits the box: the largest one of that ratio, centred. */
    public void setMode(int mode) {
        this.mode = mode;
        float ratio = RATIOS[mode];
        float w = viewWidth, h = viewHeight;
        if (ratio > 0) {
            w = Math.min(w, h * ratio);
            h = w / ratio;
        }
        box.set((viewWidth - w) / 2, (viewHeight - h) / 2, (viewWidth + w) / 2, (viewHeight + h) / 2);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(Math.round(viewWidth), Math.round(viewHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, viewWidth, viewHeight), bitmapPaint);
        canvas.drawRect(0, 0, viewWidth, box.top, dimPaint);
        canvas.drawRect(0, box.bottom, viewWidth, viewHeight, dimPaint);
        canvas.drawRect(0, box.top, box.left, box.bottom, dimPaint);
        canvas.drawRect(box.right, box.top, viewWidth, box.bottom, dimPaint);
        canvas.drawRect(box, boxPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            action = box.contains(x, y) ? 4 : -1;
            float best = touchSize;
            for (int i = 0; i < 4; i++) {
                float d = Math.max(Math.abs(x - cornerX(i)), Math.abs(y - cornerY(i)));
                if (d < best) {
                    best = d;
                    action = i;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && action == 4) {
            float dx = Math.max(-box.left, Math.min(x - lastX, viewWidth - box.right));
            float dy = Math.max(-box.top, Math.min(y - lastY, viewHeight - box.bottom));
            box.offset(dx, dy);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && action >= 0) {
            resize(x, y);
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Corner i: 0 top left, 1 top right, 2 bottom right, 3 bottom left. */
    float cornerX(int i) {
        return i == 1 || i == 2 ? box.right : box.left;
    }

    float cornerY(int i) {
        return i < 2 ? box.top : box.bottom;
    }

    /**
     * Moves the held corner towards (x, y) while the opposite corner stays, keeping the mode's
     * ratio, the minimum size and the picture's edges.
     */
    void resize(float x, float y) {
        float fx = cornerX((action + 2) % 4), fy = cornerY((action + 2) % 4);
        int sx = action == 1 || action == 2 ? 1 : -1, sy = action < 2 ? -1 : 1;
        float ratio = RATIOS[mode];
        float w = Math.max(sx * (x - fx), minSize), h = Math.max(sy * (y - fy), minSize);
        float roomX = sx > 0 ? viewWidth - fx : fx, roomY = sy > 0 ? viewHeight - fy : fy;
        if (ratio > 0) {
            w = Math.min(Math.max(w, h * ratio), Math.min(roomX, roomY * ratio));
            h = w / ratio;
        } else {
            w = Math.min(w, roomX);
            h = Math.min(h, roomY);
        }
        float left = sx > 0 ? fx : fx - w, top = sy > 0 ? fy : fy - h;
        box.set(left, top, left + w, top + h);
    }

    public int getLeftPos() {
        return Math.round(box.left / scale);
    }

    public int getTopPos() {
        return Math.round(box.top / scale);
    }

    public int getRightPos() {
        return getLeftPos() + Math.round(box.width() / scale);
    }

    public int getBottomPos() {
        return getTopPos() + Math.round(box.height() / scale);
    }
}
