/*
 * Shows one grid row per font: the constructor loads a Typeface for each given name through
 * TypefaceLoader, and getView sets the typeface at the row's position on the row's text view, with
 * the count taken from that loaded list.
 */
package com.norsato.android.canvas;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import beauty.plus.camera.R;

import java.util.ArrayList;

public class FontAdapter extends ArrayAdapter<ClipData.Item> {

    int               layoutResource;
    Context           context;
    ArrayList<Typeface> typefaces;

    public FontAdapter(Context context, int layoutResource, String[] fontNames) {
        super(context, layoutResource);
        typefaces = new ArrayList<>();
        this.layoutResource = layoutResource;
        this.context = context;

        // Names that load as null are dropped, so positions index loaded typefaces only: with
        // names A, B, C and B failing, position 1 shows C.
        for (String fontName:fontNames) {
            Typeface tf = TypefaceLoader.load(context, fontName);
            if (tf != null)
                typefaces.add(tf);
        }
    }

    @Override
    public int getCount() {
        return typefaces.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, with only its typeface reset.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_row_gridview, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.item_text))
                .setTypeface(typefaces.get(position));

        return convertView;
    }
}
