// Stand-in for LeakCanary 1.x (com.squareup.leakcanary:leakcanary-android: LeakCanary.isInAnalyzerProcess
// and LeakCanary.install), under the name the code uses. The served 1.6.3 cannot run here: its install
// may run once per JVM, and Robolectric creates the Application again for every test in one JVM.
// No leak watcher is installed, so no heap-analysis process is ever started.
package app.monitor.core;

import android.app.Application;
import android.content.Context;

public class ProcessMonitor {
    public static boolean isInSeparateProcess(Context context) {
        return false;
    }

    public static void install(Application application) {
    }
}
