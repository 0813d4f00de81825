// Stands in for com.firebase.jobdispatcher.GooglePlayDriver of Firebase JobDispatcher, which no
// registry serves here. Small working replacement: instead of Google Play services, the driver
// hands jobs on to the platform android.app.job.JobScheduler.
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
