/*
 * Stand-in for Firebase JobDispatcher's JobParameters: not served by any registry here. The job a
 * JobService stand-in was started for; the app reads nothing from it.
 */
package com.firebase.jobdispatcher;

/**
 * Unlike the library's interface, this one has no getters.
 */
public class JobParameters {

    final Job job;
    final int startId;

    JobParameters(Job job, int startId) {
        this.job = job;
        this.startId = startId;
    }
}
