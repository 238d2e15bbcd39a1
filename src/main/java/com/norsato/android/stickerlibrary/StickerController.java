package com.norsato.android.stickerlibrary;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

/**
 * Opens the sticker gallery and puts the picked stickers on the photo.
 */
public class StickerController {

    public void addSticker(FragmentActivity activity, ViewGroup container, int containerId) {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void reattach(FragmentActivity activity, ViewGroup container) {
    }
}
