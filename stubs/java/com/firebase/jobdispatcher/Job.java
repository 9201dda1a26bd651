/*
 * Stand-in for Firebase JobDispatcher's Job and its builder: not served by any registry here. A
 * job is its tag, its JobService, whether it recurs and its execution window. Constraints,
 * lifetime and replace-current are accepted: the stand-in's alarms check no constraint, last for
 * as long as the device keeps them, and always replace the job's earlier alarm.
 */
package com.firebase.jobdispatcher;

public class Job {

    final String tag;
    final Class<? extends JobService> service;
    final boolean recurring;
    final Trigger trigger;

    private Job(Builder builder) {
        this.tag = builder.tag;
        this.service = builder.service;
        this.recurring = builder.recurring;
        this.trigger = builder.trigger;
    }

    public static class Builder {

        private String tag;
        private Class<? extends JobService> service;
        private boolean recurring;
        /* Without a trigger the job runs at once */
        private Trigger trigger = Trigger.executionWindow(0, 0);

        Builder() {
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        /**
         * Unlike the library's builder, this one validates nothing: a job without a tag or service
         * builds without complaint.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
