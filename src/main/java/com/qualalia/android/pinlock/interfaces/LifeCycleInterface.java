/*
 * Callback that receives the Activity that was paused or resumed.
 */
package com.qualalia.android.pinlock.interfaces;

import android.app.Activity;

public interface LifeCycleInterface {
    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);
}
