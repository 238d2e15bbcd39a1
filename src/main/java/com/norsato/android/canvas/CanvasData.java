package com.norsato.android.canvas;

import android.graphics.Matrix;

/**
 * Where a sticker or text sits. The canvas matrix is the one it is drawn with on screen; the view
 * matrix is that place with the photo's display matrix undone, so it can follow the photo.
 */
public class CanvasData {

    CanvasMatrix canvasMatrix = new CanvasMatrix();
    CanvasMatrix viewMatrix;

    public CanvasMatrix getCanvasMatrix() {
        return canvasMatrix;
    }

    public CanvasMatrix getViewMatrix() {
        return viewMatrix;
    }

    public void setCanvasMatrix(Matrix matrix) {
        canvasMatrix.set(matrix);
    }

    /**
     * Sets the view matrix to the canvas matrix with displayMatrix undone.
     */
    public void updateMatrix(Matrix displayMatrix) {
        Matrix inverse = new Matrix();
        if (!displayMatrix.invert(inverse)) return;
        viewMatrix = new CanvasMatrix(canvasMatrix);
        viewMatrix.postConcat(inverse);
    }
}
