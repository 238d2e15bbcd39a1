/*
 * Exercises the Effects screen of FrameActivity end to end on a 200 x 200 checkerboard. open()
 * writes the board to a PNG, starts the editor with its path and opens Effects. The helpers click
 * views, pick filters by index and read back the bitmap in effect_image. One test chains two
 * filters and a radial tilt-shift, checks that the result survives reopening Effects and the save
 * task, and checks the saved file. The other checks that back and cancel, in both tilt and
 * Effects, leave the photo unchanged.
 */
package com.norsato.android.squareartlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beauty.plus.camera.R;

import com.norsato.android.framelibrary.FrameActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullEffectFragmentTest {

    /**
     * Set by open() and read by each helper, so open() must run first.
     */
    FrameActivity activity;

    /** Opens Effects on a red and blue board. */
    void open() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                photo.setPixel(x, y, (x / 10 + y / 10) % 2 == 0 ? Color.RED : Color.BLUE);
        File file = File.createTempFile("photo", ".png");
        photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        activity = Robolectric.buildActivity(FrameActivity.class, new Intent().putExtra("selectedImagePath", file.getPath())
                .putExtra("MAX_SIZE", 1200)).setup().get();
        click(R.id.button_pip_adj);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Clicks may post work to the main looper, and idling runs that work before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the filter button at index i without idling, so the filter must already show when
     * shown() reads it right after.
     */
    void pick(int i) {
        ((ViewGroup) activity.findViewById(R.id.effect_filters)).getChildAt(i).performClick();
    }

    Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.effect_image)).getDrawable()).getBitmap();
    }

    void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean visible() {
        return activity.findViewById(R.id.effect_image).isShown();
    }

    @Test
    public void filtersAndTiltShiftAreSaved() throws Exception {
        open();
        pick(7);
        int pink = shown().getPixel(5, 5);
        pick(34);
        Bitmap bw = shown();
        // The later pick must change the shown pixel.
        assertNotEquals(pink, bw.getPixel(5, 5));
        click(R.id.effect_tilt);
        click(R.id.tilt_button_radial);
        View tilt = ((ViewGroup) activity.findViewById(R.id.tilt_view_container)).getChildAt(0);
        float m = tilt.getWidth() / 2f;
        // Drags from (m, m), m being half the view's width, to (m/2, m/2), moving the sharp circle
        // toward the top-left. A point there then stays as it was, while one near the bottom-right
        // blurs.
        tilt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, m, m, 0));
        tilt.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, m / 2, m / 2, 0));
        click(R.id.tilt_ok);
        Bitmap result = shown();
        assertEquals(bw.getPixel(45, 45), result.getPixel(45, 45));
        assertNotEquals(bw.getPixel(155, 155), result.getPixel(155, 155));
        click(R.id.effect_ok);
        click(R.id.button_pip_adj);
        // Reopening Effects shows the kept result, so OK stored it.
        assertTrue(result.sameAs(shown()));
        click(R.id.effect_ok);
        activity.startSaveTask(4);
        // Idles and sleeps for at most 100 × 50 ms, five seconds, and stops once the activity is
        // finishing after the save.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        File saved = new File(Environment.getExternalStorageDirectory(), "FrameEditor").listFiles()[0];
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        int grey = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // The test expects a grey centre after filter 34 and the blur: the red and blue channels
        // within 8 of each other.
        assertEquals(Color.red(grey), Color.blue(grey), 8);
    }

    @Test
    public void backAndCancelKeepThePhoto() throws Exception {
        open();
        pick(7);
        Bitmap pink = shown();
        click(R.id.effect_tilt);
        click(R.id.tilt_button_linear);
        back();
        // Back with the tilt tool open removes its container instead of leaving Effects.
        assertNull(activity.findViewById(R.id.tilt_view_container));
        click(R.id.effect_tilt);
        click(R.id.tilt_button_radial);
        click(R.id.tilt_cancel);
        assertNull(activity.findViewById(R.id.tilt_view_container));
        // Neither back nor tilt_cancel may alter the filtered photo.
        assertTrue(pink.sameAs(shown()));
        click(R.id.effect_cancel);
        assertFalse(visible());
        click(R.id.button_pip_adj);
        // Cancelling Effects drops filter 7, so the reopened screen shows the board's red again.
        assertEquals(Color.RED, shown().getPixel(5, 5));
        back();
        assertFalse(visible());
    }
}
