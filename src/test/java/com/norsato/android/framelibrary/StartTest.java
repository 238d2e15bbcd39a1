/*
 * Drives a photo pick from the launcher into the frame editor under Robolectric. pick() answers
 * the system picker and returns the intent the launcher starts next. Each test opens that intent
 * with Editor.open: a real photo must land in frame 1 and show through the frame's opening, and a
 * non-image file must end the editor with the loading error toast.
 */
package com.norsato.android.framelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import beauty.plus.camera.R;

import com.norsato.android.Editor;
import com.norsato.android.activity.LauncherActivity;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Intent pick(File picture) {
        // setup() runs the launcher through its start, and the test expects it to have opened a
        // chooser for result by then.
        ShadowActivity launcher = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        Intent chooser = launcher.getNextStartedActivityForResult().intent;
        // The chooser wraps the real request in EXTRA_INTENT, and the checks pin it to an
        // image-only GET_CONTENT.
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        // Handing RESULT_OK and a file Uri back for the chooser plays the user's choice; the
        // launcher answers by starting the editor, whose intent is returned next.
        launcher.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return launcher.getNextStartedActivity();
    }

    @Test
    public void pickedPhotoOpensInFrameOne() throws Exception {
        FrameActivity activity = Editor.open(pick(Editor.photo(800, 600, Color.RED)));
        assertEquals(1, activity.currentFrame);
        assertEquals(800, activity.baseBitmap.getWidth());
        // the middle of frame 1's opening shows the photo
        float[] middle = {activity.frameBitmap.getWidth() / 2f, activity.frameBitmap.getHeight() / 2f};
        // overlayMatrix takes frame-bitmap coordinates to frameView coordinates, so the frame's
        // centre (W/2, H/2) becomes the view pixel read below.
        activity.overlayMatrix.mapPoints(middle);
        int pixel = Editor.draw(activity.frameView).getPixel((int) middle[0], (int) middle[1]);
        // Ranges instead of exact red allow for resampling of the photo.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    @Test
    public void fileThatIsNoPictureClosesTheEditor() throws Exception {
        File text = File.createTempFile("note", ".txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a picture");
        }
        // The text content cannot decode as an image, so the editor is expected to give up as soon
        // as it opens.
        FrameActivity activity = Editor.open(pick(text));
        assertTrue(activity.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bp_save_image_lib_loading_error_message),
                ShadowToast.getTextOfLatestToast());
    }
}
