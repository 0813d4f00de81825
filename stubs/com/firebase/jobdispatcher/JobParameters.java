// Stands in for com.firebase.jobdispatcher.JobParameters of Firebase JobDispatcher, which no
// registry serves here. Small working replacement: the platform job that runs, and its extras.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class JobParameters {

    private final Bundle extras;
    final android.app.job.JobParameters params;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
        this.extras = params.getTransientExtras();
    }

    public Bundle getExtras() {
        return extras;
    }
}
