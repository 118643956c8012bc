// Stand-in for GcmNetworkManager's periodic task, which no registry serves.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {

    final long periodSeconds;

    private PeriodicTask(Builder builder) {
        super(builder.service, builder.tag);
        periodSeconds = builder.period;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private long period;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPeriod(long seconds) {
            this.period = seconds;
            return this;
        }

        /**
         * Here these three setters ignore their argument, unlike the library's builder, which
         * keeps each flag on the task.
         */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setRequiredNetwork(int network) {
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
