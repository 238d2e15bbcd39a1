/*
 * Builds the text screen from its layout: it binds the views, fills the font grid from a string
 * array and both colour grids from COLORS, and sends every button tap and grid tap to one click
 * handler and one item handler. Each choice is written into the TextData this fragment owns and
 * shown at once on the edit field by applyStyle. OK copies the typed text into that data and hands
 * it to controller, so controller must be set before the screen is used. The keyboard opens on
 * each resume and is hidden when the view is destroyed.
 */
package com.norsato.android.canvas;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import beauty.plus.camera.R;

import butterknife.Unbinder;

import com.norsato.android.widget.CustomEditText;

import java.util.Arrays;

/**
 * The text screen: the text being written, its font, colours and alignment.
 */
public class TextLibFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** The colours the grids offer; the text's own grid leaves out the first, transparent one. */
    static final Integer[] COLORS = {Color.TRANSPARENT, Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};
    /**
     * Indexed by TextData.align, so the edit field's gravity matches the Paint.Align used when the
     * text is drawn: 0 left, 1 centre, 2 right.
     */
    static final int[] GRAVITIES = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};

    ImageView buttonAlign;
    ImageView buttonBgColor;
    ImageView buttonColor;
    ImageView buttonFont;
    ImageView buttonKeyboard;
    ImageView buttonOk;
    View containerBgColor;
    CustomEditText editText;
    GridView gridViewBgColors;
    View gridViewColorContainer;
    GridView gridViewColors;
    GridView gridViewFont;

    TextController controller;
    /**
     * Each fragment instance starts a new text; this same object is handed to the controller on
     * OK.
     */
    TextData data = new TextData();
    String[] fonts;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_lib, container, false);
        // Assigns the view fields that the rest of this method and applyStyle use.
        unbinder = new TextLibFragment_ViewBinding(this, view);
        fonts = getResources().getStringArray(R.array.text_fonts);
        gridViewFont.setAdapter(new FontAdapter(getActivity(), R.layout.item_row_gridview, fonts));
        // Starting at index 1 leaves transparent out of the text colour grid; onItemClick adds the
        // 1 back.
        gridViewColors.setAdapter(new ColorAdapter(1));
        // The background grid offers all seven colours, transparent first.
        gridViewBgColors.setAdapter(new ColorAdapter(0));
        for (AdapterView grid : new AdapterView[] {gridViewFont, gridViewColors, gridViewBgColors}) {
            grid.setOnItemClickListener(this);
        }
        for (View button : new View[] {buttonAlign, buttonBgColor, buttonColor, buttonFont, buttonKeyboard, buttonOk}) {
            button.setOnClickListener(this);
        }
        // Shows the default style, white on transparent and centred, before any choice is made.
        applyStyle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Going through onClick hides every grid and shows the keyboard each time the screen
        // resumes.
        onClick(buttonKeyboard);
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before the views are unbound.
        inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * OK hands the text on, the alignment button turns to the next alignment, the keyboard
     * button hides the grids and shows the keyboard, and the others show their grid.
     */
    @Override
    public void onClick(View view) {
        if (view == buttonOk) {
            data.message = editText.getText().toString();
            controller.onOk(getActivity(), data);
        } else if (view == buttonAlign) {
            // Cycles 0, 1, 2, 0 (left, centre, right); from the default 1, a tap gives 2, right.
            data.align = (data.align + 1) % 3;
            applyStyle();
        } else {
            // The tapped button's grid is shown and the others are hidden; the keyboard button
            // hides all three.
            gridViewFont.setVisibility(view == buttonFont ? View.VISIBLE : View.GONE);
            gridViewColorContainer.setVisibility(view == buttonColor ? View.VISIBLE : View.GONE);
            containerBgColor.setVisibility(view == buttonBgColor ? View.VISIBLE : View.GONE);
            if (view == buttonKeyboard) {
                editText.requestFocus();
                inputMethodManager().showSoftInput(editText, 0);
            } else {
                inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == gridViewFont) {
            data.font = fonts[position];
            // TypefaceLoader gives null when the asset can't be loaded.
            data.typeface = TypefaceLoader.load(getActivity(), data.font);
        } else if (parent == gridViewColors) {
            // This grid starts at COLORS[1], so position 0 maps to COLORS[1], white.
            data.color = COLORS[position + 1];
        } else {
            // The background grid holds all of COLORS, so the position maps directly and position
            // 0 is transparent.
            data.bgColor = COLORS[position];
        }
        applyStyle();
    }

    /**
     * Shows the text's style on the text being written.
     */
    void applyStyle() {
        editText.setTypeface(data.typeface);
        editText.setTextColor(data.color);
        editText.setBackgroundColor(data.bgColor);
        editText.setGravity(GRAVITIES[data.align]);
    }

    InputMethodManager inputMethodManager() {
        return (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Colour cells for COLORS from the given index on.
     */
    class ColorAdapter extends ArrayAdapter<Integer> {

        ColorAdapter(int first) {
            // With first 1 the grid gets six colours; with 0 it gets all seven.
            super(getActivity(), 0, Arrays.copyOfRange(COLORS, first, COLORS.length));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, and each cell shows nothing but its background colour.
            if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.item_row_gridview, parent, false);
            convertView.setBackgroundColor(getItem(position));
            return convertView;
        }
    }
}
