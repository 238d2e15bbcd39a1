/*
 * Looks up the banner and interstitial ad unit ids in the app's string resources through the given
 * Context.
 */
package com.norsato.android.ads;

import android.content.Context;

import beauty.plus.camera.R;

public class AdUnitIds {

    public static String getBannerId(Context context) {
        return context.getString(R.string.banner_ad_unit_id);
    }

    public static String getInterstitialId(Context context) {
        return context.getString(R.string.interstitial_ad_unit_id);
    }
}
