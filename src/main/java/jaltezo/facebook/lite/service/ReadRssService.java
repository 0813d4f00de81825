/*
 * Polls Facebook's mobile site for the newest general notification and the newest message, using
 * the WebView login cookie, and turns each new item into a system notification. onHandleIntent
 * runs on the IntentService worker thread and picks a path from the intent extras. A
 * Firebase-triggered general or message fetch ends handling after a success; otherwise, when the
 * device is online, both fetches run in turn. Each fetcher compares the item's time with the last
 * time stored in AppPreferences, so only newer items are posted, and then hands the parsed title,
 * text, link and avatar to pushNotification. General notification texts also build up in a list
 * held by FacebookLightApplication, which pushGroupNotification renders as an inbox-style summary.
 */
package jaltezo.facebook.lite.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.core.app.NotificationCompat;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.activity.MainActivity;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.util.AppPreferences;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import nl.almelor.saxrssreader.Client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * IntentService that queues incoming intents and handles them one at a time off the main thread.
 * Instances have no fields of their own; all shared state lives in the static fields below, in
 * FacebookLightApplication and in AppPreferences.
 */
public class ReadRssService extends IntentService {

    public static final String TAG = "IntentService";

    /**
     * Intent action that buildMessageFromFirebase requires before it reads the title, content and
     * link extras.
     */
    public static final String FAST_NOTIFY = "fast_notify";
    /**
     * Boolean extra; when true and general notifications are enabled, onHandleIntent fetches
     * general notifications and stops after the first successful attempt.
     */
    public static final String IS_FROM_FIREBASE_NOTIF = "is_from_firebase_notification";
    /**
     * Boolean extra for the message path, handled like the general one but gated by the message
     * preference.
     */
    public static final String IS_FROM_FIREBASE_MESS = "is_from_firebase_message";
    /**
     * Group key shared by general notifications and their inbox summary so the system bundles
     * them; message notifications use the separate group_message key.
     */
    public static final String NOTIFICATION_GROUP_KEY = "notification_group_key";
    public static int ONGOING_NOTIFICATION_ID = 101;
    public static int TEMP_MESSAGE_NOTIFICATION_ID = 119934;
    /**
     * Id of a placeholder notification; both posting methods cancel it right after posting a real
     * notification.
     */
    public static int TEMP_NOTIFICATION_ID = 986100;
    /**
     * Fixed id for the inbox summary, so each new summary replaces the previous one instead of
     * adding another entry.
     */
    public static int mNotificationId = 101001;
    /**
     * Every message notification is posted under this one id, so a newer message replaces the
     * older one on screen rather than stacking.
     */
    public static int mMessageNotifId = 1000192;

    /**
     * The worker thread name handed to IntentService is fixed.
     */
    public ReadRssService() {
        super("RSSService");
    }

    /**
     * The name argument is not used; the worker thread gets the same fixed name as in the
     * no-argument constructor.
     */
    public ReadRssService(String name) {
        super("RSSService");

    }

    @Override
    public void onCreate() {
        super.onCreate();
        final Handler mHandler = new Handler();
    }

