package com.norsato.android.lightfilter;

import android.content.Context;

/**
 * One light filter's values, read from a res/raw file.
 */
public class LightFilter {

    int plasmaMode, plasmaColor, plasmaBlendMode, plasmaSeed;
    float plasmaScale, plasmaOpacity, plasmaX, plasmaY;
    int[] rgbCurve = new int[256], redCurve = new int[256], greenCurve = new int[256], blueCurve = new int[256];
    int brightness, contrast, tintColor, vignetteColor;
    float saturation, exposure, gamma, hue, temperature, vignetteStrength, vignetteSize, vignetteFeather;
    int offsetX, offsetY;
    float intensity = 1.0f;

    public static LightFilter fromResource(Context context, int rawId) {
        return new LightFilter();
    }

    public float getIntensity() {
        return intensity;
    }
}
