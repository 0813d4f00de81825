package com.qualalia.android;

import android.os.Build;

/**
 * Platform version checks.
 */
public class SdkUtils {

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
