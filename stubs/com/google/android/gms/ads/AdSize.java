package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's banner size. g is the one size the app uses; a(context) is its height
 * in pixels, 0 here since the stand-in banner shows nothing.
 */
public class AdSize {

    public static final AdSize g = new AdSize();

    public int a(Context context) {
        return 0;
    }
}
