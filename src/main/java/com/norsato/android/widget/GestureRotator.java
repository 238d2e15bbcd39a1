/*
 * Tracks the line between the first two fingers and reports how far it has turned to a listener on
 * each move while two or more fingers are down. DecorableView also uses lineAngle for its own
 * twist.
 */
package com.norsato.android.widget;

import android.view.MotionEvent;

/**
 * A two-finger twist. getAngle() is the angle the line between the fingers has turned since the
 * second finger went down, in degrees, counter-clockwise on screen positive.
 */
public class GestureRotator {

    public interface RotationListener {
        void onRotate(GestureRotator rotator);
    }

    RotationListener listener;
    float startAngle, angle;
    boolean rotating;

    public GestureRotator(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger going down starts a twist; a third finger doesn't reset
                // the start angle.
                if (event.getPointerCount() == 2) {
                    startAngle = lineAngle(event);
                    angle = 0;
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    // Wrapped into -180..180 so the value doesn't jump when the line crosses the
                    // left-pointing direction: start 170 and now -170 give 340, which becomes -20.
                    angle = startAngle - lineAngle(event);
                    if (angle > 180) angle -= 360;
                    if (angle < -180) angle += 360;
                    if (listener != null) listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the twist. angle keeps its last value until the next
                // second finger goes down.
                rotating = false;
                break;
        }
        return true;
    }

    static float lineAngle(MotionEvent event) {
        // Uses pointers 0 and 1 by index. atan2 gives -180..180 degrees, with screen y growing
        // downward.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
