package com.norsato.android.stickerlibrary;

import com.norsato.android.canvas.CanvasData;

/**
 * A sticker's place on the photo: its canvas matrix and where its bitmap is drawn under it.
 */
public class StickerData extends CanvasData {

    public float xPos, yPos;
}
