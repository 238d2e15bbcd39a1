package com.norsato.android.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the picture the user picked into a file path the editor can decode.
 */
public class ImagePicker {

    public interface ImagePickerCallback {
        void onImagePicked();
    }

    public String imagePath;
    Activity activity;
    ImagePickerCallback callback;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /**
     * A file Uri gives its path; a content Uri is copied into the cache folder first. The callback
     * hears of it only when a path was found.
     */
    public void handleResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) return;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            imagePath = uri.getPath();
        } else {
            File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis());
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | RuntimeException e) {
                return;
            }
            imagePath = file.getPath();
        }
        if (callback != null) callback.onImagePicked();
    }
}
