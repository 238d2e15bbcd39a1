package com.norsato.android.canvas;

/**
 * A text on the photo and its style.
 */
public class TextData extends CanvasData {

    public String message = "";

    public boolean useDefaultMatrix() {
        return viewMatrix == null;
    }
}
