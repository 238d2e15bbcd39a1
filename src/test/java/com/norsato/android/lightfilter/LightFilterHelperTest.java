/*
 * Checks the tone-curve code and a resource-loaded filter against hand-worked numbers. lut() turns
 * x, y pairs into control points and a 256-entry table. apply() runs a filter over a fresh 4 x 2
 * all-red bitmap, so each check starts from the same pixels.
 */
package com.norsato.android.lightfilter;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import beauty.plus.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightFilterHelperTest {

    /**
     * A trailing odd value is dropped, since xy.length / 2 rounds down.
     */
    static int[] lut(int... xy) {
        ControlPoint[] points = new ControlPoint[xy.length / 2];
        for (int i = 0; i < points.length; i++) points[i] = new ControlPoint(xy[2 * i], xy[2 * i + 1]);
        int[] lut = new int[256];
        LightFilterHelper.buildCurveLut(points, lut);
        return lut;
    }

    @Test
    public void curvesAreSplinesClampedAndFlatOutside() {
        int[] straight = lut(0, 0, 128, 128, 255, 255);
        for (int i = 0; i < 256; i++) assertEquals(i, straight[i]);
        // For (0,0), (1,1), (2,0) the end second derivatives are 0, and the middle one solves 4·M1
        // = 6·((0−1) − (1−0)) = −12, giving −3.
        assertArrayEquals(new double[]{0, -3, 0}, LightFilterHelper.solveSplineSecondDerivatives(
                new ControlPoint(0, 0), new ControlPoint(1, 1), new ControlPoint(2, 0)), 1e-9);

        // Between (64,255) and (128,255) the spline bulges to about 282 at x = 96, so the table
        // must clamp it to 255.
        assertEquals(255, lut(0, 0, 64, 255, 128, 255, 255, 0)[96]);

        int[] flat = lut(50, 100, 200, 150);
        // Outside the first and last x the table holds the end y values instead of extrapolating.
        for (int i = 0; i < 256; i++) if (i <= 50 || i >= 200) assertEquals(i <= 50 ? 100 : 150, flat[i]);
    }

    @Test
    public void filterChangesPixelsAsItsValuesSay() {
        LightFilter bw = LightFilter.fromResource(RuntimeEnvironment.getApplication(), R.raw.bw);
        assertEquals(Color.rgb(76, 76, 76), apply(bw).getPixel(0, 0));

        bw.intensity = 0.5f;
        bw.offsetX = 2;
        assertEquals(Color.RED, apply(bw).getPixel(1, 0));
        // Half intensity mixes red with the grey 76: (255 + 76) / 2 = 165.5 rounds to 166, and 76
        // / 2 = 38. Pixel 1, left of offsetX 2, stays red.
        assertEquals(Color.rgb(166, 38, 38), apply(bw).getPixel(2, 0));

        bw.intensity = 0;
        bw.plasmaMode = 2;
        bw.plasmaColor = Color.BLUE;
        bw.plasmaScale = bw.plasmaX = 0.25f;
        bw.plasmaOpacity = 1;
        // With intensity 0 the grey mix drops out, so any change comes from the plasma settings:
        // opaque blue at (1, 1), while (3, 0) keeps its red.
        assertEquals(Color.BLUE, apply(bw).getPixel(1, 1));
        assertEquals(Color.RED, apply(bw).getPixel(3, 0));
    }

    static Bitmap apply(LightFilter filter) {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        LightFilterHelper.applyFilter(bitmap, filter);
        return bitmap;
    }
}
