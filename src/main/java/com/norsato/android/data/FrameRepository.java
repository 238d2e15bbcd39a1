/*
 * Holds the fixed list of frames the editor offers, in display order. Item 0 has no overlay or
 * mask ids and a zero offset.
 */
package com.norsato.android.data;

import beauty.plus.camera.R;

import com.norsato.android.framelibrary.FrameItem;

/**
 * The frames the editor offers. Item 0 is "no frame".
 */
public class FrameRepository {

    /**
     * Each frame's two offsets give where the photo area starts inside its overlay, in overlay
     * pixels.
     */
    public static final FrameItem[] frames = {
            new FrameItem(R.drawable.frame_thumb_none, 0, 0, 0, 0),
            new FrameItem(R.drawable.frame_thumb_1, R.drawable.frame_overlay_1, R.drawable.frame_mask_1, 40, 40),
            new FrameItem(R.drawable.frame_thumb_2, R.drawable.frame_overlay_2, R.drawable.frame_mask_2, 30, 30),
            new FrameItem(R.drawable.frame_thumb_3, R.drawable.frame_overlay_3, R.drawable.frame_mask_3, 50, 50),
    };
}
