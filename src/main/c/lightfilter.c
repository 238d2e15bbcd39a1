/* The light filters' native passes, called from LightFilterHelper. */
#include <jni.h>
#include <math.h>

/* The bitmap's int getter name (getWidth or getHeight). */
static jint size(JNIEnv *env, jobject bitmap, const char *name) {
    return (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), name, "()I"));
}

/* Calls the bitmap's getPixels or setPixels over all of it with the array a. */
static void pixels(JNIEnv *env, jobject bitmap, const char *name, jintArray a, jint w, jint h) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), name, "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, m, a, 0, w, 0, 0, w, h);
}

/* Channel i (0 red, 1 green, 2 blue) of a colour. */
static float channel(jint color, int i) {
    return color >> (16 - 8 * i) & 255;
}

/*
 * Lights the bitmap in the colour, blended normal (0), screen (1), multiply (2) or add (3) by
 * opacity: mode 1 a plasma of waves phased by the seed, 2 a glow fading out; both centre on
 * (x, y) (fractions of the size) and scale to scale times the longer side; mode 0 does nothing.
 */
JNIEXPORT void JNICALL Java_com_norsato_android_lightfilter_LightFilterHelper_renderPlasma2(JNIEnv *env, jclass cls,
        jobject bitmap, jint mode, jint color, jfloat scale, jfloat opacity, jint blend, jfloat px, jfloat py, jint seed) {
    if (mode == 0) return;
    jint w = size(env, bitmap, "getWidth"), h = size(env, bitmap, "getHeight");
    jintArray a = (*env)->NewIntArray(env, w * h);
    pixels(env, bitmap, "getPixels", a, w, h);
    jint *p = (*env)->GetIntArrayElements(env, a, NULL);
    float size = scale * (w > h ? w : h);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            float dx = (x - px * w) / size, dy = (y - py * h) / size, d = sqrtf(dx * dx + dy * dy);
            float n = mode == 1 ? (sinf(6 * dx + seed % 7) + sinf(6 * dy + seed % 11) + sinf(4 * (dx + dy) + seed % 13)
                + sinf(8 * d)) / 8 + 0.5f : fmaxf(0, 1 - d);
            jint c = p[y * w + x], out = c & 0xff000000;
            for (int i = 0; i < 3; i++) {
                float s = channel(c, i), l = channel(color, i);
                float b = blend == 1 ? 255 - (255 - s) * (255 - l) / 255 : blend == 2 ? s * l / 255
                    : blend == 3 ? fminf(255, s + l) : l;
                out |= (jint) (s + (b - s) * n * opacity) << (16 - 8 * i);
            }
            p[y * w + x] = out;
        }
    }
    (*env)->ReleaseIntArrayElements(env, a, p, 0);
    pixels(env, bitmap, "setPixels", a, w, h);
}

/*
 * Inside left, top, right, bottom: the curves (rgb, then each channel's), brightness (added),
 * contrast (percent), exposure (stops), gamma, hue (degrees), saturation (1 keeps it),
 * temperature (added to red, taken from blue), tint (ARGB, alpha its strength) and a vignette
 * towards its colour from size to size + feather (fractions of the half diagonal); the result
 * blended with the original by intensity.
 */
JNIEXPORT void JNICALL Java_com_norsato_android_lightfilter_LightFilterHelper_applyAdjustment(JNIEnv *env, jclass cls,
        jobject bitmap, jintArray rgbCurve, jintArray redCurve, jintArray greenCurve, jintArray blueCurve,
        jint brightness, jint contrast, jint tint, jfloat saturation, jfloat exposure, jfloat gamma, jfloat hue,
        jfloat temperature, jint vignetteColor, jfloat vignetteStrength, jfloat vignetteSize, jfloat vignetteFeather,
        jint left, jint top, jint right, jint bottom, jfloat intensity) {
    jint w = size(env, bitmap, "getWidth"), h = size(env, bitmap, "getHeight");
    jintArray a = (*env)->NewIntArray(env, w * h), curves[4] = {redCurve, greenCurve, blueCurve, rgbCurve};
    pixels(env, bitmap, "getPixels", a, w, h);
    jint *p = (*env)->GetIntArrayElements(env, a, NULL), lut[4][256];
    for (int i = 0; i < 4; i++)
        (*env)->GetIntArrayRegion(env, curves[i], 0, 256, lut[i]);
    float co = cosf(hue * M_PI / 180), si = sinf(hue * M_PI / 180);
    float m[9] = {.213f + co * .787f - si * .213f, .715f - co * .715f - si * .715f, .072f - co * .072f + si * .928f,
        .213f - co * .213f + si * .143f, .715f + co * .285f + si * .140f, .072f - co * .072f - si * .283f,
        .213f - co * .213f - si * .787f, .715f - co * .715f + si * .715f, .072f + co * .928f + si * .072f};
    float gain = powf(2, exposure), k = (100 + contrast) / 100.0f, tintAlpha = (tint >> 24 & 255) / 255.0f;
    float cx = (left + right) / 2.0f, cy = (top + bottom) / 2.0f, half = hypotf(right - left, bottom - top) / 2;
    for (int y = top < 0 ? 0 : top; y < bottom && y < h; y++) {
        for (int x = left < 0 ? 0 : left; x < right && x < w; x++) {
            jint c = p[y * w + x], out = c & 0xff000000;
            float v[3], u[3];
            for (int i = 0; i < 3; i++) {
                float t = ((lut[i][lut[3][(int) channel(c, i)]] + brightness - 128) * k + 128) * gain;
                v[i] = 255 * powf(fmaxf(t, 0) / 255, 1 / gamma);
            }
            float t = fminf(fmaxf((hypotf(x - cx, y - cy) / half - vignetteSize) / vignetteFeather, 0), 1);
            float shade = vignetteStrength * t * t * (3 - 2 * t);
            for (int i = 0; i < 3; i++)
                u[i] = m[3 * i] * v[0] + m[3 * i + 1] * v[1] + m[3 * i + 2] * v[2];
            float lum = .299f * u[0] + .587f * u[1] + .114f * u[2];
            for (int i = 0; i < 3; i++) {
                float s = lum + (u[i] - lum) * saturation + (i == 0 ? temperature : i == 2 ? -temperature : 0);
                s += (channel(tint, i) - s) * tintAlpha;
                s += (channel(vignetteColor, i) - s) * shade;
                s = fminf(fmaxf(s, 0), 255);
                out |= (jint) (channel(c, i) + (s - channel(c, i)) * intensity + 0.5f) << (16 - 8 * i);
            }
            p[y * w + x] = out;
        }
    }
    (*env)->ReleaseIntArrayElements(env, a, p, 0);
    pixels(env, bitmap, "setPixels", a, w, h);
}
