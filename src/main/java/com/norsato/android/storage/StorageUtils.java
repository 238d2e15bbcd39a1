/*
 * Builds a storage path by appending a string resource to the external storage directory path,
 * with no separator added between them.
 */
package com.norsato.android.storage;

import android.content.Context;
import android.os.Environment;

import beauty.plus.camera.R;

public class StorageUtils {
    public static String getStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().toString() +
                context.getString(R.string.directory);
    }
}
