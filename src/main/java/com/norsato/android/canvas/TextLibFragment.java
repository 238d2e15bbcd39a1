package com.norsato.android.canvas;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.norsato.android.widget.CustomEditText;

/**
 * The text screen: the text being written, its font, colours and alignment.
 */
public class TextLibFragment extends Fragment {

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
}
