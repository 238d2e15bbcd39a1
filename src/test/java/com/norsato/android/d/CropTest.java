/*
 * Tests cropping both through the editor and on a CropView alone. Through the editor, the crop
 * button opens the fragment tagged "crop_fragment", a ratio button and a drag set the box, apply
 * crops, and cancel closes. Alone, a CropView holds a 1000x500 bitmap in a 720x1280 area, where
 * one screen pixel is 1/0.72 picture pixels. box reports the box in picture pixels as "left top
 * right bottom". drag sends down, move and up as one gesture.
 */
package com.norsato.android.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norsato.android.framelibrary.FrameActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import beauty.plus.camera.R;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /**
     * Each call presses the crop button again and returns the fragment found by tag, or null when
     * none is attached.
     */
    static CropFragment open(FrameActivity activity) {
        activity.myClickHandler(activity.findViewById(R.id.button_pip_crop));
        shadowOf(Looper.getMainLooper()).idle();
        return (CropFragment) activity.getSupportFragmentManager().findFragmentByTag("crop_fragment");
    }

    /** A red and blue picture: 1:1, dragged far right and applied, leaves the blue square. */
    @Test
    public void cropThroughEditor() throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        // After the clip only the right half is painted blue, so the picture is red on the left
        // and blue on the right.
        canvas.clipRect(200, 0, 400, 200);
        canvas.drawColor(Color.BLUE);
        File file = File.createTempFile("crop", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ActivityController<FrameActivity> editor = Robolectric.buildActivity(FrameActivity.class, new Intent()
                .putExtra("selectedImagePath", file.getPath()).putExtra("MAX_SIZE", 1200)).setup();
        FrameActivity activity = editor.get();
        open(activity);
        // Back from another app, the screen holds one crop view, the one that the fragment uses.
        editor.pause().stop().restart().start().resume();
        ViewGroup container = activity.findViewById(R.id.crop_view_container);
        assertEquals(1, container.getChildCount());
        // Opening again must hand back the fragment's view, the container's only child, so the
        // restart did not add a second crop view.
        CropView view = open(activity).cropView;
        assertEquals(view, container.getChildAt(0));
        activity.findViewById(R.id.button2).performClick();
        // The drag goes far past the view's right side; the box is held inside the picture, so it
        // ends at the blue right half.
        drag(view, 300, 150, 900, 150);
        activity.findViewById(R.id.button_apply_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap cropped = open(activity).cropView.bitmap;
        // A 1:1 box on a 400x200 picture is at most 200 square.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        // The mask keeps the top two bits of each channel; the result is 0xC0 only when blue is at
        // least 0xC0 and red and green are under 0x40. This allows for JPEG noise.
        assertEquals(0xC0, cropped.getPixel(100, 100) & 0xC0C0C0);
        activity.findViewById(R.id.button_cancel_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        // Cancelling removes the fragment, yet the cropped bitmap is still usable.
        assertFalse(cropped.isRecycled());
    }

    /** Each mode's box has its button's ratio and is the largest that fits; free is the whole picture. */
    @Test
    public void modesFitTheirRatio() {
        CropView view = new CropView(RuntimeEnvironment.getApplication(), null, 720, 1280, Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), 1);
        View buttons = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_crop, null);
        // Child mode of the first button's parent row is that mode's button, whose label reads
        // "w:h".
        ViewGroup row = (ViewGroup) buttons.findViewById(R.id.button1).getParent();
        view.setMode(0);
        assertEquals("0 0 1000 500", box(view));
        for (int mode = 1; mode < 11; mode++) {
            String[] ratio = ((Button) row.getChildAt(mode)).getText().toString().split(":");
            view.setMode(mode);
            int w = view.getRightPos() - view.getLeftPos(), h = view.getBottomPos() - view.getTopPos();
            assertEquals(Float.parseFloat(ratio[0]) / Float.parseFloat(ratio[1]), w / (float) h, 0.01);
            // The largest box of a ratio touches two opposite sides: full height from top 0, or
            // full width from left 0. For example, 1:1 on 1000x500 gives a 500x500 box.
            assertTrue(h == 500 ? view.getTopPos() == 0 : w == 1000 && view.getLeftPos() == 0);
        }
    }

    /** Corners resize (free, or keeping the ratio) down to a minimum; the box stays in the picture. */
    @Test
    public void touchMovesAndResizesInsidePicture() {
        CropView view = new CropView(RuntimeEnvironment.getApplication(), null, 720, 1280, Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), 1);
        view.setMode(0);
        // Screen (0, 0) is the picture's top-left corner; moving it by (72, 36) screen pixels is
        // (72 / 0.72, 36 / 0.72) = (100, 50) picture pixels.
        drag(view, 0, 0, 72, 36);
        assertEquals("100 50 1000 500", box(view));
        // Screen (720, 360) is the bottom-right corner; dragging it outside the picture leaves the
        // box where it was.
        drag(view, 720, 360, 900, 500);
        assertEquals("100 50 1000 500", box(view));
        // Dragging that corner back to the origin stops at the minimum size, 178 picture pixels on
        // each side here.
        drag(view, 720, 360, 0, 0);
        assertEquals("100 50 278 228", box(view));
        // (136, 100) is the box's centre on screen, (72 + 200) / 2 by (36 + 164) / 2, so the box
        // moves instead of resizing. It is stopped at left 0 and bottom 500.
        drag(view, 136, 100, -500, 900);
        assertEquals("0 322 178 500", box(view));
        view.setMode(1);
        // (540, 360) on screen is picture point (750, 500), the 1:1 box's bottom-right corner;
        // (600, 300) is picture (833, 417).
        drag(view, 540, 360, 600, 300);
        assertEquals("250 0 750 500", box(view));
        // Moving that corner to picture point (556, 417) gives a 417-pixel square from the box's
        // fixed top-left corner.
        drag(view, 540, 360, 400, 300);
        assertEquals("250 0 667 417", box(view));
    }

    static void drag(View view, float x, float y, float toX, float toY) {
        // All three events have time 0; the move and the up share the target point, so the view
        // sees one jump.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    static String box(CropView view) {
        return view.getLeftPos() + " " + view.getTopPos() + " " + view.getRightPos() + " " + view.getBottomPos();
    }
}
