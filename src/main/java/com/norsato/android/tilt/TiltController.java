package com.norsato.android.tilt;

public class TiltController {

    public TiltState tiltState;

    public TiltController(TiltState tiltState) {
        this.tiltState = tiltState != null ? tiltState : new TiltState();
    }

    public void setMode(TiltState.TiltMode mode) {
        tiltState.mode = mode;
    }
}
