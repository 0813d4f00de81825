package jaltezo.facebook.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import jaltezo.facebook.lite.service.LiteServerConnectionService;
import jaltezo.facebook.lite.util.AppPreferences;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9, job 1: the settings screen, the quick bar, the notification server and the alarm. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Preference find(SettingsActivity activity, String key) {
        // The fragment is attached by a posted transaction, so the looper is idled before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    /** As the list dialog does: the listener first, then the value is stored. */
    private static void choose(Preference preference, String value) {
        // A false from the listener means the value is refused and not stored.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            ((ListPreference) preference).setValue(value);
        }
    }

    private static void tap(Preference preference) {
        // Preference.onClick is not public, so it is invoked reflectively. On a two-state
        // preference this flips the state and fires the listener.
        ReflectionHelpers.callInstanceMethod(preference, "onClick");
    }

    @Test
    public void generalPreferencesSetAgentQuickBarAndServer() throws Exception {
        MockWebServer server = new MockWebServer();
        // A single empty 200 reply answers the settings upload.
        server.enqueue(new MockResponse());
        server.start();
        AppPreferences.setNotificationHost("http://" + server.getHostName() + ":" + server.getPort());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        Preference options = find(activity, "message_options");
        // "1" picks a Firefox agent and keeps the mobile site. "3" switches messages to the
        // desktop site and updates the summary.
        choose(options, "1");
        assertTrue(AppPreferences.getMessageTabUserAgent().contains("Firefox"));
        assertFalse(AppPreferences.isUseMessageDestopVersion());
        choose(options, "3");
        assertTrue(AppPreferences.isUseMessageDestopVersion());
        assertEquals("Desktop site", options.getSummary());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Preference quickBar = find(activity, "quick_bar_enable");
        tap(quickBar); // on by default: off
        // 1231 is the quick bar's notification id. When on, the bar is ongoing and opens
        // MainActivity.
        assertNull(shadowOf(manager).getNotification(1231));
        tap(quickBar);
        Notification bar = shadowOf(manager).getNotification(1231);
        assertTrue((bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(bar.contentIntent).getSavedIntent().getComponent().getClassName());
        tap(quickBar);
        assertNull(shadowOf(manager).getNotification(1231));

        // Turning off general notifications schedules a job that runs LiteServerConnectionService.
        tap(find(activity, "notifications_general"));
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(LiteServerConnectionService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        // the job scheduler hands the work on to the service
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(LiteServerConnectionService.class).create().get(), "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent("update_settings_actions")));
        // The upload carries every notification flag. General is now false, and new_message keeps
        // its default of true.
        RecordedRequest request = server.takeRequest();
        assertEquals("/update_settings", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("notifications_general=false") && body.contains("notifications_new_message=true"));
        // A sent upload records its time.
        assertTrue(AppPreferences.getLastTimeUpdateSettings() > 0);
        server.shutdown();
    }

    @Test
    public void syncFrequencySetsOrCancelsTheAlarmAndBootSetsItAgain() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The notification fragment replaces the general one so that sync_frequency can be found.
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsActivity.NotificationPreferenceFragment()).commit();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Preference sync = find(activity, "sync_frequency");
        choose(sync, "60");
        shadowOf(Looper.getMainLooper()).idle();
        // Minutes become milliseconds: 60 × 60000 = 3,600,000.
        assertEquals(60 * 60000, shadowOf(alarms).peekNextScheduledAlarm().interval);
        choose(sync, "-1"); // entry 6: off
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // The boot receiver reads the stored frequency. With -1 it sets no alarm.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        ((ListPreference) sync).setValue("120");
        // setValue skips the listener, so only the boot broadcast sets this alarm: 120 × 60000 =
        // 7,200,000 ms.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120 * 60000, shadowOf(alarms).peekNextScheduledAlarm().interval);
    }
}
