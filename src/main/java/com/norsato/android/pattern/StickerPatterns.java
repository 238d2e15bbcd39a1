/*
 * Resource ids of the built-in stickers, grouped per category in one static table.
 */
package com.norsato.android.pattern;

import beauty.plus.camera.R;

/**
 * The built-in sticker groups, in the order of the gallery's 11 fixed categories.
 */
public class StickerPatterns {

    /**
     * Row i holds category i's stickers, so the rows must stay in the gallery's category order.
     * Each row here has two ids; row 3, for example, is the emoji pair. The array is public and
     * shared by every reader.
     */
    public static int[][] stickerIds = {
            {R.drawable.sticker_accessory_1, R.drawable.sticker_accessory_2},
            {R.drawable.sticker_cat_face_1, R.drawable.sticker_cat_face_2},
            {R.drawable.sticker_dog_face_1, R.drawable.sticker_dog_face_2},
            {R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2},
            {R.drawable.sticker_monster_1, R.drawable.sticker_monster_2},
            {R.drawable.sticker_glasses_1, R.drawable.sticker_glasses_2},
            {R.drawable.sticker_hat_1, R.drawable.sticker_hat_2},
            {R.drawable.sticker_flower_crown_1, R.drawable.sticker_flower_crown_2},
            {R.drawable.sticker_rainbow_1, R.drawable.sticker_rainbow_2},
            {R.drawable.sticker_text_1, R.drawable.sticker_text_2},
            {R.drawable.sticker_others_1, R.drawable.sticker_others_2}
    };
}
