package com.norsato.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.norsato.android.canvas.CanvasData;

/**
 * A decoration over the photo (a sticker or a text) that the user drags, pinches and twists. It
 * draws with its data's canvas matrix and hands the data on when the finger is lifted.
 */
public abstract class DecorableView extends View {

    public interface DecorateTouchUpListener {
        void onTouchUp(CanvasData canvasData);
    }

    protected DecorateTouchUpListener touchUpListener;

    public DecorableView(Context context) {
        super(context);
    }

    public abstract CanvasData getData();

    public void setMatrix(Matrix matrix) {
        getData().setCanvasMatrix(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(DecorateTouchUpListener listener) {
        this.touchUpListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(getData().getCanvasMatrix());
        drawDecoration(canvas);
        canvas.restore();
    }

    /**
     * Draws the decoration in its own coordinates; onDraw has applied the canvas matrix.
     */
    protected abstract void drawDecoration(Canvas canvas);
}
