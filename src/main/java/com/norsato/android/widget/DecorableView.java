package com.norsato.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.norsato.android.canvas.CanvasData;

/**
 * A decoration over the photo (a sticker or a text) that the user drags with one finger and pinches
 * and twists with two. It draws with its data's canvas matrix, takes only touches that start on
 * it, and hands its data on when the last finger is lifted.
 */
public abstract class DecorableView extends View {

    public interface DecorateTouchUpListener {
        void onTouchUp(CanvasData canvasData);
    }

    protected DecorateTouchUpListener touchUpListener;
    float lastX, lastY, lastDistance, lastAngle;
    boolean restart;
    float[] point = new float[2];
    Matrix inverse = new Matrix();

    public DecorableView(Context context) {
        super(context);
    }

    public abstract CanvasData getData();

    /**
     * The decoration's area in its own coordinates, before the canvas matrix.
     */
    protected abstract RectF getContentRect();

    /**
     * Draws the decoration in its own coordinates; onDraw has applied the canvas matrix.
     */
    protected abstract void drawDecoration(Canvas canvas);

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

    boolean contains(float x, float y) {
        getData().getCanvasMatrix().invert(inverse);
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
        return getContentRect().contains(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!contains(event.getX(), event.getY())) return false;
                setSelected(true);
                restart = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The finger count changes: the next move starts the gesture again.
                restart = true;
                break;
            case MotionEvent.ACTION_MOVE:
                boolean twoFingers = event.getPointerCount() >= 2;
                float x = twoFingers ? (event.getX(0) + event.getX(1)) / 2 : event.getX();
                float y = twoFingers ? (event.getY(0) + event.getY(1)) / 2 : event.getY();
                float distance = twoFingers ? distance(event) : 0, angle = twoFingers ? GestureRotator.lineAngle(event) : 0;
                if (!restart) {
                    Matrix matrix = getData().getCanvasMatrix();
                    matrix.postTranslate(x - lastX, y - lastY);
                    if (twoFingers && lastDistance > 0) {
                        matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
                        matrix.postRotate(angle - lastAngle, x, y);
                    }
                    invalidate();
                }
                restart = false;
                lastX = x;
                lastY = y;
                lastDistance = distance;
                lastAngle = angle;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchUpListener != null) touchUpListener.onTouchUp(getData());
                break;
        }
        return true;
    }

    static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }
}
