/*
 * A gallery category: its display name, icon drawable, id, and whether a badge is shown for it.
 */
package com.norsato.android.stickerlibrary;

public class StickerCategory {

    public String name;
    public int iconRes;
    public int id;
    public boolean showBadge = false;

    public StickerCategory(String name, int iconRes, int id) {
        this.name = name;
        this.iconRes = iconRes;
        this.id = id;
    }
}
