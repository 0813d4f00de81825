// Stand-in for FinestWebView's com.thefinestartist.Base (com.thefinestartist:finestwebview), which no registry here serves.
package com.thefinestartist;

import android.content.Context;

public class Base {
    public static void initialize(Context context) {
    }
}
