/*
 * Formats a duration given in milliseconds as hours, minutes and seconds, e.g. 3723000 gives
 * 01:02:03.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

public class AudioDuration {

    private static final String COLON = ":";

    private static final String ZEROES = "00";

    private static final String TIME_FORMAT = "%02d:%02d:%02d";

    public static String timeDifference(long diff) {

        if(diff == 0) return ZEROES + COLON + ZEROES + COLON + ZEROES;

        // Dropping the milliseconds means any value under 1000 also prints 00:00:00; hours above
        // 99 print more than two digits.
        long diffTime = diff / 1000;

        int m;

        int h = (int) (diffTime / 3600);

        diffTime = diffTime - (h * 3600);

        m = (int) (diffTime / 60);

        int s = (int) (diffTime - (m * 60));

        return String.format(TIME_FORMAT, h, m, s);
    }

}
