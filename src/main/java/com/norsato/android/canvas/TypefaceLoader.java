package com.norsato.android.canvas;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceLoader {

    /**
     * The named font from the app's assets, or null when it can't be loaded.
     */
    public static Typeface load(Context context, String name) {
        try {
            return Typeface.createFromAsset(context.getAssets(), name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
