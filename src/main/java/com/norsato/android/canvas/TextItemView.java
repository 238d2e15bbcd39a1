/*
 * Shows one placed text as a decoration view. It draws the text and reports its area through
 * TextController's static helpers, using the view's current width. The TextData it holds carries
 * the style and matrices used for saving.
 */
package com.norsato.android.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.norsato.android.widget.DecorableView;

public class TextItemView extends DecorableView {

    TextData textData;

    public TextItemView(Context context, TextData textData) {
        super(context);
        this.textData = textData;
    }

    public TextData getTextData() {
        return textData;
    }

    @Override
    public CanvasData getData() {
        return textData;
    }

    @Override
    protected void drawDecoration(Canvas canvas) {
        TextController.drawText(canvas, textData, getWidth());
    }

    @Override
    protected RectF getContentRect() {
        // A fresh Paint is passed because measure sets the paint's style; only the returned area
        // is used.
        return TextController.measure(textData, new Paint(), getWidth());
    }
}
