package com.norsato.android.imageloading;

import android.os.AsyncTask;

/**
 * The app's base for work off the main thread.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
