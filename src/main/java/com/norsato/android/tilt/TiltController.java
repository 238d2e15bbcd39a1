/*
 * Turns touch events into changes of a TiltState: one finger moves the sharp area's centre, and
 * two fingers scale its size by their spread. The last point and the last finger distance are kept
 * between events, and each move is measured against them.
 */
package com.norsato.android.tilt;

import android.view.MotionEvent;

public class TiltController {

    public TiltState tiltState;
    float lastX, lastY, lastDistance;

    public TiltController(TiltState tiltState) {
        this.tiltState = tiltState != null ? tiltState : new TiltState();
    }

    public void setMode(TiltState.TiltMode mode) {
        tiltState.mode = mode;
    }

    /**
     * One finger drags the sharp area, two pinch it; width and height are the view's size.
     */
    public void onTouch(MotionEvent event, int width, int height) {
        float x = event.getX(), y = event.getY();
        boolean move = event.getActionMasked() == MotionEvent.ACTION_MOVE;
        if (event.getPointerCount() > 1) {
            float distance = (float) Math.hypot(x - event.getX(1), y - event.getY(1));
            if (move) {
                // Size scales by the ratio of finger distances: spreading from 100 to 150 px turns
                // 0.25 into 0.375.
                tiltState.size *= distance / lastDistance;
            }
            lastDistance = distance;
        } else if (move) {
            // Pixel moves become fractions of the view: a 50 px drag in a 500 px wide view adds
            // 0.1 to x.
            tiltState.x += (x - lastX) / width;
            tiltState.y += (y - lastY) / height;
        }
        // Saved on every event, down included, so the first move measures from the touch-down
        // point.
        lastX = x;
        lastY = y;
    }
}
