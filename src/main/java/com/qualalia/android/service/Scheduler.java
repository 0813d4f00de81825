package com.qualalia.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jaltezo.facebook.lite.service.ReadRssService;

/**
 * Runs the message/notification poller (ReadRssService) at a fixed interval through AlarmManager.
 */
public class Scheduler {

    private final Context mContext;
    private final AlarmManager mAlarmManager;

    public Scheduler(Context context) {
        mContext = context.getApplicationContext();
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public void schedule(long intervalMillis, boolean wakeUp) {
        mAlarmManager.setInexactRepeating(wakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC,
                System.currentTimeMillis() + intervalMillis, intervalMillis, getPollerIntent());
    }

    public void cancel() {
        mAlarmManager.cancel(getPollerIntent());
    }

    private PendingIntent getPollerIntent() {
        Intent intent = new Intent(mContext, ReadRssService.class);
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
