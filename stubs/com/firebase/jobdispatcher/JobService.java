// Stands in for com.firebase.jobdispatcher.JobService of Firebase JobDispatcher, which no registry
// serves here. Small working replacement: a platform android.app.job.JobService that hands each
// platform job on to the firebase-style onStartJob / onStopJob. (The manifest entry of a subclass
// needs android:permission="android.permission.BIND_JOB_SERVICE".)
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /** Tells the platform that the job's work is done; needsReschedule asks for another run. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.params, needsReschedule);
    }

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}
