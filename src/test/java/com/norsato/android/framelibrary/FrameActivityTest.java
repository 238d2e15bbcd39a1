/*
 * Tests FrameActivity from the user's side under Robolectric. Each test starts from an editor
 * opened on an 800x600 red photo through the Editor helpers, and AsyncTasks run inline so
 * background saves finish inside the call that starts them. Helpers press buttons through
 * myClickHandler, let go of seek bars through their listener, read imageMatrix, press buttons of
 * the latest dialog, and find saved files. The tests cover frames, gestures, tools, replacing
 * either picture, blur, save format and failure, back navigation, the permission flow, the save
 * screen and DialogUtils.
 */
package com.norsato.android.framelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import beauty.plus.camera.R;

import com.norsato.android.Editor;
import com.norsato.android.activity.SaveActivity;
import com.norsato.android.e.DialogUtils;
import com.norsato.android.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

    /**
     * Tests that reopen the editor assign a fresh activity here, and the helpers use whichever is
     * current.
     */
    FrameActivity activity;

    @Before
    public void openEditor() throws Exception {
        // Runnable::run makes each AsyncTask run on the calling thread, so a save has finished by
        // the time the next idle returns. It is set before open so the editor's own tasks run
        // inline too.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Editor.open(Editor.intent(Editor.photo(800, 600, Color.RED)));
    }

    void click(int id) {
        activity.myClickHandler(activity.findViewById(id));
        Editor.idle();
    }

    void release(int id, int progress) {
        SeekBar seekBar = activity.findViewById(id);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly,
        // as when the user lifts a finger.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    float[] values() {
        float[] values = new float[9];
        // getValues fills the 3x3 matrix row by row; tests index it with Matrix.MSCALE_X, MTRANS_X
        // and the like.
        activity.imageMatrix.getValues(values);
        return values;
    }

    void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Editor.idle();
    }

    File savedFile() {
        File[] files = new File(StorageUtils.getStoragePath(activity)).listFiles();
        // listFiles gives null for a missing folder, so "nothing saved" and "no folder" both
        // return null.
        if (files == null || files.length == 0) return null;
        // Sorting by path makes the last entry the one with the highest name.
        java.util.Arrays.sort(files);
        return files[files.length - 1];
    }

    void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void framesFromTheThumbnailRowAndTheIntent() throws Exception {
        // The third thumbnail selects frame 2, whose overlay is 500 pixels wide.
        activity.mRecyclerView.getChildAt(2).performClick();
        assertEquals(2, activity.currentFrame);
        assertEquals(500, activity.overlayBitmap.getWidth());
        activity.mRecyclerView.getChildAt(0).performClick();
        assertEquals(0, activity.currentFrame);
        RectF photo = new RectF(0, 0, 800, 600);
        activity.imageMatrix.mapRect(photo);
        // With frame 0, the photo spans the screen width and starts no higher than the header.
        assertTrue(photo.top >= activity.headerHeight);
        assertEquals(activity.screenWidth, photo.width(), 1);
        Intent intent = Editor.intent(Editor.photo(80, 60, Color.RED)).putExtra("selected_position", 2);
        // selected_position 2 in the intent opens on frame 3.
        assertEquals(3, Editor.open(intent).currentFrame);
    }

    @Test
    public void dragPinchAndTwistThePhoto() {
        // The touches start at the centre of the frame view's touch area, where the photo can be
        // dragged.
        float x = activity.frameView.touchBounds.centerX(), y = activity.frameView.touchBounds.centerY();
        float[] before = values();
        Editor.touch(activity.frameView, MotionEvent.ACTION_DOWN, x, y);
        Editor.touch(activity.frameView, MotionEvent.ACTION_MOVE, x + 50, y + 30);
        Editor.touch(activity.frameView, MotionEvent.ACTION_UP, x + 50, y + 30);
        // A one-finger drag of (50, 30) shifts the translation by exactly (50, 30).
        assertEquals(before[Matrix.MTRANS_X] + 50, values()[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 30, values()[Matrix.MTRANS_Y], 0.01);

        before = values();
        // A drag starting at (2, 2), by the corner, leaves the photo where it is.
        Editor.touch(activity.frameView, MotionEvent.ACTION_DOWN, 2, 2);
        Editor.touch(activity.frameView, MotionEvent.ACTION_MOVE, 60, 60);
        assertEquals(before[Matrix.MTRANS_X], values()[Matrix.MTRANS_X], 0.01);
        Editor.touch(activity.frameView, MotionEvent.ACTION_UP, 60, 60);

        Editor.touch(activity.frameView, MotionEvent.ACTION_DOWN, x - 100, y);
        // The action carries pointer index 1 in its index bits, telling the view that the second
        // finger went down.
        Editor.touch(activity.frameView, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 100, y, x + 100, y);
        // The line between the fingers turns from (200, 0) to (200, -200), a 45-degree turn, with
        // the distance between them kept roughly.
        Editor.touch(activity.frameView, MotionEvent.ACTION_MOVE, x - 100, y + 100, x + 100, y - 100);
        assertEquals(45, activity.frameView.getAngle(activity.imageMatrix), 1);
    }

    @Test
    public void toolsRotateFlipAndCentre() {
        float[] start = values();
        click(R.id.button_straighten_rotate_left);
        // One rotate left reads 90 degrees; two rotate rights from there read -90.
        assertEquals(90, activity.frameView.getAngle(activity.imageMatrix), 0);
        click(R.id.button_straighten_rotate_right);
        click(R.id.button_straighten_rotate_right);
        assertEquals(-90, activity.frameView.getAngle(activity.imageMatrix), 0);
        click(R.id.nocrop_center);
        // Centring puts the translation x back where the editor first placed the photo.
        assertEquals(start[Matrix.MTRANS_X], values()[Matrix.MTRANS_X], 0.01);
        click(R.id.button_straighten_flip_horizontal);
        // A horizontal flip makes the x scale negative and leaves y positive; a vertical flip then
        // makes y negative.
        assertTrue(values()[Matrix.MSCALE_X] < 0 && values()[Matrix.MSCALE_Y] > 0);
        click(R.id.button_straighten_flip_vertical);
        assertTrue(values()[Matrix.MSCALE_Y] < 0);
    }

    void replace(int choice, Uri picture) {
        // The replace button shows a list: item 0 replaces the foreground photo and item 1 the
        // background.
        click(R.id.button_pip_replace);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(choice), choice, choice);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The picture is asked for through a chooser, answered below with the given URI.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        Editor.idle();
    }

    @Test
    public void replaceForegroundAndBackground() throws Exception {
        Uri content = Uri.parse("content://pictures/1");
        // The content URI is served by the shadow resolver from a 300x500 green JPEG.
        shadowOf(activity.getContentResolver()).registerInputStream(content, new FileInputStream(Editor.photo(300, 500, Color.GREEN)));
        replace(0, content);
        assertEquals(300, activity.baseBitmap.getWidth());
        // The background, still the first photo, is kept.
        assertFalse(activity.sourceBitmap.isRecycled());
        float[] middle = {150, 250}, turned = {150, 250};
        activity.imageMatrix.mapPoints(middle);
        click(R.id.button_straighten_rotate_left);
        activity.imageMatrix.mapPoints(turned);
        // Rotation turns about the photo's centre (150, 250), so that point's screen x is
        // unchanged.
        assertEquals(middle[0], turned[0], 0.5);

        replace(1, Uri.fromFile(Editor.photo(600, 400, Color.BLUE)));
        // The 600x400 background comes back as a square bitmap.
        assertEquals(activity.sourceBitmap.getWidth(), activity.sourceBitmap.getHeight());
        assertFalse(activity.baseBitmap.isRecycled());
        float[] margin = {10, 100};
        // (10, 100) lies in the background's left margin; sourceMatrix takes it to view pixels,
        // which must show opaque blue there.
        activity.sourceMatrix.mapPoints(margin);
        int pixel = Editor.draw(activity.frameView).getPixel((int) margin[0], (int) margin[1]);
        assertTrue(Color.alpha(pixel) == 255 && Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    @Test
    public void blurIsAQuarterOfTheSliderAtMost25() {
        release(R.id.pip_blur_seek_bar, 57);
        // The blur level is the slider value divided by 4: 57 / 4 = 14 in integer maths.
        assertEquals("14", activity.blurText.getText().toString());
        assertEquals(14, activity.frameView.blurLevel);
        // Blurring fills a separate processedBitmap instead of writing over baseBitmap.
        assertTrue(activity.processedBitmap != null && activity.processedBitmap != activity.baseBitmap);
        // Cropping the view to (0, 0, 100, 50) leaves the processed picture 100 wide.
        activity.frameView.cropImage(0, 0, 100, 50);
        assertEquals(100, activity.processedBitmap.getWidth());
        // The background, still the opened photo, is kept.
        assertFalse(activity.sourceBitmap.isRecycled());
        release(R.id.pip_blur_seek_bar, 1000);
        // A slider value far past 100 shows 25, the cap.
        assertEquals("25", activity.blurText.getText().toString());
    }

    @Test
    public void opacityBelowFullSavesPngElseJpeg() throws Exception {
        grantStorage();
        activity.startSaveTask(activity.ACTION_SAVE);
        Editor.idle();
        // At full opacity the saved file is a JPEG, the editor closes, and a toast names the
        // "/FrameEditor/" folder.
        assertTrue(savedFile().getName().endsWith(".jpg"));
        assertTrue(activity.isFinishing());
        assertEquals(String.format(activity.getString(R.string.save_image_lib_image_saved_message), "/FrameEditor/"), ShadowToast.getTextOfLatestToast());

        activity = Editor.open(activity.getIntent());
        // Background opacity 128 becomes the paint's alpha, and below full opacity the file is
        // saved as PNG.
        release(R.id.skb_pip_background, 128);
        assertEquals(128, activity.frameView.backgroundPaint.getAlpha());
        activity.startSaveTask(activity.ACTION_SAVE);
        Editor.idle();
        assertTrue(savedFile().getName().endsWith(".png"));

        // A file where the folder should be: nothing is written, and the editor says so and stays.
        activity = Editor.open(activity.getIntent());
        File folder = new File(StorageUtils.getStoragePath(activity));
        for (File file : folder.listFiles()) file.delete();
        // The folder is emptied and deleted, then a plain file with its name takes its place, so
        // the save cannot create its file.
        assertTrue(folder.delete() && folder.createNewFile());
        activity.startSaveTask(activity.ACTION_SAVE);
        Editor.idle();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.save_image_lib_image_not_saved_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsAndBackWalkThePanelsThenAskToSave() {
        click(R.id.button_pip_layout);
        // The layout tab shows flipper page 1 and turns its own label white.
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.button_pip_layout)).getCurrentTextColor());
        click(R.id.button_pip_blur);
        assertEquals(3, activity.viewFlipper.getDisplayedChild());
        activity.onBackPressed();
        // Back from the blur page, page 3, leaves the flipper on page 4.
        assertEquals(4, activity.viewFlipper.getDisplayedChild());
        activity.onBackPressed();
        // The next back asks whether to leave; the negative button keeps the editor open.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button leaves without writing a file.
        assertTrue(activity.isFinishing());
        assertNull(savedFile());
    }

    @Test
    public void saveFromTheLeaveDialogFollowsThePermission() {
        // With a rationale due, saving first shows an explanation dialog; its positive button then
        // asks for the permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        FrameSaver.saveWithPermissionCheck(activity, activity.ACTION_SAVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // The first back does not yet ask; the second shows the leave dialog, whose positive
        // button saves.
        activity.onBackPressed();
        activity.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Nothing is written while the request is pending.
        assertNull(savedFile());
        grantStorage();
        // 0 is PackageManager.PERMISSION_GRANTED; the result resumes the save, which writes under
        // FrameEditor and closes the editor.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        Editor.idle();
        assertTrue(savedFile().getPath().startsWith(Environment.getExternalStorageDirectory() + "/FrameEditor/"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headerSaveOpensTheSaveScreenWhichShares() {
        grantStorage();
        // The header's save button opens SaveActivity for a result with should_show_ads true, not
        // a plain save.
        click(R.id.button_save_pip_image);
        ShadowActivity.IntentForResult save = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SaveActivity.class.getName(), save.intent.getComponent().getClassName());
        assertTrue(save.intent.getBooleanExtra("should_show_ads", false));
        SaveActivity saveActivity = org.robolectric.Robolectric.buildActivity(SaveActivity.class, save.intent).setup().get();
        Editor.idle();
        assertTrue(((android.widget.ImageView) saveActivity.findViewById(R.id.save_image_view)).getDrawable().getIntrinsicWidth() > 0);
        saveActivity.findViewById(R.id.save_share_button).performClick();
        // Share starts a chooser whose wrapped intent is ACTION_SEND, streaming the file named by
        // "imagePath".
        Intent share = shadowOf(saveActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(save.intent.getStringExtra("imagePath"), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // From here Robolectric throws ActivityNotFoundException for intents no installed app
        // resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.startSaveTask(activity.ACTION_SHARE);
        Editor.idle();
        // With no Instagram app, the share shows a toast and falls back to the save screen.
        assertEquals(activity.getString(R.string.no_instagram_app), ShadowToast.getTextOfLatestToast());
        assertEquals(SaveActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void dialogUtilsShowsTitleAndNegativeOnlyWhenAsked() {
        // An empty title with the negative flag false gives a dialog with no title and the
        // negative button GONE.
        DialogUtils.showDialog(activity, new TextView(activity), "", "OK", true, false, null);
        android.app.AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(android.view.View.GONE, plain.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The expression is null only when the title is empty, so the assertion fails if any title
        // was set.
        assertNull(shadowOf(plain).getTitle().toString().isEmpty() ? null : "title");
        // With a title and the negative flag true, both show.
        DialogUtils.showDialog(activity, new TextView(activity), "Title", "OK", true, true, null);
        android.app.AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(android.view.View.VISIBLE, full.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Title", shadowOf(full).getTitle().toString());
    }
}
