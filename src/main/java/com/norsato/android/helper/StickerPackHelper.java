package com.norsato.android.helper;

import android.content.Context;

import com.norsato.android.stickerlibrary.StickerCategory;

/**
 * Sticker packs beyond the built-in groups. This app ships none, so both answers are null, which
 * the gallery reads as no packs.
 */
public class StickerPackHelper {

    public static int[][] getStickerIds() {
        return null;
    }

    public static StickerCategory[] getCategories(Context context) {
        return null;
    }
}
