package com.norsato.android.pattern;

/**
 * The built-in sticker groups, in the order of the gallery's 11 fixed categories.
 */
public class StickerPatterns {

    public static int[][] stickerIds = new int[11][0];
}
