/*
 * Loads a bitmap for an ImageView in the background and sets it only if the view still belongs to
 * this task. The view's drawable, when it is an AsyncDrawable, weakly refers to its task.
 * cancelPotentialWork reads that drawable to keep a task that is already loading the same request
 * id, or to cancel it. The view is held weakly too.
 */
package com.norsato.android.imageloading;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import beauty.plus.camera.R;

import com.norsato.android.gallery.ImageSource;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends BaseAsyncTask<Long, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewRef;

    private boolean useCache;
    private Context context;
    private int maxSize;

    private ImageSource loader;
    /**
     * Stays 0 until doInBackground stores the id passed to execute, so a task that has not started
     * never matches a request.
     */
    private long        requestId;

    public BitmapLoadTask(Context context, ImageView imageView, ImageSource loader, boolean useCache, int maxSize) {
        this.requestId = 0;
        imageViewRef = new WeakReference<>(imageView);
        this.loader = loader;
        this.useCache = useCache;
        this.context = context;
        this.maxSize = maxSize;
    }

    // Returns false if the view is already loading the same request; otherwise cancels the old task.
    public static boolean cancelPotentialWork(long requestId, ImageView imageView) {
        BitmapLoadTask task = getBitmapTask(imageView);
        if (task == null) {
            return true;
        }

        long taskRequestId = task.requestId;
        // Example: the running task has id 7; a request for 7 returns false and keeps it, while a
        // request for 9 cancels it and returns true.
        if (taskRequestId != 0 && taskRequestId == requestId) {
            return false;
        }

        task.cancel(true);
        return true;
    }

    private static BitmapLoadTask getBitmapTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
        requestId = params[0];
        try {
            // With caching on and a cache present, the bitmap is scaled to maxSize; otherwise it
            // is loaded full. Any failure, out-of-memory included, yields null.
            return useCache && loader.getCache() != null ? loader.loadScaledBitmap(maxSize) : loader.loadBitmap();
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // This runs before the cancel check, so any null result shows the toast.
        if (bitmap == null)
            Toast.makeText(context, context.getString(R.string.bp_exception_load_bitmap), Toast.LENGTH_SHORT).show();

        if (isCancelled()) {
            bitmap = null;
        }

        if (null == imageViewRef || null == bitmap || bitmap.isRecycled()) return;

        ImageView imageView = imageViewRef.get();
        BitmapLoadTask bitmapWorkerTask = getBitmapTask(imageView);

        // A recycled view may now show another task's drawable, so the bitmap is applied only if
        // this task is still the one that drawable refers to.
        if (this == bitmapWorkerTask && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static class AsyncDrawable extends BitmapDrawable {

        private final WeakReference<BitmapLoadTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<>(task);
        }

        public BitmapLoadTask getBitmapWorkerTask() {
            return taskReference.get();
        }
    }
}
