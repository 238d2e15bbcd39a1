/*
 * A tone curve's point as LightFilter reads it: int x, double y.
 */
package com.norsato.android.lightfilter;

public class ControlPoint {

    public int x;
    public double y;

    public ControlPoint(int x, double y) {
        this.x = x;
        this.y = y;
    }
}
