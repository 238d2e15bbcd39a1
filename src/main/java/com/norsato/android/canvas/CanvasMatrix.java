package com.norsato.android.canvas;

import android.graphics.Matrix;

/**
 * A Matrix that a decoration keeps for its place on the photo.
 */
public class CanvasMatrix extends Matrix {

    public CanvasMatrix() {
        super();
    }

    public CanvasMatrix(Matrix src) {
        super(src);
    }
}