    /**
     * Registers a high-importance channel with badges, public lock-screen visibility and lights;
     * vibration follows the message-vibrate preference, and the two-entry pattern of 500 ms each
     * is set only when that preference is on. Calling createNotificationChannel again with an id
     * that already exists does not create a second channel, and the platform keeps most settings
     * the channel already has, so later preference changes may not reach an existing channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel createChannel(NotificationManager notificationManager, String channelId, String channelName) {
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
        mChannel.setShowBadge(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mChannel.enableVibration(AppPreferences.isMessageVibrateEnable());
        mChannel.enableLights(true);
        if (AppPreferences.isMessageVibrateEnable()) {
            mChannel.setVibrationPattern(new long[]{500, 500});
        }
        mChannel.setLightColor(Color.BLUE);
        notificationManager.createNotificationChannel(mChannel);

        return mChannel;
    }

    /**
     * Runs on the service's worker thread for each queued intent. Every fetch is tried at most
     * twice; in the Firebase branches a success returns immediately, while a second failure is
     * dropped and control falls through to the checks that follow.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.e("IntentService", "ser star");

        // Utils.applicationContext is a static slot; it is filled only when still unset and only
        // on API 23 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Utils.applicationContext == null) {
            Utils.applicationContext = getApplicationContext();
        }

        // The Jsoup requests below reuse the cookies of the app's WebView login so they run as the
        // signed-in user; before Lollipop a CookieSyncManager instance must exist before
        // CookieManager is used.
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        cookieManager.setAcceptCookie(true);
        // getCookie returns null when no cookie is stored for the URL; the value is passed on to
        // the fetchers unchanged as their Cookie header.
        String cookie = cookieManager.getCookie("https://m.facebook.com");

        // kiểm tra nếu nhận msg từ firebase
        if (intent != null && intent.getBooleanExtra(IS_FROM_FIREBASE_NOTIF, false) && AppPreferences.isGeneralNotificationEnable()) {
            try {
                // lấy notification
                getGeneralNotifications(cookie);

                // Returning here ends handling of this intent, so a successful Firebase general
                // fetch skips the message branch and the polling branch.
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // If the retry also throws, the error is dropped and control continues to the
                // message branch and then the polling branch.
                try {
                    // thử 1 lần nữa
                    getGeneralNotifications(cookie);
                    return;
                } catch (Exception e2) {
                }
            }
        }

        // Same one-shot pattern for a Firebase message push; it is reached only when the general
        // branch above did not return.
        if (intent != null && intent.getBooleanExtra(IS_FROM_FIREBASE_MESS, false) && AppPreferences.isMessageNotificationEnable()) {
            try {
                // lấy msg
                betterWaygetMessageNotification(cookie);

                return;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // thử 1 lần nữa
                    betterWaygetMessageNotification(cookie);
                    return;
                } catch (Exception e2) {
                }
            }
        }


        // nếu có kết nối internet
        if (Utils.isConnectToInternet(this)) {
            // Polling path: general notifications first, then messages, each gated separately by
            // its own preference.
            try {
                // nếu bật notif
                if (AppPreferences.isGeneralNotificationEnable()) {
                    try {
                        // lấy notification
                        getGeneralNotifications(cookie);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only when both attempts fail does the code fall back to the data carried
                        // in the intent itself.
                        try {
                            // thử 1 lần nữa
                            getGeneralNotifications(cookie);
                        } catch (Exception e2) {
                            // vẫn lỗi
                            // check từ firebase
                            buildMessageFromFirebase(intent);
                        }
                    }
                }
                Log.e("e", "sta co mess");
                // nếu bật message
                if (AppPreferences.isMessageNotificationEnable()) {
                    // lấy msg
                    try {
                        // Message errors after two attempts are dropped; unlike general
                        // notifications, messages have no fallback to the intent data.
                        betterWaygetMessageNotification(cookie);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // vẫn lỗi
                        try {
                            betterWaygetMessageNotification(cookie);
                        } catch (Exception e2) {

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e(TAG, "service stop");
    }

    // nhận msg từ server firebase gửi về
    public void buildMessageFromFirebase(Intent intent) {
        if (FacebookLightApplication.isDebugging) {
            Log.e("Swift", "buildMessageFromFirebase: ");
        }
        // Only intents whose action is FAST_NOTIFY are used; a null intent or any other action
        // posts nothing.
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(FAST_NOTIFY)) {
            if (FacebookLightApplication.isDebugging) {
                Log.e("Swift", "buildMessageFromFirebase: " + intent.getAction());
            }
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String link = intent.getStringExtra("link");

            String notificationRingtone = AppPreferences.getMessageRingtone();
            boolean isVibrate = AppPreferences.isMessageVibrateEnable();

            // A title equal to the R.string.notification_service_title text is dropped without
            // posting.
            if (!TextUtils.isEmpty(title) && title.equals(getString(R.string.notification_service_title))) {
                return;
            }
            // The link's hashCode becomes the notification id, so two pushes with the same link
            // replace each other while different links stack; link must be non-null at this point.
            pushNotification(title, content, link, Calendar.getInstance().getTimeInMillis(), null, link.hashCode(), notificationRingtone, isVibrate, false);

        }

    }

    // lấy msg không dùng api, bắt ở m.facebook.com/messages
    public void downloadDom2GetMessageNotification(String cookie) throws IOException {
        // Scrapes m.facebook.com/messages; the user agent depends only on SDK level, with KitKat
        // and later sending a desktop browser string and older devices a mobile one.
        final int sdk = Build.VERSION.SDK_INT;

        Connection connection = Jsoup.connect("https://m.facebook.com/messages");
        if (sdk >= Build.VERSION_CODES.KITKAT) {
            connection.userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.120 Safari/537.36");
        } else {
            connection.userAgent("Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19");
        }
        connection.header("Cookie", cookie);

        // connection.get throws IOException on network or HTTP errors, which reaches the caller;
        // every parse failure after this point is swallowed by the catch below.
        Document document = connection.get();
        try {
            // When a script contains the _2ykg class name, the page content sits inside it as
            // JSON: the text between "content": and ,"pageletConfig" is parsed and its __html
            // field becomes the document searched below. The break leaves only the inner loop, so
            // a later matching script can replace the document again.
            for (Element scriptsElm : document.getElementsByTag("script")) {
                for (DataNode child : scriptsElm.dataNodes()) {
                    if (child.getWholeData().contains("_2ykg")) {
                        String notifyExtractRegex = Pattern.quote("\"content\":") + "(.*?)" + Pattern.quote(",\"pageletConfig\"");
                        String json = Utils.getTextBetween(child.toString(), notifyExtractRegex);
                        JSONObject jsonObj = new JSONObject(json);
                        String html = jsonObj.getString("__html");
                        document = Jsoup.parse(html);
                        break;
                    }
                }
            }
            // Takes the first conversation row; a missing element yields null, and the resulting
            // exception is caught silently, so nothing is posted.
            Element allMessageElm = document.select("div._2ykg").first();
            Element innerElm = allMessageElm.select("div").first();
            Element firstMessageElm = innerElm.select("div.aclb").first();

            Element timeElm = firstMessageElm.select("abbr[data-sigil]").first();
            JSONObject jsonObject = new JSONObject(timeElm.attr("data-store"));
            // The data-store time is in seconds; multiplying by 1000 matches the millisecond times
            // stored in AppPreferences, for example 1700000000 becomes 1700000000000.
            long time = jsonObject.getLong("time") * 1000;

            // An item no newer than the stored time throws into the local catch, ending the method
            // without posting or changing any state.
            if (time <= AppPreferences.getLastMessageTime()) {
                throw new Exception(" Facebook Rss doesn't work");
            }

            // get profile image
            Element profilePicture = firstMessageElm.child(0).select("div._5xu4").first();
            profilePicture = profilePicture.select("i").first();

            // Pulls the URL out of a CSS background such as url("...") via Utils.getTextBetween,
            // using a quoted prefix and suffix around a lazy group.
            String styleExtractRegex = Pattern.quote("url(\"") + "(.*?)" + Pattern.quote("\")");
            String profileImgUrl = Utils.getTextBetween(profilePicture.attr("style"), styleExtractRegex);


            // get name of person, title
            Element personElm = firstMessageElm.select("div._5xu4 > header").first();
            // The header holds two h3 elements: the first gives the sender name and the second the
            // preview text; a missing second one throws and is swallowed.
            String personName = personElm.select("h3").first().text();

            // preview
            String preview = personElm.select("h3").get(1).text();

            // notifi
            String messageRingtoneUri = AppPreferences.getMessageRingtone();
            boolean isMessageVibrateEnable = AppPreferences.isMessageVibrateEnable();

            Element idElm = firstMessageElm.select("div > div._5xu4 > a._5b6s").first();
            // A relative href gets the m.facebook.com host in front so the notification carries an
            // absolute URL.
            String threadId = idElm.attr("href");

            if (!Utils.isEmpty(threadId) && !threadId.startsWith("https://m.facebook.com") && !threadId.startsWith("http://m.facebook.com")) {
                threadId = "https://m.facebook.com" + threadId;
            }

            // Posts under the shared message id, then bumps the in-memory and stored counts,
            // notifies listeners and only last stores the new time; a failure before that leaves
            // the stored time unchanged, so the same message is considered again next run.
            pushNotification(personName, preview, threadId, time, profileImgUrl, mMessageNotifId, messageRingtoneUri, isMessageVibrateEnable, true);


            // increasement message count
            FacebookLightApplication.messageCount += 1;
            AppPreferences.setLastNumberMessage(AppPreferences.getLastNumberMessage() + 1);

            broadcastNewMessage();

            // update time
            AppPreferences.setLastMessageTime(time);
        } catch (Exception e) {
        }
    }


    // bắt ở m.facebook.com/notification
    public void getGeneralNotifications(String cookie) throws Exception {
        Log.e("SimpleGeneralNotif", "start normal general notif");
        // Fetches the notifications page with the desktop user agent; unlike
        // downloadDom2GetMessageNotification, every failure here propagates so onHandleIntent can
        // retry or fall back.
        Connection connection = Jsoup.connect(FacebookLightApplication.NOTIFICATION_NOTIFICATION_LINK);
        connection.userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.120 Safari/537.36");
        connection.header("Cookie", cookie);

        Document document = connection.get();

        // Only the first matching row is examined, so one call posts at most one general
        // notification.
        Element allNotificationsElm = document.select("div.aclb > div.touchable-notification").first();

        long localLastNotifTimeStamp = AppPreferences.getLastNotificationTime();
        Element creationTimeElm = allNotificationsElm.select("abbr[data-sigil]").first();
        JSONObject jsonObject = new JSONObject(creationTimeElm.attr("data-store"));
        long creationTime = jsonObject.getLong("time") * 1000;

        // Throwing rather than returning makes the caller treat an already-seen newest item as a
        // failure and retry; in the polling path a second failure leads to
        // buildMessageFromFirebase.
        if (creationTime <= localLastNotifTimeStamp) {
            throw new Exception(" Facebook Rss doesn't work");
        }

        // get notif url link
        String notificationUrl = allNotificationsElm.select("a[href]").first().attr("href");
        // The href is treated as relative, so the mobile host is always put in front.
        String link = "https://m.facebook.com" + notificationUrl;

        // First mute check uses a key derived from the link by Utils; returning here leaves the
        // stored time and the counters untouched, so the same item is checked again next run.
        String muteNotificationKey = Utils.getNotificationMuteKey(link);
        Log.e("GeneralNotif", "link: " + link);
        Log.e("GeneralNotif", "muteNotifKey: " + muteNotificationKey);
        if (!Utils.isEmpty(muteNotificationKey) && AppPreferences.isThisThreadMuted(muteNotificationKey)) {
            return;
        }


        // get profile image
        Element profilePicture = allNotificationsElm.select("div.ib > i").first();
        String styleExtractRegex = Pattern.quote("url(\"") + "(.*?)" + Pattern.quote("\")");
        // Tries the double-quoted url("...") form first and falls back to single quotes when
        // nothing matched.
        String profileImgUrl = Utils.getTextBetween(profilePicture.attr("style"), styleExtractRegex);
        if (Utils.isEmpty(profileImgUrl)) {
            styleExtractRegex = Pattern.quote("url('") + "(.*?)" + Pattern.quote("')");
            profileImgUrl = Utils.getTextBetween(profilePicture.attr("style"), styleExtractRegex);
        }

        // Html.fromHtml turns the row's markup into plain text for the notification body.
        String content = Html.fromHtml(allNotificationsElm.select("div.ib > div.c").html()).toString();
        String notificationRingtoneUri = AppPreferences.getNotificationRingtone();
        boolean isGeneralNotificationVibrateEnable = AppPreferences.isGeneralNotificationVibrateEnable();

        // increasement notification count
        FacebookLightApplication.notificationCount += 1;

        // The count and broadcast happen before the second mute check, so an item muted by its id
        // query parameter is still counted and announced.
        broadcastNewNotification();

        // mute check
        Map<String, String> urlQueries = Utils.getQueryParams(link);
        // Second mute check uses the id query parameter of the link, for example id=42 in
        // ...?id=42 is looked up as 42.
        if (urlQueries != null && urlQueries.containsKey("id") && AppPreferences.isThisThreadMuted(urlQueries.get("id"))) {
            AppPreferences.setLastNotificationTime(creationTime); // seen: not counted again next run
            return;
        }

        // The text joins the shared list that pushGroupNotification renders; the list lives in
        // FacebookLightApplication and this method never clears it.
        FacebookLightApplication.currentNotifNotifications.add(content);
        // Each general notification gets its own id from link.hashCode; once the list holds two or
        // more texts, an inbox summary is posted as well.
        pushNotification(getString(R.string.notifications), content, link, creationTime, profileImgUrl, link.hashCode(), notificationRingtoneUri, isGeneralNotificationVibrateEnable, false);

        if (FacebookLightApplication.currentNotifNotifications.size() > 1) {
            pushGroupNotification(content, creationTime, profileImgUrl, link, notificationRingtoneUri, isGeneralNotificationVibrateEnable, false);
        }

        // Records the showing notification under the same id it was posted with.
        if (FacebookLightApplication.listShowingNotifNotifications != null) {
            FacebookLightApplication.listShowingNotifNotifications.put(link.hashCode(), "oke");
        }
        // update time
        AppPreferences.setLastNotificationTime(creationTime);
    }


    // sử dụng api
    // lấy msg từ Client.
    public void getMessageSimple() throws JSONException {
        // Reads threads and participants from the API client; participants are indexed by fbid so
        // each thread's last sender can be looked up by id.
        Client client = FacebookLightApplication.getFbApiClient(getApplicationContext());
        long localLastMessageTime = AppPreferences.getLastMessageTime();
        // Tracks the largest thread time seen; starting from the stored time means the stored
        // value never moves backwards.
        long currentMessTimeStamp = localLastMessageTime;
        if (FacebookLightApplication.isDebugging) {
            Log.e("getMessageSimple", "currentThreadId: " + FacebookLightApplication.currentThreadId);
        }
        client.setDebugging(FacebookLightApplication.isDebugging);

        JSONObject threadsJSon = client.getThreadInfo();
        JSONArray threads = threadsJSon.getJSONArray("threads");

        JSONArray participants = threadsJSon.getJSONArray("participants");

        Map<String, JSONObject> participantById = new HashMap<>();
        for (int i = 0; i < participants.length(); i++) {
            JSONObject par = participants.getJSONObject(i);
            String id = par.getString("fbid");
            participantById.put(id, par);
        }

        final String messageRingtoneUri = AppPreferences.getMessageRingtone();
        final boolean isMessageVibrateEnable = AppPreferences.isMessageVibrateEnable();
        // Skip order per thread: muted locally, currently open in the app, not newer than the
        // stored time, already read, muted on the server, or last sent by this account.
        for (int i = 0; i < threads.length(); i++) {
            JSONObject thread = threads.getJSONObject(i);
            long lastTimeStamp = thread.getLong("last_message_timestamp");
            String tId = thread.getString("thread_fbid");

            if (AppPreferences.isThisThreadMuted(tId)) {
                continue;
            }

            if (tId.equals(FacebookLightApplication.currentThreadId)) {
                continue;
            }
            if (lastTimeStamp <= AppPreferences.getLastMessageTime()) {
                continue;
            }
            // The mark advances before the read, mute and own-sender checks, so such threads still
            // count as seen and are not reconsidered on the next call.
            if (lastTimeStamp > currentMessTimeStamp) {
                currentMessTimeStamp = lastTimeStamp;
            }

            // A thread counts as read when its last read time is at least its last message time
            // minus one.
            if (lastTimeStamp - 1 <= thread.getLong("last_read_timestamp")) {
                continue;
            }
            if (thread.get("mute_until") != null && thread.get("mute_until").toString() != "null") {
                continue;
            }
            String snippetSender = thread.getString("snippet_sender");
            // snippet_sender is split on colons and its second field is taken as the sender id,
            // then compared with the account's own id.
            String senderId = snippetSender.split(":")[1];
            if (senderId.equals(AppPreferences.getGlobalId())) {
                continue;
            }
            String senderName = participantById.get(senderId).getString("name");
            // The avatar URL is built from the sender id by Utils rather than read from the
            // response.
            String personAvatar = Utils.getImageURLForIdLarge(senderId);
            String threadTitle = null;
            String content = thread.getString("snippet");
            // A thread_type of 2 is treated as a group chat, which prefixes the text with the
            // sender's name and adds "to group" to the title.
            boolean isGroup = thread.getInt("thread_type") == 2;
            // An empty snippet is replaced by a short phrase from the first attachment's type, or
            // a generic phrase when no attachment is listed.
            if (Utils.isEmpty(content)) {
                if (!thread.isNull("snippet_attachments") && thread.getJSONArray("snippet_attachments").length() > 0) {
                    JSONObject attachment = thread.getJSONArray("snippet_attachments").getJSONObject(0);
                    String attachType = attachment.getString("attach_type");
                    if ("sticker".equals(attachType)) {
                        content = "sent a sticker";
                    } else if ("photo".equals(attachType)) {
                        content = "sent a photo";
                    } else if ("video".equals(attachType)) {
                        content = "sent a video";
                    } else if ("audio".equals(attachType)) {
                        content = "sent an audio";
                    } else {
                        content = "sent an attachment";
                    }
                } else {
                    content = "sent an attachment";
                }
            }
            if (isGroup) {
                threadTitle = senderName + " to group";
                content = senderName + ": " + content;
            } else {
                threadTitle = senderName;
            }
            // Every new thread posts under mMessageNotifId, so with several new threads only the
            // last one stays visible, while messageCount still counts each.
            pushNotification(threadTitle, content, "https://m.facebook.com/messages/thread/" + tId, lastTimeStamp, personAvatar, mMessageNotifId, messageRingtoneUri, isMessageVibrateEnable, true);
            FacebookLightApplication.messageCount += 1;
            broadcastNewMessage();
        }

        // The stored time is written once after the loop; an exception mid-loop leaves it
        // unchanged even for threads already posted.
        AppPreferences.setLastMessageTime(currentMessTimeStamp);
    }

    // sử dụng api
    // lấy notif
    public void getSimpleGeneralNotifications() throws JSONException {
        // Walks the API's notification nodes; creation_time is in seconds and is scaled to
        // milliseconds.
        Client client = FacebookLightApplication.getFbApiClient(this);
        long localLastNotifTimeStamp = AppPreferences.getLastNotificationTime();
        JSONArray notifications = client.getGeneralNotifications().getJSONArray("nodes");
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.getJSONObject(i);

            long creationTime = notification.getLong("creation_time") * 1000;

            Log.e("SimpleGeneralNotifi", "creation_time: " + creationTime);
            Log.e("SimpleGeneralNotifi", "localLastNotifTimeStamp: " + localLastNotifTimeStamp);
            // Each node is compared with the stored preference itself; the preference is only
            // written after the loop.
            if (creationTime <= AppPreferences.getLastNotificationTime()) {
                continue;
            }
            String unReadState = notification.getString("seen_state");
            // Nodes whose seen_state does not contain unread, in any letter case, are skipped
            // without posting.
            if (unReadState == null || !unReadState.toLowerCase().contains("unread")) {
                localLastNotifTimeStamp = creationTime;
                continue;
            }
            // The avatar comes from the first actor; a node without actors throws JSONException
            // out of the method, leaving the stored time unchanged.
            String profileImg = notification.getJSONArray("actors").getJSONObject(0).getJSONObject("profile_picture").getString("uri");

            String content = notification.getJSONObject("title").getString("text");
            String link = notification.getString("url");
            if (Utils.isEmpty(link)) {
                link = "https://m.facebook.com/notifications.php";
            } else if (link.contains("https://www.facebook.com/")) {
                link = link.replace("https://www.facebook.com", "https://m.facebook.com");
            } else if (!link.startsWith("http")) {
                link = "https://m.facebook.com/" + link;
            }

            // Links containing live_video are not posted or counted, but still reach the timestamp
            // step below.
            if (!link.contains("live_video")) {
                // increasement notification count
                FacebookLightApplication.notificationCount += 1;
                String notificationRingtone = AppPreferences.getNotificationRingtone();
                boolean isGeneralNotificationVibrateEnable = AppPreferences.isGeneralNotificationVibrateEnable();

                broadcastNewNotification();

                FacebookLightApplication.currentNotifNotifications.add(content);

                // The title is the literal text Lite, not the string resource that
                // getGeneralNotifications uses.
                pushNotification("Lite", content, link, creationTime, profileImg, link.hashCode(), notificationRingtone, isGeneralNotificationVibrateEnable, false);

                if (FacebookLightApplication.currentNotifNotifications.size() > 1) {
                    pushGroupNotification(content, creationTime, profileImg, link, notificationRingtone, isGeneralNotificationVibrateEnable, false);
                }

                if (FacebookLightApplication.listShowingNotifNotifications != null) {
                    FacebookLightApplication.listShowingNotifNotifications.put(link.hashCode(), "oke");
                }
            }
            // After the loop the stored time is set to the current clock rather than to the newest
            // creation time, so anything created before this moment is ignored on later calls.
            localLastNotifTimeStamp = creationTime;
        }

        // update thoi gian
        AppPreferences.setLastNotificationTime(Calendar.getInstance().getTimeInMillis());
    }


    /**
     * Implicit broadcast with action new_message and no extras, sent after a message is posted.
     */
    private void broadcastNewMessage() {
        Intent intent = new Intent();
        intent.setAction("new_message");
        sendBroadcast(intent);
    }


