package com.norsato.android.imageloading;

import android.content.Context;

/**
 * Whether the user has bought the ad-free version. Nothing in this app sells it, so the flag is
 * never set here and the answer is no.
 */
public class AdPolicy {

    static final String PREFS = "purchases";
    static final String KEY_AD_FREE = "ad_free";

    public static boolean isAdFree(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AD_FREE, false);
    }
}
