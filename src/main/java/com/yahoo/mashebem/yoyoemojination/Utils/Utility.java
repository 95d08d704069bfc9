/*
 * Picks the size from a list of candidates that has a given aspect ratio and fits within max
 * bounds. It prefers the smallest size at least as large as the wanted size, then the largest
 * smaller one, and otherwise falls back to the first candidate. CompareSizesByArea orders sizes by
 * pixel area for both picks.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Utility {

    /**
     * Example: ratio 4:3, wanted 640x480, max 1920x1080, choices 1280x960, 800x600, 320x240 and
     * 1280x720. 1280x720 fails the ratio, 320x240 is too small, and 800x600 wins over 1280x960 by
     * smaller area.
     */
    static Size chooseOptimalSize(Size[] choices, int rotatedWidth, int rotatedHeight, int maxWidth, int maxHeight, Size aspectRatio) {

        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();

        for (Size option : choices) {
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight &&
                    option.getHeight() == option.getWidth() * h / w) {
                if (option.getWidth() >= rotatedWidth && option.getHeight() >= rotatedHeight) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new CompareSizesByArea());
        } else {
            // This fallback ignores both the ratio and the bounds, and it needs choices to be
            // non-empty.
            return choices[0];
        }
    }

    static class CompareSizesByArea implements Comparator<Size> {

        public static CompareSizesByArea newInstance() {
            return new CompareSizesByArea();
        }

        @Override
        public int compare(Size lhs, Size rhs) {
            // The products are computed in long so large sizes cannot overflow int, and signum
            // reduces the difference to -1, 0 or 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }
}
