// Stands in for com.thefinestartist.Base of the Utils library that FinestWebView ships with, which
// no registry serves here. Plain stand-in: it keeps the application context.
package com.thefinestartist;

import android.content.Context;

public class Base {

    private static Context context;

    public static void initialize(Context context) {
        Base.context = context.getApplicationContext();
    }
}
