package jaltezo.facebook.lite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.google.firebase.messaging.RemoteMessage;
import com.qualalia.android.service.LiteFirebaseInstanceIdService;
import com.qualalia.android.service.LiteFirebaseMessagingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.activity.MainActivity;
import jaltezo.facebook.lite.util.AppPreferences;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The job-scheduled checks (MyJobService) and the push services, started as the system would. */
@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    private static final String STORY = "https://m.facebook.com/story.php?id=5";
    private static final String THREAD = PollerTest.THREAD;
    /**
     * The tests append a number after the colon, for example CHAT + 7 is "...cid.c.42:7". Here 42
     * is the user id set in setUp.
     */
    private static final String CHAT = "https://m.facebook.com/messages/read/?tid=cid.c.42:";

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // This reuses PollerTest's server, so both feeds and any other path, such as /token or
        // /a.jpg, are answered.
        PollerTest.serveFeeds(server);
        // The token upload sends user_id=42, and partner ids are read against this id.
        AppPreferences.setGlobalUserId("42");
        // The background parts of AsyncTasks run inline on the calling thread, so their work is
        // done before the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        // These statics are set by some tests. Resetting them keeps an open app or open chat from
        // leaking into the next test.
        FacebookLightApplication.mainActivityIsRunning = false;
        MainActivity.currentChatLink = "";
        server.shutdown();
    }

    @Test
    public void scheduledChecksPostNotificationAndMessageThatOpenMainActivity() throws Exception {
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=42");
        CookieManager.getInstance().setCookie("https://m.facebook.com", "xs=7");
        // The counters are static and shared, so only the rise is checked: one notification plus
        // one message gives +2.
        int before = FacebookLightApplication.notificationCount + FacebookLightApplication.messageCount;
        runScheduledChecks();
        assertOpens(shadowOf(manager).getNotification(STORY.hashCode()), STORY);
        assertOpens(shadowOf(manager).getNotification(ReadRssService.mMessageNotifId), THREAD + "&refid=11");
        assertEquals(before + 2, FacebookLightApplication.notificationCount + FacebookLightApplication.messageCount);
        // Each check sends its broadcast once, not once per job or per item.
        assertEquals(1, broadcasts("new_notification"));
        assertEquals(1, broadcasts("new_message"));
        assertEquals("c_user=42; xs=7", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void belowOreoTheCheckStartsReadRssService() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked as N_MR1 (API 25, below Oreo) only around the call. The finally block
        // restores it even if schedule throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            // With these flags, the started service gets is_from_firebase_message set.
            MyJobService.schedule(context, false, true, false);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReadRssService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("is_from_firebase_message", false));
        // On the pre-Oreo path the check starts the service directly and queues no job.
        assertEquals(0, context.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }

    @Test
    public void scheduledChecksHonourTheSwitchAndMutedThreads() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notifications_general", false).commit();
        AppPreferences.changeMuteAChat(THREAD, true);
        runScheduledChecks();
        assertEquals(0, shadowOf(manager).size());
        // With the switch off and the thread muted, only one feed is fetched and nothing is
        // posted.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void newTokenIsStoredAndSentAndKeptWhenTheServerIsDown() throws Exception {
        // The token is POSTed to this host's /token path.
        AppPreferences.setNotificationHost("http://127.0.0.1:" + server.getPort());
        MyFaierBayMetsitService service = Robolectric.buildService(MyFaierBayMetsitService.class).create().get();
        service.onNewToken("tok1");
        RecordedRequest request = server.takeRequest();
        assertEquals("/token", request.getPath());
        // The form body holds the new token and the stored user id.
        assertEquals("token=tok1&user_id=42", request.getBody().readUtf8());
        // With the server down the send fails, but the newer token must still be stored.
        server.shutdown();
        service.onNewToken("tok2");
        assertEquals("tok2", AppPreferences.getFirebaseToken());
    }

    @Test
    public void notificationPushSetsCountersAndPostsWithThumbnailElseHandsOnToReadRssService() {
        // The payload is single-quoted JSON left unclosed, so each push below appends its own
        // ending, with or without 'thumnail'.
        FacebookLightApplication.mainActivityIsRunning = true;
        String payload = "{'is_message':false,'unread':3,'unread_mess':2,'title':'Ann','content':'liked','link':'" + STORY + "'";
        push(payload + ",'thumnail':'" + server.url("/a.jpg") + "'}");
        // unread and unread_mess replace the counters; they are not added to them: 3 and 2 here.
        assertEquals(3, FacebookLightApplication.notificationCount);
        assertEquals(2, FacebookLightApplication.messageCount);
        assertEquals(1, broadcasts("new_notification"));
        // The thumbnail is fetched from the local server, and the notification goes under
        // TEMP_NOTIFICATION_ID.
        assertOpens(shadowOf(manager).getNotification(ReadRssService.TEMP_NOTIFICATION_ID), STORY);
        // Without a thumbnail, nothing is posted here. ReadRssService is started with action
        // fast_notify and the link.
        push(payload + "}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReadRssService.class.getName(), started.getComponent().getClassName());
        assertEquals("fast_notify", started.getAction());
        assertEquals(STORY, started.getStringExtra("link"));
    }

    @Test
    public void messagePushPostsNewerMessagesOutsideOpenOrMutedChatsWithASummary() {
        // Each message is keyed by its link and ordered by 'time'. A single chat is posted under
        // its link's hashCode.
        push(message(CHAT + 7, 100));
        assertOpens(shadowOf(manager).getNotification((CHAT + 7).hashCode()), CHAT + 7);
        push(message(CHAT + 8, 200));
        // A second chat turns the post into a summary under mMessageNotifId, with one line per
        // chat, opening the newest chat.
        Notification summary = shadowOf(manager).getNotification(ReadRssService.mMessageNotifId);
        assertEquals(2, summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertOpens(summary, CHAT + 8);
        // Time 150 is older than the newest seen (200), so it is dropped: not counted, not
        // broadcast.
        push(message(CHAT + 9, 150));
        assertEquals(2, AppPreferences.getLastNumberMessage());
        FacebookLightApplication.mainActivityIsRunning = true;
        // A message for the chat open in the running app is counted and broadcast but posts
        // nothing.
        MainActivity.currentChatLink = CHAT + 9;
        push(message(CHAT + 9, 300));
        // A muted chat is likewise counted and broadcast but not posted.
        AppPreferences.changeMuteAChat(CHAT + 10, true);
        push(message(CHAT + 10, 400));
        assertEquals(4, AppPreferences.getLastNumberMessage());
        assertEquals(4, broadcasts("new_message"));
        // Only the summary remains. It replaced the first chat's own notification, and the open
        // and muted chats added none.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void unparsablePushSchedulesANotificationCheck() {
        // A payload that does not parse schedules a notifications check with
        // is_from_firebase_notification in its transient extras.
        push("not json");
        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertTrue(jobs.get(0).getTransientExtras().getBoolean("is_from_firebase_notification"));
    }

    @Test
    public void partnerIdFromEachMessageUrlForm() {
        // For cid.c.A:B the partner is the side that is not the user's id 42: "42:7" and "7:42"
        // both give 7.
        assertEquals(7, MyFaierBayMetsitService.getPartnerIdFromUrl(CHAT + 7));
        assertEquals(7, MyFaierBayMetsitService.getPartnerIdFromUrl("https://m.facebook.com/messages/read/?tid=cid.c.7:42"));
        assertEquals(55, MyFaierBayMetsitService.getPartnerIdFromUrl("https://m.facebook.com/messages/read/?tid=cid.g.55"));
        assertEquals(9, MyFaierBayMetsitService.getPartnerIdFromUrl("https://m.facebook.com/messages/thread/9/?x=1"));
        assertEquals(9, MyFaierBayMetsitService.getPartnerIdFromUrl("https://m.me/9/"));
        // A link in none of the message forms gives 0.
        assertEquals(0, MyFaierBayMetsitService.getPartnerIdFromUrl("https://m.facebook.com/profile.php?id=9"));
    }

    @Test
    public void qualaliaPushServicesAreDeclaredAndHandOnToTheirBase() throws Exception {
        // Only MyFaierBayMetsitService answers MESSAGING_EVENT. LiteFirebaseMessagingService must
        // be declared, since getServiceInfo throws otherwise, but takes no such intent.
        assertEquals(Collections.singletonList(MyFaierBayMetsitService.class.getName()), services("com.google.firebase.MESSAGING_EVENT"));
        context.getPackageManager().getServiceInfo(new ComponentName(context, LiteFirebaseMessagingService.class), 0);
        assertEquals(Collections.singletonList(LiteFirebaseInstanceIdService.class.getName()), services("com.google.firebase.INSTANCE_ID_EVENT"));
        Robolectric.buildService(LiteFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("map", message(CHAT + 7, 100))));
        Robolectric.buildService(LiteFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        // Neither base service posts anything for the message or the token refresh.
        assertEquals(0, shadowOf(manager).size());
    }

    /** Schedules the notifications check and the messages check, and runs each pending job. */
    private void runScheduledChecks() {
        MyJobService.schedule(context, false, false, true);
        MyJobService.schedule(context, false, true, false);
        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        // The two schedules must not replace each other; both jobs stay pending.
        assertEquals(2, jobs.size());
        for (JobInfo job : jobs) {
            assertEquals(MyJobService.class.getName(), job.getService().getClassName());
            // Each job gets a new service instance, as the system would start it.
            MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
            assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), // the check is still running
                    job.getExtras(), job.getTransientExtras(), null, 0, false, false, false, null, null, null)));
            // Idling the main looper lets work posted back to it finish before jobFinished is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(service).getIsJobFinished()); // and tells so when it ends
        }
    }

    private void push(String json) {
        Robolectric.buildService(MyFaierBayMetsitService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("map", json)));
    }

    private static String message(String link, long time) {
        // The time is also put in the text, so every message reads differently.
        return "{'is_message':true,'title':'Bob','text':'Hi " + time + "','link':'" + link + "','time':" + time + ",'avatar_url':''}";
    }

    private int broadcasts(String action) {
        int count = 0;
        // Robolectric resets the application per test, so this counts only this test's broadcasts.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) count++;
        }
        return count;
    }

    private List<String> services(String action) {
        List<String> names = new ArrayList<>();
        // The query is limited to this package. The names are sorted so the result does not depend
        // on manifest order.
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(new Intent(action).setPackage(context.getPackageName()), 0)) {
            names.add(info.serviceInfo.name);
        }
        Collections.sort(names);
        return names;
    }

    private static void assertOpens(Notification notification, String url) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // These notifications must also carry the from_notification action.
        assertEquals("from_notification", intent.getAction());
        assertEquals(url, intent.getStringExtra("url_from_notification"));
    }
}
