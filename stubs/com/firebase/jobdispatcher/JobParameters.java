// Stands in for com.firebase.jobdispatcher.JobParameters of Firebase JobDispatcher, which no
// registry serves here. Small working replacement: the extras of the platform job that runs.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class JobParameters {

    private final Bundle extras;

    JobParameters(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
