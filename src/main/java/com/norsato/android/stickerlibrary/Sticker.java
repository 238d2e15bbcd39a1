/*
 * A sticker's drawable id and its pick count; above zero shows the grid's selection mark.
 */
package com.norsato.android.stickerlibrary;

public class Sticker {

    public int resId;
    public int selectCount = 0;

    public Sticker(int resId) {
        this.resId = resId;
    }
}
