// Stand-in for GcmNetworkManager's task, which no registry serves.
package com.google.android.gms.gcm;

public abstract class Task {

    public static final int NETWORK_STATE_ANY = 2;

    final Class<? extends GcmTaskService> service;
    final String tag;

    Task(Class<? extends GcmTaskService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }
}
