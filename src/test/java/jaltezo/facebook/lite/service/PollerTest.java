package jaltezo.facebook.lite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.qualalia.android.service.Scheduler;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.activity.MainActivity;
import jaltezo.facebook.lite.util.AppPreferences;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric runs the services in-process with shadow alarm and notification managers. Both feeds
 * come from a local MockWebServer, never from the network.
 */
@RunWith(RobolectricTestRunner.class)
public class PollerTest {

    /**
     * This holds one notification, whose relative href /story.php?id=5 the tests expect back as
     * the absolute m.facebook.com link. Its notification id is that link's hashCode.
     */
    static final String NOTIFICATIONS = "<div class='aclb'><div class='touchable-notification'>"
            + "<abbr data-sigil='timestamp' data-store='{\"time\":1600000000}'></abbr><a href='/story.php?id=5'>"
            + "<div class='ib'><i></i><div class='c'>Ann liked your post</div></div></a></div></div>";
    // the messages jewel: "for (;;);" and JSON whose "html" holds the escaped list
    static final String MESSAGES = "for (;;);{\"actions\":[{\"html\":\"\\u003Col class=\\\"_7k7 inner\\\">"
            + "\\u003Cli class=\\\"item aclb\\\">\\u003Ca class=\\\"touchable primary\\\" href=\\\"/messages/read/?tid=cid.c.7&refid=11\\\">"
            + "\\u003Cdiv class=\\\"content\\\">\\u003Cdiv class=\\\"lr\\\">\\u003Cdiv class=\\\"title\\\">Bob\\u003C/div>"
            + "\\u003Cdiv class=\\\"time\\\">\\u003Cabbr data-store=\\\"{'time':1600000000,'short':1}\\\">now\\u003C/abbr>\\u003C/div>\\u003C/div>"
            + "\\u003Cdiv class=\\\"oneLine preview\\\">Hi there\\u003C/div>\\u003C/div>\\u003C/a>\\u003C/li>\\u003C/ol>\"},{\"cmd\":1}]}";
    /**
     * This is the message's href without refid=11. The tests mute the thread by this link, but
     * expect the notification to open THREAD + "&refid=11".
     */
    static final String THREAD = "https://m.facebook.com/messages/read/?tid=cid.c.7";

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        serveFeeds(server);
        // The poller sends the cookie manager's session for the site, so every feed request
        // carries c_user=42.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=42");
    }

    /** The notifications page and the messages jewel, from a local server reached through the URL fields. */
    static void serveFeeds(MockWebServer server) throws java.io.IOException {
        // The dispatcher answers by path rather than from a queue, so any number and order of
        // requests gets a reply.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path except /notifications, including /jewel, gets the messages jewel.
                String body = request.getPath().startsWith("/notifications") ? NOTIFICATIONS : MESSAGES;
                return new MockResponse().setHeader("Content-Type", "text/html").setBody(body);
            }
        });
        server.start();
        // These link fields are static and outlive a test, so each setUp repoints them at the new
        // server's port.
        FacebookLightApplication.NOTIFICATION_NOTIFICATION_LINK = server.url("/notifications").toString();
        FacebookLightApplication.MESSAGE_NOTIFICATION_LINK = server.url("/jewel").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void schedulerRunsPollerAtIntervalAndCancelStopsIt() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Scheduler scheduler = new Scheduler(context);
        // 1800000 ms is 30 minutes. The alarm must repeat at exactly this interval.
        scheduler.schedule(1800000, true);
        assertEquals(1800000, shadowOf(alarmManager).peekNextScheduledAlarm().interval);
        // The alarm's PendingIntent must start ReadRssService.
        Intent poll = shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ReadRssService.class.getName(), poll.getComponent().getClassName());
        scheduler.cancel();
        // After cancel, no alarm at all remains scheduled.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void postsNotificationsThatOpenMainActivityAtItemUrl() throws Exception {
        // This adds a second cookie. The request must carry both, joined as "c_user=42; xs=1", in
        // the order they were set.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "xs=1");
        // handleIntent calls onHandleIntent on the test thread, so the poll has finished when it
        // returns.
        Robolectric.buildIntentService(ReadRssService.class, new Intent()).create().handleIntent();
        assertEquals("c_user=42; xs=1", server.takeRequest().getHeader("Cookie")); // the session as it is
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String story = "https://m.facebook.com/story.php?id=5";
        // A notification is posted under the hashCode of its absolute link, one id per item.
        assertOpens(shadowOf(manager).getNotification(story.hashCode()), story);
        // Messages share the single id mMessageNotifId, and the opened link keeps its refid.
        assertOpens(shadowOf(manager).getNotification(ReadRssService.mMessageNotifId), THREAD + "&refid=11");
    }

    @Test
    public void mutedThreadAndSwitchedOffNotificationsPostNothing() {
        // With the general switch off, only one of the two feeds is fetched.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notifications_general", false).commit();
        AppPreferences.changeMuteAChat(THREAD, true);
        Robolectric.buildIntentService(ReadRssService.class, new Intent()).create().handleIntent();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        // Exactly one request means one feed was skipped, and nothing was posted from the other.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void notificationMutedByItsIdCountsOnce() {
        // Muting here uses the story's id, not its URL.
        AppPreferences.changeMuteAChat("5", true); // the story's id
        // notificationCount is static and carries over between tests, so it is compared with its
        // value before the polls.
        int before = FacebookLightApplication.notificationCount;
        Robolectric.buildIntentService(ReadRssService.class, new Intent()).create().handleIntent();
        Robolectric.buildIntentService(ReadRssService.class, new Intent()).create().handleIntent();
        // Two polls see the same muted item, yet the count rises by one, and no notification is
        // posted for it.
        assertEquals(before + 1, FacebookLightApplication.notificationCount);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification("https://m.facebook.com/story.php?id=5".hashCode()));
    }

    /**
     * The content intent must target MainActivity and carry the item's link as
     * url_from_notification.
     */
    private static void assertOpens(Notification notification, String url) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url_from_notification"));
    }
}
