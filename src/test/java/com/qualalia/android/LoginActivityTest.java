package com.qualalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import jaltezo.facebook.lite.activity.MainActivity;
import jaltezo.facebook.lite.service.ReadRssService;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer geoServer = new MockWebServer();

    // ip-api.com is reached through the JVM's HTTP proxy setting, so the geo check ends here.
    @Before
    public void setUp() throws Exception {
        // One response per launch; a test that opens LoginActivity more than once enqueues more.
        geoServer.enqueue(new MockResponse().setBody("{\"timezone\":\"Europe/Berlin\"}"));
        geoServer.start();
        // System properties are JVM-wide; tearDown clears them so later tests do not go through
        // this proxy.
        System.setProperty("http.proxyHost", geoServer.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(geoServer.getPort()));
        // AsyncTasks run on the calling thread, so their results are in place when setupActivity
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("firebase.storage.dir");
        geoServer.shutdown();
    }

    @Test
    public void loggedOutShowsLoginAndOfflineSnackbar() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(activity.findViewById(R.id.loginButton).isShown());
        // The network is dropped only after setup, so only the login tap sees the device offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.loginButton).performClick();
        // The snackbar is shown through the main looper; idle runs it before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.ConnectionFailed), text.getText().toString());
    }

    @Test
    public void storedSessionRestoresCookieSchedulesPollerAndGoesHome() {
        AppSession.CURRENT.setCookie("c_user=42; xs=1");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(CookieManager.getInstance().getCookie("https://m.facebook.com").contains("c_user=42"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // 1800000 ms = 30 minutes, the interval when no sync_frequency is stored.
        assertEquals(1800000, alarm.interval);
        assertEquals(ReadRssService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("login", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExpiredStoredSessionShowsLogin() {
        // An expiry at the Unix epoch has already passed, so the stored cookie is cleared
        // (asserted null below) and login shows.
        AppSession.CURRENT.setCookie("c_user=42; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(activity.findViewById(R.id.loginButton).isShown());
        assertNull(AppSession.CURRENT.getCookie());
    }

    @Test
    public void launchFollowsTheSettingsCheckIntervalAndSwitches() {
        AppSession.CURRENT.setCookie("c_user=42");
        geoServer.enqueue(new MockResponse().setBody("{}")); // each launch asks for the geo check
        geoServer.enqueue(new MockResponse().setBody("{}"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // "180" is in minutes: 180 × 60000 = 10800000 ms, asserted next.
        prefs.edit().putString("sync_frequency", "180").commit();
        Robolectric.setupActivity(LoginActivity.class);
        assertEquals(10800000, alarms.peekNextScheduledAlarm().interval);
        // With both notification switches off, no alarm is left scheduled.
        prefs.edit().putBoolean("notifications_general", false).putBoolean("notifications_new_message", false).commit();
        Robolectric.setupActivity(LoginActivity.class);
        assertNull(alarms.peekNextScheduledAlarm());
        // Notifications are back on, but "-1" still leaves no alarm.
        prefs.edit().putString("sync_frequency", "-1").putBoolean("notifications_general", true).commit(); // "Never"
        Robolectric.setupActivity(LoginActivity.class);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void defaultTabOneOpensInstagram() {
        // Stored as the string "1", the form the preference uses.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lite_default_tab_options", "1").commit();
        AppSession.CURRENT.setCookie("c_user=42");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(InstagramActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginDialogStoresSessionOnceCookiesHoldCUser() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogLoginFragment dialog = (DialogLoginFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogLoginFragment");
        WebView webView = (WebView) dialog.getView();
        assertEquals("https://m.facebook.com/login.php", shadowOf(webView).getLastLoadedUrl());
        // The c_user cookie must be in place before onPageFinished; that cookie is what makes the
        // dialog store the session.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=77");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://m.facebook.com/home.php");
        assertTrue(AppSession.CURRENT.getCookie().contains("c_user=77"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void geoCheckSetsMarketplaceFlag() {
        Robolectric.setupActivity(LoginActivity.class);
        // Follows from the Europe/Berlin response enqueued in setUp.
        assertTrue(AppPreferences.isShowMarketPlace());
    }

    @Test
    public void remoteConfigCopiesStorageObjectsToPrefs() throws Exception {
        File folder = Files.createTempDirectory("storage").toFile();
        // js1.js ends up in getJsFacebook1 and messages_css.css in getCssMessages, as asserted
        // below.
        Files.write(new File(folder, "js1.js").toPath(), "js-one".getBytes());
        Files.write(new File(folder, "messages_css.css").toPath(), "css-msg".getBytes());
        // Points the storage reads at the temp folder; tearDown clears it.
        System.setProperty("firebase.storage.dir", folder.getPath());
        LoginActivity.fetchRemoteConfig(context);
        // the storage reads finish on a background thread, their listeners then run on the main looper
        for (int i = 0; i < 100 && (AppPreferences.getCssMessages() == null || AppPreferences.getJsFacebook1() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("js-one", AppPreferences.getJsFacebook1());
        assertEquals("css-msg", AppPreferences.getCssMessages());
    }
}
