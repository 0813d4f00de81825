package com.qualalia.android;

import android.content.Context;

/**
 * Screen values read once at start (ApplicationLoader.onCreate). Sizes in dp are Utils.dp.
 */
public class AppDevice {
    private static int deviceWidth;

    public static void initDeviceValues(Context context) {
        deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceWidth() {
        return deviceWidth;
    }
}
