/*
 * Stand-in for Firebase JobDispatcher's Driver: not served by any registry here. What schedules a
 * job on the device.
 */
package com.firebase.jobdispatcher;

public interface Driver {

    /**
     * The library's schedule returns an int result.
     */
    void schedule(Job job);
}
