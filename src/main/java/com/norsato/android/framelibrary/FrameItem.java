package com.norsato.android.framelibrary;

/**
 * One frame: its thumbnail, the overlay drawn over the photo, the mask whose size is the photo's
 * area, and where that area starts inside the overlay (in overlay pixels).
 */
public class FrameItem {

    public int imageResId;
    public int overlayResId;
    public int maskResId;
    public int offsetX;
    public int offsetY;

    public FrameItem(int imageResId, int overlayResId, int maskResId, int offsetX, int offsetY) {
        this.imageResId = imageResId;
        this.overlayResId = overlayResId;
        this.maskResId = maskResId;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
