/*
 * Replays the path a user takes, step by step. The launcher starts a chooser for a result, that
 * result is answered with the file's URI, and the intent the launcher starts next is used to build
 * a real FrameActivity. That activity's whole window is then drawn to a PNG. Each step needs the
 * intent produced by the one before it.
 */
package com.norsato.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.norsato.android.activity.LauncherActivity;
import com.norsato.android.framelibrary.FrameActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: opens the app from its launcher under Robolectric, answers the system's
 * image chooser with the picture named by -Dpicture, and writes a screenshot of the editor.
 * Not a test; surefire runs it only when named with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Without -Dpicture, getProperty returns null and the File constructor throws
        // NullPointerException.
        File picture = new File(System.getProperty("picture"));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowActivity shadowLauncher = shadowOf(launcher);
        // This is the chooser that the launcher started for a result during setup.
        ShadowActivity.IntentForResult chooser = shadowLauncher.getNextStartedActivityForResult();
        // receiveResult delivers the answer to the launcher's onActivityResult, as the system
        // would after the user picks a file.
        shadowLauncher.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent editor = shadowLauncher.getNextStartedActivity();
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A finishing editor has turned the picture away; the latest toast carries its reason.
        if (activity.isFinishing()) {
            System.out.println("The editor closed: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        View root = activity.getWindow().getDecorView();
        // The decor view has Robolectric's default display size, so the screenshot covers the full
        // screen.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The default path is relative to the working directory; making it absolute lets the
        // printed line be opened as it stands.
        File out = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
    }
}
