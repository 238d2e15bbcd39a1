package com.norsato.android.canvas;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text on the photo and its style. It is parcelled with its matrices so a Bundle can keep it;
 * the typeface is not parcelled but loaded again from the font's name.
 */
public class TextData extends CanvasData implements Parcelable {

    public String message = "";
    /** The font's name in the assets, null for the default font. */
    public String font;
    public Typeface typeface;
    public int color = Color.WHITE;
    public int bgColor = Color.TRANSPARENT;
    /** A Paint.Align ordinal: left, centre or right. */
    public int align = 1;

    public boolean useDefaultMatrix() {
        return viewMatrix == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(message);
        out.writeString(font);
        out.writeInt(color);
        out.writeInt(bgColor);
        out.writeInt(align);
        out.writeFloatArray(values(canvasMatrix));
        out.writeFloatArray(values(viewMatrix));
    }

    static float[] values(CanvasMatrix matrix) {
        if (matrix == null) return null;
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    public static final Creator<TextData> CREATOR = new Creator<TextData>() {
        @Override
        public TextData createFromParcel(Parcel in) {
            TextData data = new TextData();
            data.message = in.readString();
            data.font = in.readString();
            data.color = in.readInt();
            data.bgColor = in.readInt();
            data.align = in.readInt();
            data.canvasMatrix.setValues(in.createFloatArray());
            float[] view = in.createFloatArray();
            if (view != null) {
                data.viewMatrix = new CanvasMatrix();
                data.viewMatrix.setValues(view);
            }
            return data;
        }

        @Override
        public TextData[] newArray(int size) {
            return new TextData[size];
        }
    };
}
