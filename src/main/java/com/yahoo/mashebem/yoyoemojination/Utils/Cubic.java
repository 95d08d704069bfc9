/*
 * Cubic easing curves where end is the change added to start, so every curve returns start at time
 * 0 and start plus end at time equal to duration.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

public class Cubic implements Easing {

    @Override
    public double easeInOut(double time, double start, double end,
                            double duration) {
        // Time is scaled to half-durations. The first half accelerates up to start plus end/2, and
        // the second half shifts time by 2 to decelerate; at time equal to duration it gives 0+2,
        // so the result is start plus end.
        if ((time /= duration / 2) < 1)
            return end / 2 * time * time * time + start;
        return end / 2 * ((time -= 2) * time * time + 2) + start;
    }

    @Override
    public double easeIn(double time, double start, double end,
                         double duration) {

        return end * (time /= duration) * time * time + start;
    }

    @Override
    public double easeOut(double time, double start, double end, double duration) {

        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }
}
