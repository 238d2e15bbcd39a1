/*
 * Drives the sticker gallery and placed stickers inside FrameActivity. openGallery() starts the
 * editor once on a 400 x 300 photo and opens the gallery fragment. pick() and the OK button
 * deliver stickers into sticker_view_container, and middle() maps a sticker's centre to screen
 * pixels. The tests cover drawing picked stickers, the 12-sticker limit and what lowers the count,
 * tearing the editor down before a delayed drawer opening, and dragging, turning and saving
 * stickers so they land in the file where they show on screen.
 */
package com.norsato.android.stickerlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import beauty.plus.camera.R;

import com.norsato.android.Editor;
import com.norsato.android.framelibrary.FrameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    /**
     * Created on the first openGallery() call together with stickers, and reused afterwards, so
     * later calls only reopen the gallery.
     */
    FrameActivity activity;
    ViewGroup stickers;

    StickerGalleryFragment openGallery() throws Exception {
        if (activity == null) {
            File photo = File.createTempFile("photo", ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            activity = Robolectric.buildActivity(FrameActivity.class, new Intent().putExtra("selectedImagePath", photo.getPath()).putExtra("MAX_SIZE", 1200)).setup().get();
            stickers = activity.findViewById(R.id.sticker_view_container);
        }
        // Runs on each call, so the button reopens a gallery that OK or back has hidden.
        activity.myClickHandler(activity.findViewById(R.id.button_pip_sticker));
        idle();
        // Looked up by tag; null if the click added no such fragment.
        return (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(StickerController.GALLERY_TAG);
    }

    static void idle() {
        // idleFor moves the looper clock ahead, so runnables posted with a delay of up to one
        // second run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void pick(int position) {
        GridView grid = activity.findViewById(R.id.gridView);
        // getChildAt only reaches cells on screen, so position must be a visible cell.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    String header() {
        return ((TextView) activity.findViewById(R.id.textView_header)).getText().toString();
    }

    /** The sticker's middle on screen. */
    static float[] middle(View view) {
        StickerData data = ((StickerView) view).getStickerData();
        // (48, 48) in the sticker's own coordinates is taken as its middle, and the save check
        // reads the sticker bitmap at the same point. The canvas matrix carries it into screen
        // pixels.
        float[] p = {data.xPos + 48, data.yPos + 48};
        data.getCanvasMatrix().mapPoints(p);
        return p;
    }

    /** Drags a finger from (x, y) by (dx, dy). */
    void drag(float x, float y, float dx, float dy) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++)
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], x + i / 2 * dx, y + i / 2 * dy, 0));
        idle();
    }

    @Test
    public void picksTwoStickersAndPutsThemOnThePhoto() throws Exception {
        StickerGalleryFragment gallery = openGallery();
        ListView nav = activity.findViewById(R.id.sticker_nav_drawer);
        // Opens the drawer entry at index 4 and idles so its posted work runs before the grid is
        // read.
        nav.performItemClick(nav.getChildAt(4), 4, 4);
        idle();
        pick(0);
        pick(1);
        activity.findViewById(R.id.sticker_gallery_ok).performClick();
        idle();

        // OK hides the gallery instead of removing it, and the two picks become two views.
        assertTrue(gallery.isHidden());
        assertEquals(2, stickers.getChildCount());
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // Drawing the container puts both stickers in the screen coordinates that middle()
        // returns.
        stickers.draw(new Canvas(screen));
        for (int i = 0; i < 2; i++) {
            float[] p = middle(stickers.getChildAt(i));
            // The fourth category.
            assertEquals(0xFF039BE5, screen.getPixel((int) p[0], (int) p[1]));
        }
    }

    @Test
    public void limitCountsPlacedStickersAndUnpickingOrClearingLowersTheCount() throws Exception {
        StickerGalleryFragment gallery = openGallery();
        Sticker[] placed = new Sticker[11];
        // Eleven placed stickers, delivered straight through the listener, fill all but one of the
        // 12 slots; a single Sticker instance fills every entry.
        java.util.Arrays.fill(placed, new Sticker(R.drawable.sticker_hat_1));
        gallery.listener.onStickersSelected(placed);
        openGallery();
        // The header counts stickers already on the photo, not only the current picks.
        assertEquals("11/12 selected", header());

        pick(0);
        assertEquals("12/12 selected", header());
        pick(1);
        // A pick over the limit is refused with an alert. The count stays at 12, as the next
        // unpick bringing it back to 11 shows.
        assertEquals("You can pick up to 12 stickers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Picking a cell that is already picked unpicks it.
        pick(0);
        assertEquals("11/12 selected", header());

        // The menu, with the drawer open, drops every pick.
        pick(0);
        gallery.drawerLayout.openDrawer(gallery.navList, false);
        activity.findViewById(R.id.imb_fragment_sticker_menu).performClick();
        assertEquals("11/12 selected", header());

        pick(1);
        activity.findViewById(R.id.sticker_gallery_ok).performClick();
        idle();
        // The 11 earlier stickers plus the one pick made after the menu cleared the others.
        assertEquals(12, stickers.getChildCount());
        // Only the square was delivered.
        assertNotEquals(0, ((StickerView) stickers.getChildAt(11)).bitmap.getPixel(10, 10));

        openGallery();
        // Back with the gallery open hides it, as OK does.
        activity.onBackPressed();
        idle();
        assertTrue(gallery.isHidden());
    }

    /** Leaving the editor before the drawer's delayed opening. */
    @Test
    public void leavingBeforeTheDrawerOpens() throws Exception {
        ActivityController<FrameActivity> editor = Robolectric.buildActivity(FrameActivity.class, Editor.intent(Editor.photo(400, 300, Color.RED))).setup();
        editor.get().myClickHandler(editor.get().findViewById(R.id.button_pip_sticker));
        Editor.idle();
        // The editor is torn down first and the clock is moved on only after, so a delayed drawer
        // opening runs against a destroyed activity; the test passes if nothing throws.
        editor.pause().stop().destroy();
        idle();
    }

    @Test
    public void stickersFollowThePhotoAndAreSavedWhereTheyShow() throws Exception {
        // Delivery through the listener skips the grid, so both views exist after one idle.
        openGallery().listener.onStickersSelected(new Sticker[]{new Sticker(R.drawable.sticker_hat_2), new Sticker(R.drawable.sticker_emoji_2)});
        idle();
        View first = stickers.getChildAt(0), second = stickers.getChildAt(1);
        float[] a = middle(first), b = middle(second);
        // On the second's far corner.
        drag(b[0] + 40, b[1] + 40, 100, -200);
        float[] a1 = middle(first), b1 = middle(second);
        assertArrayEquals(a, a1, .01f);
        // Touching inside the second sticker moves only that sticker, and by exactly the drag.
        assertArrayEquals(new float[]{b[0] + 100, b[1] - 200}, b1, .01f);

        // Both follow the photo, the dragged and the untouched one.
        drag(200, 800, 30, -60);
        assertArrayEquals(new float[]{a1[0] + 30, a1[1] - 60}, middle(first), .01f);
        assertArrayEquals(new float[]{b1[0] + 30, b1[1] - 60}, middle(second), .01f);
        // Turning the photo turns the line between them the same way.
        activity.myClickHandler(activity.findViewById(R.id.button_straighten_rotate_left));
        float[] a2 = middle(first), b2 = middle(second);
        // Turning left takes the vector from a to b, (dx, dy), to (dy, −dx). With b 10 pixels
        // right of a, (10, 0) becomes (0, −10), so b ends up 10 pixels above a.
        assertArrayEquals(new float[]{b1[1] - a1[1], a1[0] - b1[0]}, new float[]{b2[0] - a2[0], b2[1] - a2[1]}, .01f);

        // The file is the area the editor view draws in, scaled.
        ViewGroup main = activity.findViewById(R.id.pip_main_layout);
        Bitmap drawn = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < main.getChildCount(); i++)
            if (main.getChildAt(i).getClass().getSimpleName().equals("FrameView")) main.getChildAt(i).draw(new Canvas(drawn));
        // Scanning inward along row 640 and down column 360 stops at the first non-transparent
        // pixels, giving the left, right and top edges of the drawn area.
        int left = 0, right = 719, top = 0;
        while (drawn.getPixel(left, 640) == 0) left++;
        while (drawn.getPixel(right, 640) == 0) right--;
        while (drawn.getPixel(360, top) == 0) top++;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        activity.startSaveTask(4);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        Bitmap saved = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "FrameEditor").listFiles()[0].getPath());
        // Saved width over drawn width, where right + 1 − left counts columns inclusively. A drawn
        // span of 0..719 saved 1440 wide gives a scale of 2.
        float scale = saved.getWidth() / (right + 1f - left);
        for (View sticker : new View[]{first, second}) {
            float[] p = middle(sticker);
            int expected = ((StickerView) sticker).bitmap.getPixel(48, 48);
            // The screen point minus the drawn area's top-left corner, times scale, gives the same
            // point in the file.
            int actual = saved.getPixel((int) ((p[0] - left) * scale), (int) ((p[1] - top) * scale));
            // Shifts 0, 8 and 16 compare blue, green and red within 8 each; alpha is not compared.
            for (int shift = 0; shift < 24; shift += 8)
                assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 8);
        }
    }
}
