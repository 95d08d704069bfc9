/*
 * Declares ease-in, ease-out and ease-in-out functions, each mapping time, start, end and duration
 * to a double.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

public interface Easing {
    double easeIn(double time, double start, double end, double duration);
    double easeOut(double time, double start, double end, double duration);
    double easeInOut(double time, double start, double end, double duration);
}
