package com.norsato.android.tilt;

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
}
