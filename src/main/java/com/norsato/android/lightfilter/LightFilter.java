package com.norsato.android.lightfilter;

import android.content.Context;

import java.util.Scanner;

/**
 * One light filter's values, read from a res/raw file.
 */
public class LightFilter {

    // Loads the native library of LightFilterHelper's passes once; every call of them takes a
    // LightFilter, so this runs first.
    static {
        System.loadLibrary("lightfilter");
    }

    int plasmaMode, plasmaColor, plasmaBlendMode, plasmaSeed;
    float plasmaScale, plasmaOpacity, plasmaX, plasmaY;
    int[] rgbCurve = new int[256], redCurve = new int[256], greenCurve = new int[256], blueCurve = new int[256];
    int brightness, contrast, tintColor, vignetteColor;
    float saturation, exposure, gamma, hue, temperature, vignetteStrength, vignetteSize, vignetteFeather;
    int offsetX, offsetY;
    float intensity = 1.0f;

    /**
     * The file's values in this order, colours in hex: plasma mode, colour, scale, opacity, blend
     * mode, x, y, seed; the rgb, red, green and blue curves, each a point count and x y pairs;
     * brightness, contrast, tint, saturation, exposure, gamma, hue, temperature; vignette colour,
     * strength, size, feather; offsetX, offsetY, intensity.
     */
    public static LightFilter fromResource(Context context, int rawId) {
        Scanner in = new Scanner(context.getResources().openRawResource(rawId));
        LightFilter f = new LightFilter();
        f.plasmaMode = in.nextInt();
        f.plasmaColor = color(in);
        f.plasmaScale = number(in);
        f.plasmaOpacity = number(in);
        f.plasmaBlendMode = in.nextInt();
        f.plasmaX = number(in);
        f.plasmaY = number(in);
        f.plasmaSeed = in.nextInt();
        for (int[] curve : new int[][]{f.rgbCurve, f.redCurve, f.greenCurve, f.blueCurve}) {
            ControlPoint[] points = new ControlPoint[in.nextInt()];
            for (int i = 0; i < points.length; i++) {
                points[i] = new ControlPoint(in.nextInt(), number(in));
            }
            LightFilterHelper.buildCurveLut(points, curve);
        }
        f.brightness = in.nextInt();
        f.contrast = in.nextInt();
        f.tintColor = color(in);
        f.saturation = number(in);
        f.exposure = number(in);
        f.gamma = number(in);
        f.hue = number(in);
        f.temperature = number(in);
        f.vignetteColor = color(in);
        f.vignetteStrength = number(in);
        f.vignetteSize = number(in);
        f.vignetteFeather = number(in);
        f.offsetX = in.nextInt();
        f.offsetY = in.nextInt();
        f.intensity = number(in);
        in.close();
        return f;
    }

    static float number(Scanner in) {
        return Float.parseFloat(in.next());
    }

    static int color(Scanner in) {
        return (int) Long.parseLong(in.next(), 16);
    }

    public float getIntensity() {
        return intensity;
    }
}
