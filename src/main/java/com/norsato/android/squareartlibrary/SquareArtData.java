package com.norsato.android.squareartlibrary;

/**
 * The effect screen's choices, so that reopening it starts from them.
 */
public class SquareArtData {

    public SquareArtData() {
    }

    public SquareArtData(SquareArtData other) {
    }
}
