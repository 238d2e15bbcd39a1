package jp.wasabeef.blurry.internal;

/**
 * Stand-in for the blur library's parameters: the result's width and height, and the blur radius
 * in pixels.
 */
public class BlurFactor {

    public int width;
    public int height;
    public int radius;
}