    /**
     * Implicit broadcast with action new_notification and no extras, sent for each counted general
     * notification.
     */
    private void broadcastNewNotification() {
        Intent intent = new Intent();
        intent.setAction("new_notification");
        sendBroadcast(intent);
    }


    /**
     * Builds and posts one notification. The id decides replacement: messages reuse
     * mMessageNotifId while general items use link.hashCode. The avatar is downloaded
     * synchronously on the worker thread, and a null bitmap leaves the large icon unset.
     */
    public void pushNotification(final String title, final String msg, final String link, long creationTime, final String profileImgUrl, final int id, String notifyRingtone, boolean isVibrate, boolean isMessageNotif) {
        Bitmap bm = null;

        Log.e(TAG, "profile image: " + profileImgUrl);

        if (!TextUtils.isEmpty(profileImgUrl)) {
            // The scraped URL passes through Utils.unescapeFacebook before Utils.getImage fetches
            // it.
            bm = Utils.getImage(Utils.unescapeFacebook(profileImgUrl));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 26 NotificationCompat ignores the channel id; on O and later both channels are
        // registered on every call and the one matching isMessageNotif is used.
        String CHANNEL_ID = "jaltezo.facebook.lite.notif";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mMsgChannel = createChannel(notificationManager, "jaltezo.facebook.lite.messages", getString(R.string.app_name));
            NotificationChannel mNotificationChannel = createChannel(notificationManager, "jaltezo.facebook.lite.facebook", getString(R.string.app_name));
            CHANNEL_ID = isMessageNotif ? mMsgChannel.getId() : mNotificationChannel.getId();
        }

        // Message and general notifications differ in small icon and group key; autoCancel is
        // false, so tapping does not dismiss the notification.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(isMessageNotif ? R.drawable.ic_forum_white_24dp : R.drawable.ic_stat_ic_launcher_fbtext)
                .setContentTitle(Utils.isEmpty(title) ? "Facebook Notification" : title)
                .setContentText(msg)
                .setWhen(creationTime)
                .setAutoCancel(false)
                .setGroup(isMessageNotif ? "group_message" : NOTIFICATION_GROUP_KEY)
                .setColorized(true)
                .setLights(-12293200, 400, 300)
                .setLargeIcon(bm);

        // A null ringtone keeps the default sound; on API 26 and later sound and vibration come
        // from the channel, so setSound and the vibrate default matter only on older versions.
        if (notifyRingtone != null) {
            mBuilder.setSound(Uri.parse(notifyRingtone));
        }
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setCategory("msg");
        }
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, MainActivity.class);
        // The from_notification action and the url_from_notification extra carry the link to
        // MainActivity.
        resultIntent.setAction("from_notification");

        resultIntent.putExtra("url_from_notification", link);

        // The request code comes from the clock truncated to int, so calls made at different
        // milliseconds get distinct PendingIntents, and FLAG_CANCEL_CURRENT does not replace the
        // link of an earlier notification.
        int requestID = (int) System.currentTimeMillis();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, requestID + 1, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        Notification notif = mBuilder.build();
        // DEFAULT_VIBRATE is or-ed into defaults after build, adding vibration without clearing
        // other default flags.
        if (isVibrate) {
            notif.defaults |= Notification.DEFAULT_VIBRATE;
        }

        notificationManager.notify(id, notif);
        // The TEMP_NOTIFICATION_ID placeholder is removed once a real notification has been
        // posted.
        notificationManager.cancel(TEMP_NOTIFICATION_ID);
        logChatHeadMessage(msg);
    }

    /**
     * Writes a fixed log line; the argument does not appear in it.
     */
    private void logChatHeadMessage(String testChatHead) {
        Log.e("ChatHead", "showChatHeadMsg ReadRss");
    }

    /**
     * Scrapes the messages page, whose body text carries JSON with escaped HTML, and posts the
     * newest conversation if it is newer than the stored time. Parse failures such as a missing
     * element or an empty match surface as runtime exceptions to onHandleIntent, which retries
     * once.
     */
    public void betterWaygetMessageNotification(String cookie) throws IOException {
        Connection connection = Jsoup.connect(FacebookLightApplication.MESSAGE_NOTIFICATION_LINK);
        connection.userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.120 Safari/537.36");
        connection.header("Cookie", cookie);

        Document document = connection.get();

        // giảm trọng lượng
        String htmlToStr = document.getElementsByTag("body").first().text().substring(9);
        // lấy lên html tin nhắn mới nhất
        String notifyExtractRegex = Pattern.quote("\"html\":\"") + "(.*?)" + Pattern.quote("},{");
        // The body text, minus its first nine characters, is searched for the first "html":"
        // value, cut off at the first },{ after it.
        String convertHtml = Utils.getTextBetween(htmlToStr, notifyExtractRegex);
        // bỏ cuối thừa
        String convertHtml2 = convertHtml.substring(0, convertHtml.lastIndexOf(">\""));
        convertHtml2 = convertHtml2 + ">";

        // giải mã html
        String messageStringHtml = StringEscapeUtils.unescapeJava(convertHtml2);
        Document messagerDocument = Jsoup.parse(messageStringHtml);

        // Only the first list item is checked; when it lacks the aclb class the method returns
        // without posting or updating the stored time.
        Element messagesInDivs = messagerDocument.select("ol._7k7.inner > li.item").first();

        if (!messagesInDivs.classNames().contains("aclb")) {
            return;
        }

        Log.e(TAG, messagesInDivs.classNames().toArray()[0].toString());
        Element linkElm = messagesInDivs.select("a.touchable.primary[href]").first();
        String link = linkElm.attr("href");
        Log.e(TAG, "link: " + link);
        // get profile img
        String styleExtractRegex = Pattern.quote("url(\"") + "(.*?)" + Pattern.quote("\")");
        // The avatar URL is searched in the whole conversation markup, not just the first item, so
        // the first url(...) anywhere in it wins.
        String profileImgUrl = Utils.getTextBetween(messageStringHtml, styleExtractRegex);

        if (Utils.isEmpty(profileImgUrl)) {
            styleExtractRegex = Pattern.quote("url('") + "(.*?)" + Pattern.quote("')");
            profileImgUrl = Utils.getTextBetween(messageStringHtml, styleExtractRegex);
        }
        Log.e(TAG, "img: " + profileImgUrl);

        // get time
        // lấy lần cuối thời gian cập nhật của msg
        Element messTimeDiv = linkElm.select("div.content > div.lr > div.time > abbr").first();
        // mới viết bên cạnh regex gốc làm phòng trường hợp facbook chò sử dụng nháy đơn
        notifyExtractRegex = Pattern.quote("time\":") + "(.*?)" + Pattern.quote(",\"");
        // Reads the time value from the abbr's serialized markup, trying double-quoted keys first
        // and single-quoted ones second; a match that is not a number makes Long.parseLong throw
        // NumberFormatException.
        String noteTimeJsonStr = Utils.getTextBetween(messTimeDiv.toString(), notifyExtractRegex);
        if (Utils.isEmpty(noteTimeJsonStr)) {
            notifyExtractRegex = Pattern.quote("time':") + "(.*?)" + Pattern.quote(",'");
            noteTimeJsonStr = Utils.getTextBetween(messTimeDiv.toString(), notifyExtractRegex);
        }
        long time = Long.parseLong(noteTimeJsonStr) * 1000;

        // check xem có tin nhắn mới hay không
        Log.e(TAG, "time: " + time);
        long localLastMessageTime = AppPreferences.getLastMessageTime();
        Log.e(TAG, "lastMessageTime: " + localLastMessageTime);
        // A same-or-older message ends the method quietly, unlike getGeneralNotifications, which
        // throws in that case.
        if (time <= localLastMessageTime) {
            return;
        }

        // get name
        Element titleDiv = linkElm.select("div.content > div.lr > div.title").first();
        String name = titleDiv.text();

        // get preview
        Element previewDiv = linkElm.select("div.content > div.oneLine.preview").first();
        String preview = previewDiv.text();

        String messageRingtoneUri = AppPreferences.getMessageRingtone();
        boolean isMessageVibrateEnable = AppPreferences.isMessageVibrateEnable();

        // Counters and the stored time are updated before the mute check, so a muted conversation
        // is counted and marked as seen but not posted.
        FacebookLightApplication.messageCount += 1;
        AppPreferences.setLastNumberMessage(AppPreferences.getLastNumberMessage() + 1);

        // update time
        AppPreferences.setLastMessageTime(time);

        if (!Utils.isEmpty(link) && !link.startsWith("https://m.facebook.com") && !link.startsWith("http://m.facebook.com")) {
            link = "https://m.facebook.com" + link;
        }

        //push
        String muteKey = link.split("&")[0];
        Log.e(TAG, "link:" + link);
        Log.e(TAG, "MuteKey: " + muteKey);
        // mute
        if (AppPreferences.isThisThreadMuted(muteKey)) {
            return;
        }
        // The host was put in front of a relative link above.
        pushNotification(name, preview, link, time, profileImgUrl, mMessageNotifId, messageRingtoneUri, isMessageVibrateEnable, true);

        // The broadcast follows the post, so a muted conversation sends none.
        broadcastNewMessage();
    }


    /**
     * Posts an inbox-style summary of every text in currentNotifNotifications under the fixed
     * mNotificationId, replacing any earlier summary. With exactly one collected text and a
     * non-null URL the avatar is downloaded as the large icon; otherwise the app icon drawable is
     * decoded instead.
     */
    public void pushGroupNotification(String msg, long creationTime, String profileImgUrl, String link, String notifyRingtone, boolean isVibrate, boolean isMessageNotif) {
        Bitmap bm = null;
        Log.e("FirebaseMessagService", "profile image: " + profileImgUrl);
        if (FacebookLightApplication.currentNotifNotifications.size() == 1) {
            if (profileImgUrl != null) {
                bm = Utils.getImage(profileImgUrl);
            } else {
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_ic_launcher_fbtext);
            }
        } else {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_ic_launcher_fbtext);
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Every collected text becomes one inbox line, in list order.
        for (String item : FacebookLightApplication.currentNotifNotifications) {
            inboxStyle.addLine(item);
        }
        inboxStyle.setBigContentTitle(getString(R.string.facebook_notification));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "jaltezo.facebook.lite.notif";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mMsgChannel = createChannel(notificationManager, "jaltezo.facebook.lite.messages", getString(R.string.app_name));
            NotificationChannel mNotificationChannel = createChannel(notificationManager, "jaltezo.facebook.lite.facebook", getString(R.string.app_name));
            CHANNEL_ID = isMessageNotif ? mMsgChannel.getId() : mNotificationChannel.getId();
        }
        // setNumber shows how many texts are collected; unlike individual items, the summary has
        // autoCancel true, so a tap dismisses it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_ic_launcher_fbtext)
                .setContentTitle(getString(R.string.facebook_notification))
                .setContentText(msg)
                .setStyle(inboxStyle)
                .setNumber(FacebookLightApplication.currentNotifNotifications.size())
                .setCategory("msg")
                .setAutoCancel(true)
                .setGroup(NOTIFICATION_GROUP_KEY)
                .setWhen(creationTime)
                .setColorized(true)
                .setLargeIcon(bm);

        if (notifyRingtone != null) {
            mBuilder.setSound(Uri.parse(notifyRingtone));
        }
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setCategory("msg");
        }
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setAction("from_notification");

        resultIntent.putExtra("url_from_notification", link);

        int requestID = (int) System.currentTimeMillis();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, requestID + 1, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        Notification notif = mBuilder.build();
        if (isVibrate) {
            notif.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // mId allows you to update the notification later on.
        notificationManager.notify(mNotificationId, notif);
        notificationManager.cancel(TEMP_NOTIFICATION_ID);
        // The summary is recorded in listShowingMessagesNotifications, a different map from the
        // one individual general items are recorded in.
        FacebookLightApplication.listShowingMessagesNotifications.put(mNotificationId, "oke");
        logChatHeadMessage(msg);
    }


}
