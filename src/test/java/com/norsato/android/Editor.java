/*
 * Helpers for Robolectric tests of the frame editor. photo writes a solid-colour JPEG to a temp
 * file, intent wraps its path with the extras FrameActivity is opened with, and open builds the
 * activity and drains the main looper. draw renders a view into a bitmap, and touch sends one
 * multi-finger MotionEvent. Tests call these in the order photo, intent, open, then touch or
 * click, idle and draw. idle must run after any step that posts work to the main looper, or the
 * work is still pending when the test asserts.
 */
package com.norsato.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norsato.android.framelibrary.FrameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * Test support: pictures to open, the editor opened as the launcher opens it, and touches.
 */
public class Editor {

    /**
     * JPEG is lossy and keeps no alpha, so pixels decoded from this file are only close to color.
     */
    public static File photo(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    public static Intent intent(File picture) {
        // The editor reads the picture from "selectedImagePath"; "MAX_SIZE" is 1200 in every test
        // that opens it.
        return new Intent().putExtra("selectedImagePath", picture.getPath()).putExtra("MAX_SIZE", 1200);
    }

    public static FrameActivity open(Intent intent) {
        // setup() runs create, start and resume; the idle that follows runs whatever the activity
        // posted while starting.
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // With the paused looper, posted work waits until this call runs everything that is due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the view shows.
     */
    public static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size; a view never laid out has width or height 0,
        // and createBitmap throws for that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Sends one touch event with a finger at each (x, y) pair given.
     */
    public static void touch(View view, int action, float... xy) {
        // Values come in (x, y) pairs, so an odd last value is ignored; for example {10, 20, 30,
        // 40} makes two fingers, ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the rest are meta state 0, button state 0,
        // precision 1 by 1, device 0, edge flags 0, source 0 and flags 0. For ACTION_POINTER_DOWN
        // the caller must put the pointer index into the action bits.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
