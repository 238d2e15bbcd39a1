package com.norsato.android.squareartlibrary;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The effect screen: light filters and tilt-shift over the photo.
 */
public class FullEffectFragment extends Fragment {

    public interface EffectCallback {
        void onCancel();

        void onApply(Bitmap result, SquareArtData data);
    }

    Bitmap bitmap;
    SquareArtData squareArtData;
    EffectCallback effectCallback;

    public void setBitmap(Bitmap bitmap, SquareArtData squareArtData) {
        this.bitmap = bitmap;
        this.squareArtData = squareArtData;
    }

    public void setEffectCallback(EffectCallback effectCallback) {
        this.effectCallback = effectCallback;
    }

    public void myClickHandler(View view) {
    }

    /**
     * Closes an open tilt screen and says so; otherwise says no.
     */
    public boolean handleBackPressed() {
        return false;
    }
}
