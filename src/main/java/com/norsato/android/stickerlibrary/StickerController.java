package com.norsato.android.stickerlibrary;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

/**
 * Opens the sticker gallery and puts the picked stickers on the photo.
 */
public class StickerController implements StickerGalleryFragment.SelectionListener {

    static final String GALLERY_TAG = "sticker_gallery";

    FragmentActivity activity;
    ViewGroup container;
    StickerGalleryFragment gallery;

    /**
     * Shows the gallery in containerId (adding it the first time), counting the stickers already
     * on the photo against its limit.
     */
    public void addSticker(FragmentActivity activity, ViewGroup container, int containerId) {
        this.activity = activity;
        this.container = container;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (gallery == null) {
            gallery = new StickerGalleryFragment();
            gallery.setSelectionListener(this);
            transaction.add(containerId, gallery, GALLERY_TAG);
        } else
            transaction.show(gallery);
        transaction.commitAllowingStateLoss();
        gallery.updateHeaderCount(countStickers());
    }

    /**
     * Puts a StickerView for each picked sticker over the middle of the container, each next one a
     * little lower right, and closes the gallery.
     */
    public void onStickersSelected(Sticker[] stickers) {
        for (int i = 0; i < stickers.length; i++) {
            StickerView view = new StickerView(activity, BitmapFactory.decodeResource(activity.getResources(), stickers[i].resId));
            float shift = i * view.bitmap.getWidth() / 4f;
            Matrix matrix = new Matrix();
            matrix.setTranslate((container.getWidth() - view.bitmap.getWidth()) / 2f + shift, (container.getHeight() - view.bitmap.getHeight()) / 2f + shift);
            view.setMatrix(matrix);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.placed();
        }
        closeGallery();
    }

    public void onSelectionCleared() {
        gallery.updateHeaderCount(countStickers());
    }

    /**
     * Closes the gallery if it is shown, and says whether it was.
     */
    public boolean onBackPressed() {
        if (gallery == null || !gallery.isVisible()) return false;
        closeGallery();
        return true;
    }

    /**
     * Finds a gallery that survived the activity's recreation and listens to it again.
     */
    public void reattach(FragmentActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        gallery = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(GALLERY_TAG);
        if (gallery != null) gallery.setSelectionListener(this);
    }

    void closeGallery() {
        activity.getSupportFragmentManager().beginTransaction().hide(gallery).commitAllowingStateLoss();
    }

    int countStickers() {
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof StickerView) count++;
        return count;
    }
}
