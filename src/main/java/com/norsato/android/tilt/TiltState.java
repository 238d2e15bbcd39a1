package com.norsato.android.tilt;

/**
 * The tilt-shift mode and where the sharp area lies: its centre x, y as fractions of the
 * picture's width and height, and size, its radius (radial) or half height (linear) as a
 * fraction of the width.
 */
public class TiltState {

    public enum TiltMode {
        NONE(0), RADIAL(1), LINEAR(2);

        private final int index;

        TiltMode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public TiltMode mode = TiltMode.NONE;
    public float x = 0.5f, y = 0.5f, size = 0.25f;

    public TiltState() {
    }

    public TiltState(TiltState other) {
        mode = other.mode;
        x = other.x;
        y = other.y;
        size = other.size;
    }
}
