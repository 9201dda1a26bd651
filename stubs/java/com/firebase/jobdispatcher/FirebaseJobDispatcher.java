/*
 * Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: not served by any registry here,
 * and its scheduling host (Google Play services) can't be had. Builds jobs and hands them to the
 * driver, which arms an alarm for each.
 */
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Returns nothing; the library's returns an int result code.
     */
    public void schedule(Job job) {
        driver.schedule(job);
    }
}
