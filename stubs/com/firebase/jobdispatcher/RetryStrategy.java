// Stands in for com.firebase.jobdispatcher.RetryStrategy of Firebase JobDispatcher, which no
// registry serves here. Plain stand-in: the one strategy the code names (JobScheduler's own default
// backoff is exponential too).
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
