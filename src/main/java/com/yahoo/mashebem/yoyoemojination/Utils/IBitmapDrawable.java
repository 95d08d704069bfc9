/*
 * Something that can hand out its Bitmap.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
    Bitmap getBitmap();
}
