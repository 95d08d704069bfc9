package com.yahoo.mashebem.yoyoemojination.Models;

import android.graphics.Bitmap;

/**
 * One undo state of the editor, the bitmap and the type of edit that produced it.
 */
public class BitString {
    private Bitmap bitmap;
    private String type;

    public BitString(Bitmap bitmap, String type) {
        this.bitmap = bitmap;
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getType() {
        return type;
    }
}
