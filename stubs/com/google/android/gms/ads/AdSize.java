package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's banner size. SMART_BANNER is the one size the app uses;
 * getHeightInPixels(context) is 0 here since the stand-in banner shows nothing.
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    public int getHeightInPixels(Context context) {
        return 0;
    }
}
