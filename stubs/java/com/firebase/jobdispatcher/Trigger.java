/*
 * Stand-in for Firebase JobDispatcher's Trigger: not served by any registry here. An execution
 * window in seconds from now; the stand-in runs the job at the window's start.
 */
package com.firebase.jobdispatcher;

public class Trigger {

    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        // Windows are not checked here, while the library rejects negative or reversed ones.
        return new Trigger(windowStart, windowEnd);
    }
}
