/*
 * Drives the editor's text stickers. A 40x40 gray photo is opened, the text screen fragment is
 * opened with the text button, and the result is checked as TextItemView children of the sticker
 * container. The helpers chain: open, then screen, then addText, then text. drag moves a text with
 * touches sent through the window. onScreen predicts a text's box from TextController.measure
 * mapped by the text's canvas matrix, and find locates coloured pixels in a drawn or saved bitmap.
 * saveShows saves and checks where the blue box lands in the file.
 */
package com.norsato.android.canvas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.*;
import android.os.*;
import android.view.MotionEvent;
import android.view.ViewGroup;

import beauty.plus.camera.R;

import com.norsato.android.framelibrary.FrameActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextTest {

    /**
     * Kept from open so a recreated activity can be built with the same photo and extras.
     */
    Intent intent;

    ActivityController<FrameActivity> open() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Gray sits far from both colours find looks for: against Color.BLUE its red plus blue
        // distance is 136 + 119 = 255, well over the limit of 60.
        bitmap.eraseColor(Color.GRAY);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
        intent = new Intent().putExtra("selectedImagePath", photo.getPath()).putExtra("MAX_SIZE", 1200);
        // The controller is returned instead of the activity so a test can pause it and save its
        // state.
        return Robolectric.buildActivity(FrameActivity.class, intent).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextLibFragment screen(FrameActivity activity) {
        // The idle commits the fragment transaction, so the fragment can be found by its tag
        // straight after.
        activity.myClickHandler(activity.findViewById(R.id.button_pip_text));
        idle();
        return (TextLibFragment) activity.getSupportFragmentManager().findFragmentByTag(TextController.TAG);
    }

    /** Writes a text on blue, OK. */
    static TextItemView addText(FrameActivity activity, String text) {
        TextLibFragment screen = screen(activity);
        screen.editText.setText(text);
        // Position 6 of the background-colour grid is the blue background that saveShows and the
        // drawing checks look for.
        screen.gridViewBgColors.performItemClick(null, 6, 6);
        screen.buttonOk.performClick();
        idle();
        return text(activity, 0);
    }

    static TextItemView text(FrameActivity activity, int n) {
        // Children follow the order texts were added: index 0 is the first text and index 1 the
        // second.
        return (TextItemView) ((ViewGroup) activity.findViewById(R.id.sticker_view_container)).getChildAt(n);
    }

    static void drag(TextItemView view, float dx, float dy) {
        // The drag starts at the centre of the text's predicted box, so the touch lands on the
        // text.
        RectF rect = onScreen(view);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // n / 2 is integer division, so the four events sit at offsets 0, 0, d, d. For dx -100 the
        // x values run c, c, c-100, c-100, and the first move stays on the start point. Sending
        // through the decor view makes hit-testing pick the text, as a real finger would.
        for (int n = 0; n < 4; n++) {
            ((FrameActivity) view.getContext()).getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, actions[n], rect.centerX() + n / 2 * dx, rect.centerY() + n / 2 * dy, 0));
        }
    }

    static RectF onScreen(TextItemView view) {
        // measure gives the text's box in its own coordinates for the view's width; mapping by the
        // canvas matrix moves it to screen pixels.
        RectF rect = TextController.measure(view.getTextData(), new Paint(), view.getWidth());
        view.getTextData().getCanvasMatrix().mapRect(rect);
        return rect;
    }

    /** The area of the pixels near color. */
    static RectF find(Bitmap bitmap, int color) {
        // The rect starts inverted (left = width, right = 0), which RectF treats as empty, so the
        // first union replaces it with that pixel. If nothing matches, it stays inverted with a
        // negative width.
        RectF rect = new RectF(bitmap.getWidth(), bitmap.getHeight(), 0, 0);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                // Only red and blue are compared; green is ignored. A pure blue pixel scores 0
                // against Color.BLUE, while gray scores 255.
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.blue(p) - Color.blue(color)) < 60) {
                    rect.union(x, y, x + 1, y + 1);
                }
            }
        }
        return rect;
    }

    /** The file, the frame's area centred on the 720x1280 screen, shows the blue text there. */
    static void saveShows(FrameActivity activity, RectF screen) throws Exception {
        // The save writes to external storage, so the permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.startSaveTask(4);
        // The save task is polled up to 200 times, 20 ms apart (about 4 seconds), until the
        // activity finishes.
        for (int n = 0; n < 200 && !activity.isFinishing(); n++) {
            Thread.sleep(20);
            idle();
        }
        // The first entry of FrameEditor is taken, so the folder is expected to hold only this one
        // file.
        File file = new File(Environment.getExternalStorageDirectory(), "FrameEditor").listFiles()[0];
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        RectF found = find(saved, Color.BLUE);
        // scale turns screen pixels into file pixels: a blue box 100 wide on screen and 50 wide in
        // the file gives 0.5.
        float scale = found.width() / screen.width();
        // The box's offset from the 360, 640 screen centre, times scale, is its offset from the
        // file's centre. For example, centre x 460 on screen with scale 0.5 in a 600-wide file
        // gives 300 + 50 = 350, within 6 pixels.
        assertEquals(saved.getWidth() / 2f + (screen.centerX() - 360) * scale, found.centerX(), 6);
        assertEquals(saved.getHeight() / 2f + (screen.centerY() - 640) * scale, found.centerY(), 6);
    }

    @Test
    public void textIsStyledPlacedDraggedAndSaved() throws Exception {
        FrameActivity activity = open().get();
        TextLibFragment screen = screen(activity);
        screen.editText.setText("Hi");
        screen.buttonFont.performClick();
        // The font button must reveal the font grid, or the item click that follows selects
        // nothing.
        assertTrue(screen.gridViewFont.isShown());
        screen.gridViewFont.performItemClick(null, 1, 1);
        screen.buttonColor.performClick();
        screen.gridViewColors.performItemClick(null, 2, 2);
        screen.buttonBgColor.performClick();
        screen.gridViewBgColors.performItemClick(null, 6, 6);
        screen.buttonAlign.performClick();
        screen.buttonOk.performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TextController.TAG));

        TextItemView view = text(activity, 0);
        TextData data = view.getTextData();
        // Font item 1 maps to "fonts/serif.ttf", and one press of align leaves align at 2.
        assertEquals("Hi fonts/serif.ttf 2", data.message + " " + data.font + " " + data.align);
        // The view is drawn into a screen-sized 720x1280 bitmap, so drawn pixels share onScreen's
        // coordinates.
        Bitmap shown = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        Rect rect = new Rect();
        onScreen(view).round(rect);
        // The blue background must fill exactly the predicted box rounded to whole pixels; text
        // colour item 2 must appear, as red, inside that box.
        assertEquals(new RectF(rect), find(shown, Color.BLUE));
        assertTrue(new RectF(rect).contains(find(shown, Color.RED)));

        drag(view, -100, 150);
        onScreen(view).round(rect);
        // A drag of 150 down leaves the box top at 810.
        assertEquals(810, rect.top);
        saveShows(activity, onScreen(view));
    }

    @Test
    public void textsAndTheScreenOutliveRecreation() throws Exception {
        ActivityController<FrameActivity> controller = open();
        drag(addText(controller.get(), "A"), 30, 40);
        // The text screen is reopened with "B" typed but not confirmed, so its pending input must
        // also survive.
        screen(controller.get()).editText.setText("B");
        Bundle state = new Bundle();
        // Writing the saved state into a Parcel and reading it back checks that it holds only
        // parcelable data, as after a real process death.
        controller.pause().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        state = parcel.readBundle(getClass().getClassLoader());

        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, intent).setup(state).get();
        TextItemView view = text(activity, 0);
        assertEquals("A", view.getTextData().message);
        // A dragged text keeps its own matrix instead of the default placement, and its box centre
        // is restored at 390.
        assertFalse(view.getTextData().useDefaultMatrix());
        assertEquals(390, onScreen(view).centerX(), 0.01);
        TextLibFragment screen = (TextLibFragment) activity.getSupportFragmentManager().findFragmentByTag(TextController.TAG);
        assertEquals("B", screen.editText.getText().toString());
        // Confirming the restored screen adds "B" as a second text after the restored "A".
        screen.buttonOk.performClick();
        assertEquals("B", text(activity, 1).getTextData().message);
    }

    @Test
    public void anUnmovedTextIsSavedAtItsFirstPlace() throws Exception {
        FrameActivity activity = open().get();
        TextItemView view = addText(activity, "Hi");
        // A text never moved still uses the default matrix; the save must put it where it was
        // first shown.
        assertTrue(view.getTextData().useDefaultMatrix());
        saveShows(activity, onScreen(view));
    }

    @Test
    public void backClosesTheScreenThenUnselectsThenAsksToLeave() throws Exception {
        FrameActivity activity = open().get();
        screen(activity);
        // The first back only closes the open text screen.
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TextController.TAG));
        TextItemView view = addText(activity, "Hi");
        // A drag of zero still touches the text and selects it.
        drag(view, 0, 0);
        assertTrue(view.isSelected());
        activity.onBackPressed();
        assertFalse(view.isSelected());
        // The back that clears the selection must not yet raise the leave dialog; only the next
        // one does.
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
