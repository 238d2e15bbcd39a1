package com.norsato.android.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class TiltView extends View {

    public TiltController tiltController;
    Bitmap source, result;

    public TiltView(Context context, Bitmap source, Bitmap result, int width, int height, TiltState tiltState) {
        super(context);
        this.source = source;
        this.result = result;
        tiltController = new TiltController(tiltState);
    }
}
