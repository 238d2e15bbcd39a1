/*
 * A view for the tilt screen. It sizes itself to the source's aspect ratio, draws through the
 * static drawTilt, and forwards every touch to a TiltController that edits the TiltState it was
 * given, redrawing after each touch. FullEffectFragment also calls drawTilt off screen to build
 * the final picture at full size.
 */
package com.norsato.android.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the sharp source over the blurred result outside the sharp area, fitted into width x
 * height; a drag moves the area, a pinch sizes it.
 */
public class TiltView extends View {

    public TiltController tiltController;
    Bitmap source, result;
    int width, height;

    public TiltView(Context context, Bitmap source, Bitmap result, int width, int height, TiltState tiltState) {
        super(context);
        this.source = source;
        this.result = result;
        this.width = width;
        this.height = height;
        // The controller edits the passed TiltState in place; a null state is replaced by a fresh
        // default one.
        tiltController = new TiltController(tiltState);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the source inside the offered space and keeps its ratio: a 2000 x 1000 photo
        // offered 1000 x 1000 gets scale 0.5 and measures 1000 x 500.
        float scale = Math.min((float) resolveSize(width, widthMeasureSpec) / source.getWidth(),
                (float) resolveSize(height, heightMeasureSpec) / source.getHeight());
        setMeasuredDimension((int) (source.getWidth() * scale), (int) (source.getHeight() * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTilt(canvas, source, result, tiltController.tiltState, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drawn size is passed so that pixel moves become fractions of the picture, matching
        // drawTilt's units.
        tiltController.onTouch(event, getWidth(), getHeight());
        invalidate();
        // Claims every touch, so the rest of the gesture keeps coming to this view.
        return true;
    }

    /**
     * Draws result over width x height, then source inside the sharp area (all over in NONE).
     */
    public static void drawTilt(Canvas canvas, Bitmap source, Bitmap result, TiltState state, int width, int height) {
        Rect rect = new Rect(0, 0, width, height);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Both bitmaps are stretched to the same rect, so they line up whatever their own sizes.
        canvas.drawBitmap(result, null, rect, paint);
        canvas.save();
        // size is a fraction of the width on both axes: with size 0.25 and y 0.5 on 800 x 600, the
        // linear band runs from 300 - 200 = 100 to 500 px.
        float size = state.size * width, y = state.y * height;
        if (state.mode == TiltState.TiltMode.RADIAL) {
            Path path = new Path();
            path.addCircle(state.x * width, y, size, Path.Direction.CW);
            canvas.clipPath(path);
        } else if (state.mode == TiltState.TiltMode.LINEAR) {
            canvas.clipRect(0, y - size, width, y + size);
        }
        canvas.drawBitmap(source, null, rect, paint);
        // Restoring drops the clip, so later drawing on the same canvas isn't limited to the sharp
        // area.
        canvas.restore();
    }
}
