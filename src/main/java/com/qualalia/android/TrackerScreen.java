package com.qualalia.android;

import android.app.Activity;
import android.util.Log;

/**
 * Screen analytics: notes which screen was opened. The analytics stand-in records nothing, so
 * the screen name goes to the log.
 */
public class TrackerScreen {

    public static void open(Activity activity, String screenName) {
        Log.d("TrackerScreen", "open " + screenName);
    }
}
