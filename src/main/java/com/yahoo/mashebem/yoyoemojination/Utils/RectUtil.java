/*
 * In-place geometry helpers for Android Rect and RectF: scaling a rect about its centre, moving a
 * rect so its centre rotates around a pivot, and growing a rect downward to make room for another
 * one below it.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtil {

    /**
     * Moves each side out by half the extra size, so the centre stays put. For example, width 100
     * at scale 1.5 gives dw 25, and the width becomes 150.
     */
    public static void scaleRect(RectF rect, float scale) {
        float w = rect.width();
        float h = rect.height();

        float dw = (w*scale - w)/2;
        float dh = (h*scale - h)/2;

        rect.left -= dw;
        rect.top -= dh;
        rect.right += dw;
        rect.bottom += dh;
    }

    /**
     * Only the centre is rotated, by an angle in degrees. The size is kept and the rect stays
     * axis-aligned.
     */
    public static void rotateRect(RectF rect, float px, float py, float angle) {

        float x = rect.centerX();
        float y = rect.centerY();

        float sinA = (float) Math.sin(Math.toRadians(angle));
        float cosA = (float) Math.cos(Math.toRadians(angle));

        float nCx = (x-px)*cosA - (y-py)*sinA + px;
        float nCy = (x-px)*sinA + (y-py)*cosA + py;

        rect.offset((nCx-x), (nCy-y));
    }

    /**
     * Widens rect to addedRect's width when it is not already wider, and extends the bottom by
     * addedRect's height plus padding.
     */
    public static void rectAddV(RectF rect, RectF addedRect, int padding) {
        if (rect == null || addedRect == null){
            return;
        }

        float L = rect.left;
        float T = rect.top;
        float R = rect.right;
        float B = rect.bottom;

        if(rect.width() <= addedRect.width()) {
            R = L + addedRect.width();
        }

        B += addedRect.height() + padding;

        rect.set(L, T, R, B);
    }

    public static void rectAddV(Rect rect, Rect addedRect, int padding) {
        if (rect == null || addedRect == null){
            return;
        }

        int L = rect.left;
        int T = rect.top;
        int R = rect.right;
        int B = rect.bottom;

        if(rect.width() <= addedRect.width()) {
            R = L + addedRect.width();
        }

        // The added height counts as at least 30. For example, height 10 with padding 4 extends
        // the bottom by 34.
        B += Math.max(addedRect.height(),30) + padding;

        rect.set(L, T, R, B);
    }

}
