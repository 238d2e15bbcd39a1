package com.norsato.android.squareartlibrary;

import com.norsato.android.tilt.TiltState;

/**
 * The effect screen's choices, so that reopening it starts from them: the light filter's index
 * (-1 for none) and the tilt-shift.
 */
public class SquareArtData {

    public int filterIndex = -1;
    public TiltState tiltState = new TiltState();

    public SquareArtData() {
    }

    public SquareArtData(SquareArtData other) {
        filterIndex = other.filterIndex;
        tiltState = new TiltState(other.tiltState);
    }
}
