package com.norsato.android.canvas;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

/**
 * Opens the text screen and keeps the texts placed on the photo.
 */
public class TextController {

    public void addText(FragmentActivity activity, ViewGroup container, int containerId) {
    }

    public boolean onBackPressed(FragmentActivity activity) {
        return false;
    }

    public boolean dismissFragment(FragmentActivity activity) {
        return false;
    }

    public static boolean clearSelection(ViewGroup container) {
        return false;
    }

    public void saveState(Bundle bundle, ViewGroup container, String key) {
    }

    public void restoreState(FragmentActivity activity, Bundle bundle, ViewGroup container, int containerId, String key) {
    }

    public void reattach(FragmentActivity activity, ViewGroup container, int containerId) {
    }

    public static void drawText(Canvas canvas, TextData data, int screenWidth) {
    }
}
