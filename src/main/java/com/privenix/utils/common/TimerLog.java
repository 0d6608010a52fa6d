/*
 * Times code with one shared static stopwatch: start records nanoTime, and end logs the elapsed
 * whole milliseconds under tag sks, then restarts from that moment, so repeated end calls log
 * laps.
 */
package com.privenix.utils.common;

import android.util.Log;

public class TimerLog {
    static long startTime, endTime;

    public static void end() {
        endTime = System.nanoTime();

        Log.w("sks", "milliseconds: " + (endTime - startTime) / 1000000);
        startTime = endTime;
    }

    public static void start() {
        startTime = System.nanoTime();
    }
}
