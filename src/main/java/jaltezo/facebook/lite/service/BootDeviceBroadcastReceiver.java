package jaltezo.facebook.lite.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qualalia.android.service.Scheduler;

import jaltezo.facebook.lite.util.AppPreferences;

/**
 * The periodic notification check (ReadRssService through Scheduler) at the sync_frequency
 * interval; set again after the device boots, unless the check is off (a negative interval).
 */
public class BootDeviceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast, or an interval of zero or below, leaves the alarm unset.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && AppPreferences.getSyncInterval() > 0) {
            setAlarm(context);
        }
    }

    /**
     * Settings calls this from the change listener, before the new sync_frequency is stored, so
     * the interval is read on the main looper's next turn, once it is.
     */
    public static void setAlarm(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Scheduler(context).schedule(AppPreferences.getSyncInterval(), true);
            }
        });
    }

    /**
     * Cancels what Scheduler set for this context; the interval is not read.
     */
    public static void cancelAlarm(Context context) {
        new Scheduler(context).cancel();
    }
}
