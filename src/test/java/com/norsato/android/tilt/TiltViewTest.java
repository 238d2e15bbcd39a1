/*
 * Checks which pixels TiltView.drawTilt keeps sharp in each mode, by drawing a white sharp bitmap
 * over a transparent blurred one and reading single pixels.
 */
package com.norsato.android.tilt;

import static com.norsato.android.tilt.TiltState.TiltMode.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiltViewTest {

    /** White (sharp) over clear (blurred), the sharp area centred, 20 in size. */
    static int pixel(TiltState.TiltMode mode, int x, int y) {
        // out starts transparent. The blurred input is an immutable copy taken before drawing, so
        // it stays transparent while out is drawn.
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), sharp = out.copy(out.getConfig(), true);
        sharp.eraseColor(Color.WHITE);
        TiltState state = new TiltState();
        state.mode = mode;
        state.size = 0.2f;
        TiltView.drawTilt(new Canvas(out), sharp, out.copy(out.getConfig(), false), state, 100, 100);
        return out.getPixel(x, y);
    }

    @Test
    public void modesKeepTheirAreaSharp() {
        assertEquals(Color.WHITE, pixel(NONE, 0, 0));
        // The centre is (50, 50). (60, 60) is about 14.1 away and inside the radial area, while
        // (50, 25) is 25 away and outside. The linear band runs across the middle row, so (5, 50)
        // is sharp and (50, 25) is not.
        assertEquals(Color.WHITE, pixel(RADIAL, 60, 60));
        assertEquals(0, pixel(RADIAL, 50, 25));
        assertEquals(Color.WHITE, pixel(LINEAR, 5, 50));
        assertEquals(0, pixel(LINEAR, 50, 25));
    }
}
