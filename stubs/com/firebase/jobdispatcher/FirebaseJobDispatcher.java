// Stands in for com.firebase.jobdispatcher.FirebaseJobDispatcher of Firebase JobDispatcher, which
// no registry serves here. Small working replacement: jobs are scheduled with the platform
// android.app.job.JobScheduler (API 21+; the app schedules jobs from Android O on).
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public final class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job under an id made from its tag, so a job with the same tag replaces the
     * earlier one. Constraint 2 (any network) asks for a network; a recurring job runs every
     * window end, a one-off job between window start and end (right away without a trigger).
     */
    public void mustSchedule(Job job) {
        // Jobs are keyed by the tag's hash, so distinct tags with equal hashes replace each other;
        // the library keys by the tag itself.
        Context context = driver.context;
        JobInfo.Builder info = new JobInfo.Builder(job.tag.hashCode(), new ComponentName(context, job.service))
                .setTransientExtras(job.extras);
        for (int constraint : job.constraints) {
            if (constraint == 2) info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        if (job.recurring) {
            info.setPeriodic(job.trigger.windowEnd * 1000L);
        } else {
            info.setMinimumLatency(job.trigger.windowStart * 1000L);
            info.setOverrideDeadline(job.trigger.windowEnd * 1000L);
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler.schedule(info.build()) != JobScheduler.RESULT_SUCCESS) {
            throw new IllegalStateException("JobScheduler refused job " + job.tag);
        }
    }
}
