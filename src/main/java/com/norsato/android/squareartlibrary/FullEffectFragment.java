/*
 * Holds a photo and an editable copy of the effect choices. Each time the fragment is shown again,
 * or a choice changes, showEffects rebuilds the preview from the untouched photo: it copies it,
 * applies the light filter by index, then blends it with a blurred version for tilt-shift. The
 * filter row and the tilt child fragment write into squareArtData, and OK hands the last preview
 * and the choices to the EffectCallback. setBitmap and setEffectCallback must come before the
 * fragment is shown and used, since showEffects and the click handler read their fields without
 * checks.
 */
package com.norsato.android.squareartlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import beauty.plus.camera.R;

import com.norsato.android.lightfilter.LightFilterHelper;
import com.norsato.android.tilt.TiltFragment;
import com.norsato.android.tilt.TiltState;
import com.norsato.android.tilt.TiltView;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

/**
 * The effect screen: light filters and tilt-shift over the photo.
 */
public class FullEffectFragment extends Fragment {

    public interface EffectCallback {
        void onCancel();

        void onApply(Bitmap result, SquareArtData data);
    }

    Bitmap bitmap, filtered, result;
    SquareArtData squareArtData;
    EffectCallback effectCallback;
    LightFilterHelper lightFilterHelper;
    ImageView imageView;
    TiltFragment tiltFragment;

    /**
     * The photo and a copy of the choices to start from, shown when the screen is shown.
     */
    public void setBitmap(Bitmap bitmap, SquareArtData squareArtData) {
        this.bitmap = bitmap;
        // Copied so that filter and tilt changes made here don't reach the caller's data until
        // onApply hands them back; a cancel leaves the caller's copy as it was.
        this.squareArtData = new SquareArtData(squareArtData);
    }

    public void setEffectCallback(EffectCallback effectCallback) {
        this.effectCallback = effectCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_full_effect, container, false);
        imageView = (ImageView) root.findViewById(R.id.effect_image);
        lightFilterHelper = new LightFilterHelper(getActivity());
        ViewGroup row = (ViewGroup) root.findViewById(R.id.effect_filters);
        // Button i picks filter index i as it is passed to applyFilterAt, so button "1" sets
        // filterIndex 0 and button "49" sets 48.
        for (int i = 0; i < 49; i++) {
            final int index = i;
            Button button = new Button(getActivity());
            button.setText(String.valueOf(i + 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    squareArtData.filterIndex = index;
                    // Rebuilds at once from the original photo, so choosing several filters in a
                    // row never stacks them.
                    showEffects();
                }
            });
            row.addView(button);
        }
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // setBitmap may have changed the photo and choices while hidden, so the preview is rebuilt
        // on every reshow.
        if (!hidden) {
            showEffects();
        }
    }

    /**
     * Applies the chosen filter to a copy of the photo, tilt-shifts it and shows it.
     */
    void showEffects() {
        // Works on a mutable copy so the original photo stays untouched for the next rebuild;
        // filtered is kept for blur() and the tilt screen.
        filtered = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // filterIndex -1 means no filter, and the plain copy is shown.
        if (squareArtData.filterIndex >= 0) {
            lightFilterHelper.applyFilterAt(filtered, squareArtData.filterIndex);
        }
        result = filtered;
        // With a tilt mode, result is a new bitmap of the same size holding the blurred photo with
        // the sharp area drawn over it; in NONE, result is filtered itself.
        if (squareArtData.tiltState.mode != TiltState.TiltMode.NONE) {
            result = Bitmap.createBitmap(filtered.getWidth(), filtered.getHeight(), Bitmap.Config.ARGB_8888);
            TiltView.drawTilt(new Canvas(result), filtered, blur(), squareArtData.tiltState, result.getWidth(), result.getHeight());
        }
        imageView.setImageBitmap(result);
    }

    /**
     * The filtered photo blurred for the area outside the sharp one.
     */
    Bitmap blur() {
        BlurFactor params = new BlurFactor();
        params.width = filtered.getWidth();
        params.height = filtered.getHeight();
        // The radius grows with the picture: a 1000 x 800 photo gets 1000 / 50 = 20. Integer
        // division makes it 0 below 50 px.
        params.radius = Math.max(params.width, params.height) / 50;
        return Blur.of(getActivity(), filtered, params);
    }

    /**
     * Dispatches by view id: OK passes the last preview and choices on, cancel reports only the
     * cancel, and tilt opens the tilt screen over the filtered photo.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.effect_ok) {
            effectCallback.onApply(result, squareArtData);
        } else if (id == R.id.effect_cancel) {
            effectCallback.onCancel();
        } else if (id == R.id.effect_tilt) {
            tiltFragment = new TiltFragment();
            // The tilt screen gets the filtered photo, its blur and a copy of the tilt state, so
            // cancelling there leaves squareArtData as it was.
            tiltFragment.setBitmaps(filtered, blur());
            tiltFragment.setTiltState(new TiltState(squareArtData.tiltState));
            tiltFragment.setListener(new TiltFragment.TiltListener() {
                @Override
                public void onConfirm(TiltState tiltState) {
                    // Only a confirm stores the new state; the preview is then rebuilt with it.
                    squareArtData.tiltState = tiltState;
                    closeTilt();
                    showEffects();
                }

                @Override
                public void onCancel() {
                    closeTilt();
                }
            });
            // The tilt screen goes into a container inside this fragment's layout. tiltFragment
            // stays set until closeTilt, and handleBackPressed reads it.
            getChildFragmentManager().beginTransaction().add(R.id.effect_tilt_container, tiltFragment).commit();
        }
    }

    void closeTilt() {
        getChildFragmentManager().beginTransaction().remove(tiltFragment).commit();
        // Cleared so that handleBackPressed returns false again.
        tiltFragment = null;
    }

    /**
     * Closes an open tilt screen and says so; otherwise says no.
     */
    public boolean handleBackPressed() {
        if (tiltFragment == null) {
            return false;
        }
        // Cancelling goes through the tilt screen itself rather than calling closeTilt directly.
        tiltFragment.cancel();
        return true;
    }
}
