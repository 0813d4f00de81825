// Stands in for com.firebase.jobdispatcher.Trigger of Firebase JobDispatcher, which no registry
// serves here. Small working replacement: an execution window in seconds from scheduling.
package com.firebase.jobdispatcher;

public final class Trigger {

    /** The library's default trigger: run as soon as the constraints allow. */
    static final Trigger NOW = new Trigger(0, 0);

    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /**
     * Unchecked, unlike the library's range checks.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
