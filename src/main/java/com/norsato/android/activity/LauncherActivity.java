/*
 * Opens the system chooser for an image as soon as it is created. A successful result goes to an
 * ImagePicker with this activity as callback. Once the picker reports a picture, FrameActivity
 * starts with the picture's path and the size limit. The activity finishes after every result,
 * whether a picture was picked or not.
 */
package com.norsato.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norsato.android.framelibrary.FrameActivity;
import com.norsato.android.image.ImagePicker;

/**
 * The app's start: asks the system for a picture and opens it in the frame editor.
 */
public class LauncherActivity extends Activity implements ImagePicker.ImagePickerCallback {

    static final int REQUEST_PICK = 1;
    /**
     * Sent to the editor under the MAX_SIZE extra key.
     */
    static final int MAX_SIZE = 1200;
    ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of this activity's own request is handled; a cancelled pick
        // goes straight to finish().
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK) {
            imagePicker = new ImagePicker(this);
            imagePicker.setCallback(this);
            imagePicker.handleResult(data);
        }
        finish();
    }

    @Override
    public void onImagePicked() {
        Intent intent = new Intent(this, FrameActivity.class);
        intent.putExtra("selectedImagePath", imagePicker.imagePath);
        intent.putExtra("MAX_SIZE", MAX_SIZE);
        startActivity(intent);
    }
}
