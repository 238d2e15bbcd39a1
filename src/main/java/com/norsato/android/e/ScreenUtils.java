package com.norsato.android.e;

import android.content.Context;
import android.util.TypedValue;

public class ScreenUtils {

    /**
     * value in the given TypedValue unit, in pixels.
     */
    public static int applyDimension(Context context, int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics()));
    }

    /**
     * The longer side of a saved picture: max pixels.
     */
    public static int getSaveSize(Context context, int max) {
        return max;
    }

    /**
     * Called after the editor shows another frame; nothing else needs to hear of it yet.
     */
    public static void notifyFrameChanged(Context context) {
    }
}
