/*
 * Starts a save through FrameActivity.startSaveTask only while write-storage permission is held.
 * If it is already granted, the save starts at once. Otherwise the system request runs, after the
 * activity's own explanation dialog when Android asks for one. The action waiting for the answer
 * is kept in a static field, so only the latest request runs.
 */
package com.norsato.android.framelibrary;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import permissions.dispatcher.PermissionRequest;

/**
 * Saves only with the storage permission: asks for it, or explains first when Android says so.
 */
public class FrameSaver {

    /**
     * The activity must forward this same code to onRequestPermissionsResult.
     */
    static final int REQUEST_WRITE_STORAGE = 412;
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static int pendingAction;

    public static void saveWithPermissionCheck(final FrameActivity activity, int action) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            activity.startSaveTask(action);
            return;
        }
        pendingAction = action;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSIONS[0])) {
            activity.showPermissionDialog(new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_WRITE_STORAGE);
                }

                // Declining the explanation starts nothing; pendingAction keeps its value.
                @Override
                public void cancel() {
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_WRITE_STORAGE);
        }
    }

    public static void onRequestPermissionsResult(FrameActivity activity, int requestCode, int[] grantResults) {
        // An empty grantResults means the request was interrupted, and nothing is saved then.
        if (requestCode == REQUEST_WRITE_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.startSaveTask(pendingAction);
        }
    }
}
