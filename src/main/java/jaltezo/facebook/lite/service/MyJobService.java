/*
 * Fetches the signed-in user's newest notification and message from the mobile site with the
 * browser cookie, and turns anything newer than the stored times into Android notifications.
 * schedule either starts ReadRssService directly on older systems or queues this JobService
 * through FirebaseJobDispatcher with two flags in its extras. onStartJob reads those flags and the
 * cookie and hands them to NotificationTask, which runs getGeneralNotifications and/or
 * betterWaygetMessageNotification off the main thread and then calls jobFinished. Each fetch
 * method compares a scraped or API timestamp with the last time kept in AppPreferences, skips
 * muted threads, and calls pushNotification or pushGroupNotification. These share the counters and
 * the currentNotifNotifications list held as statics on FacebookLightApplication.
 */
package jaltezo.facebook.lite.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;
import com.firebase.jobdispatcher.RetryStrategy;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.activity.MainActivity;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.util.AppPreferences;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import nl.almelor.saxrssreader.Client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * A JobService whose instance is also the Context used to build notifications, read resources and
 * send broadcasts from every fetch method below.
 */
public class MyJobService extends JobService {

    public static final String TAG = "MyJobService";

    /**
     * Requests one background check, or a repeating one, tagged by the two source flags so the
     * task knows which fetches to try first.
     */
    public static void schedule(Context context, boolean isRepeating, boolean isFromFirebaseMessaging, boolean isFromFirebaseNotification) {
        // Below Oreo the dispatcher is bypassed: ReadRssService is started at once with the same
        // two extras, and isRepeating has no effect on that path.
        if(!Utils.hasOreo()) {
            Intent intent = new Intent(context, ReadRssService.class);
            intent.putExtra("is_from_firebase_message", isFromFirebaseMessaging);
            intent.putExtra("is_from_firebase_notification", isFromFirebaseNotification);
            context.startService(intent);
            return;
        }
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Bundle myExtrasBundle = new  Bundle();
        myExtrasBundle.putBoolean("is_from_firebase_message", isFromFirebaseMessaging);
        myExtrasBundle.putBoolean("is_from_firebase_notification", isFromFirebaseNotification);
        // The tag joins both flags, so there are four possible tags, e.g. messaging true and
        // notification false give the suffix "truefalse"; with setReplaceCurrent a new request
        // replaces only a pending job with the same flag combination, while other combinations
        // stay queued side by side.
        Job.Builder builder = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-unique-tag" + String.valueOf(isFromFirebaseMessaging) + String.valueOf(isFromFirebaseNotification)) // uniquely identifies the job
                .setRecurring(isRepeating)
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(new int[] {2})
                .setExtras(myExtrasBundle);
        if (isRepeating) {
            // A repeating job runs in a window of 3500 to 3600 seconds; a one-off job keeps the
            // builder's default trigger.
            builder.setTrigger(Trigger.executionWindow(3500, 3600));
        }
        Job job = builder.build();
        // mustSchedule throws when the dispatcher refuses the job, so a scheduling failure reaches
        // the caller instead of being ignored.
        dispatcher.mustSchedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        // Missing keys read as false from Bundle.getBoolean; a null extras bundle makes the first
        // getBoolean throw, which lands in the outer catch and returns false.
        Bundle param = jobParameters.getExtras();
        Log.e(TAG, "ser star");
        try {
            boolean isFromFirebaseMessage = param.getBoolean("is_from_firebase_message");
            boolean isFromFirebaseNotification = param.getBoolean("is_from_firebase_notification");
            Log.e(TAG, "isFromFirebaseMessage: "+ isFromFirebaseMessage);
            Log.e(TAG, "isFromFirebaseNotification: "+ isFromFirebaseNotification);
            Log.e(TAG, "Running on main thread: " + (Looper.myLooper() == Looper.getMainLooper()));
            // The stored preference cookie is only the starting value: whenever the CookieManager
            // calls below do not throw, the WebView cookie for the mobile site replaces it,
            // including a null result.
            String cookie = AppPreferences.getCookie();
            try {
                CookieManager manager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Older systems need a CookieSyncManager instance created before CookieManager
                    // is used.
                    CookieSyncManager.createInstance(this);
                }
                manager.setAcceptCookie(true);
                cookie = manager.getCookie("https://m.facebook.com");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Utils.applicationContext is filled only when still null, so a context set elsewhere
            // is kept.
            if(Utils.applicationContext == null) {
                Utils.applicationContext = this.getApplicationContext();
            }
            // The scraping runs in an AsyncTask, so this method returns before any work has
            // finished: true tells the dispatcher that the work goes on, and the task calls
            // jobFinished when it ends.
            Utils.executeAsyncTask(new NotificationTask(cookie, isFromFirebaseMessage, isFromFirebaseNotification, jobParameters));
            Log.e(TAG, "service stop");
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        // No task was started, so no work is still running for this job.
        return false;
    }

    /**
     * Returning false asks for no retry when the dispatcher stops the job; the running
     * NotificationTask is not cancelled here and may still post notifications.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }


    /**
     * Carries one job's inputs from onStartJob into the background thread and reports completion
     * to the dispatcher for that same JobParameters.
     */
    private final class NotificationTask extends AsyncTask<Void, Void, Void> {
        /**
         * Copies of the values passed to the constructor; the cookie may be null if CookieManager
         * returned none.
         */
        String cookie = "";
        boolean isFromFirebaseMessage = false;
        boolean isFromFirebaseNotification = false;
        JobParameters jobParameters;
        public NotificationTask(String cookie, boolean isFromFirebaseMessage, boolean isFromFirebaseNotification, JobParameters jobParameters) {
            super();
            this.cookie = cookie;
            this.isFromFirebaseMessage = isFromFirebaseMessage;
            this.isFromFirebaseNotification = isFromFirebaseNotification;
            this.jobParameters = jobParameters;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once doInBackground returns; every path there returns null,
            // so unless the task is cancelled the job is always marked finished, and false means
            // no reschedule.
            jobFinished(jobParameters, false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A job triggered by a general notification push tries the general fetch once and then
            // returns whether it succeeded or threw, skipping the message and fallback steps.
            if(this.isFromFirebaseNotification && AppPreferences.isGeneralNotificationEnable()) {
                try {
                    getGeneralNotifications(this.cookie);
                    return null;
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        return null;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            // A message-triggered job returns only when the message fetch completes without
            // throwing; on failure it falls through to the fallback block below.
            if(this.isFromFirebaseMessage && AppPreferences.isMessageNotificationEnable()) {
                try {
                    betterWaygetMessageNotification(this.cookie);
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The fallback runs only with a stored user ID and when either the main screen is not
            // running or the chat screen is opening.
            if(AppPreferences.getUSerID() != null && (!FacebookLightApplication.mainActivityIsRunning || FacebookLightApplication.isChatScreenOpening)) {
                try {
                    // While a page is still loading in a visible activity, the task waits 1230 ms
                    // once and gives up for this run if loading has not ended.
                    if (FacebookLightApplication.isLoading && (FacebookLightApplication.isViewerActivityRunning || FacebookLightApplication.mainActivityIsRunning)) {
                        // nếu đang load web
                        Thread.sleep(1230);
                        if (FacebookLightApplication.isLoading && (FacebookLightApplication.isViewerActivityRunning || FacebookLightApplication.mainActivityIsRunning)) {
                            return null;
                        }
                    }
                    // getGeneralNotifications advances the stored time after it posts, so the
                    // second call normally finds no newer entry, throws from its time check, and
                    // that exception is swallowed.
                    if (AppPreferences.isGeneralNotificationEnable()) {
                        try {
                            getGeneralNotifications(this.cookie);
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        // second attempt; its failure is ignored
                        try {
                            getGeneralNotifications(this.cookie);
                        } catch (Exception e) {
                        }
                    }
                    Log.e("e", "sta co mess");
                    // Message fetch errors are printed only when the debugging flag is set, so
                    // failures are silent in normal builds.
                    if (AppPreferences.isMessageNotificationEnable()) {
                        try {
                            betterWaygetMessageNotification(this.cookie);
                        } catch (Exception e) {
                            try {
                                if (FacebookLightApplication.isDebugging) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }

    /**
     * Scrapes the first entry of the notifications page and posts it when its time is newer than
     * the stored last notification time; it throws when the page cannot be parsed or holds nothing
     * new.
     */
    public void getGeneralNotifications(String cookie) throws Exception {
        Log.e("SimpleGeneralNotif", "start normal general notif");
        // The request sends a desktop browser user agent and the raw cookie header, so the session
        // comes only from the cookie passed in.
        Connection connection = Jsoup.connect(FacebookLightApplication.NOTIFICATION_NOTIFICATION_LINK);
        connection.userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/77.0.3865.120 Safari/537.36");
        connection.header("Cookie", cookie);

        Document result = connection.get();
        // If no element matches, first() returns null and the next select throws a
        // NullPointerException, which the caller treats like any other failure.
        Element notifFirstElement = result.select("div.aclb > div.touchable-notification").first();
        long lastNotifTimeStamp = AppPreferences.getLastNotificationTime();
        Element generalNotifTimeStamp = notifFirstElement.select("abbr[data-sigil]").first();
        // The data-store attribute holds JSON whose "time" is in seconds; multiplying by 1000
        // gives milliseconds to compare with the stored value, e.g. 1600000000 becomes
        // 1600000000000.
        JSONObject jsonObject = new JSONObject(generalNotifTimeStamp.attr("data-store"));
        long time = 1000 * jsonObject.getLong("time");
        // An entry not newer than the stored time is reported by throwing, so callers cannot tell
        // "nothing new" from a parse failure.
        if(time <= lastNotifTimeStamp) {
            throw new Exception(" Facebook Rss doesn't work");
        }
        // The href is a path on the mobile site, so the host is put in front before it is used as
        // a link and as the notification ID source.
        String link = "https://m.facebook.com" + notifFirstElement.select("a[href]").first().attr("href");
        String key = Utils.getNotificationMuteKey(link);
        Log.e("GeneralNotif", "link: "+ link);
        Log.e("GeneralNotif", "muteNotifKey: "+ key);
        // A muted entry returns before the stored time is advanced, so the same entry is found and
        // skipped again on every later run until a newer one appears.
        if(!Utils.isEmpty(key) && AppPreferences.isThisThreadMuted(key)) {
            return;
        }
        String text = "";

        String url = "";
        // The avatar URL is the text inside url("...") in the icon's style attribute; when that
        // yields nothing the single-quoted form url('...') is tried.
        String regex = Pattern.quote("url(\"") + "(.*?)" + Pattern.quote("\")");
        Element picImg = notifFirstElement.select("div.ib > i").first();
        url = Utils.getTextBetween(picImg.attr("style"), regex);
        if(Utils.isEmpty(url)) {
            regex = Pattern.quote("url('") + "(.*?)" + Pattern.quote("')");
            url = Utils.getTextBetween(picImg.attr("style"), regex);
        }
        text = notifFirstElement.select("div.ib > div.c").html();
        // Html.fromHtml turns the entry's inner HTML into plain text for the notification body.
        text = Html.fromHtml(text).toString();
        // The counter and the new_notification broadcast happen before the id-based mute check
        // below, so an entry muted by its id still counts as new.
        ++FacebookLightApplication.notificationCount;
        String ringtone = AppPreferences.getNotificationRingtone();
        boolean isGeneralNotificationVibrateEnable = AppPreferences.isGeneralNotificationVibrateEnable();
        sendNewNotificationBroadcast();
        Map<String, String> queryMap = Utils.getQueryParams(link);
        // A notification muted by its "id" parameter advances the stored time, so it is not
        // counted again on the next run.
        if (queryMap != null && queryMap.containsKey("id") && AppPreferences.isThisThreadMuted(queryMap.get("id"))) {
            AppPreferences.setLastNotificationTime(time);
            return;
        }
        // currentNotifNotifications keeps growing across runs, so from the second entry onward a
        // group summary listing all of them is posted too.
        FacebookLightApplication.currentNotifNotifications.add(text);
        // The ID is the link's hash, so a later entry with the same link replaces its earlier
        // notification while different links stack up.
        pushNotification("Lite", text, link, time, url, link.hashCode(), ringtone, isGeneralNotificationVibrateEnable, false);
        if (FacebookLightApplication.currentNotifNotifications.size() > 1) {
            pushGroupNotification(text, time, url, link, ringtone, isGeneralNotificationVibrateEnable, false);
        }
        if (FacebookLightApplication.listShowingNotifNotifications != null) {
            FacebookLightApplication.listShowingNotifNotifications.put(link.hashCode(), "oke");
        }
        // The stored time is advanced here only after the notification has been posted, so an
        // exception earlier in this method leaves it where it was and the same notification is
        // tried again on the next run.
        AppPreferences.setLastNotificationTime(time);
    }

    /**
     * Builds one notification from already-fetched values and posts it under notificationID,
     * replacing any notification that already uses that ID.
     */
    public void pushNotification(String contentTitle, String contentText, String link, long time, String imageUrl, int notificationID, String soundUri, boolean isVibrateEnable, boolean isMessage) {
        Bitmap imageLarge;
        Log.e("MyJobService", "profile image: " + imageUrl);
        // The large icon is fetched synchronously with Utils.getImage, which is why this runs on
        // the task's background thread; a null imageUrl leaves the notification without one.
        if (imageUrl != null) {
            imageLarge = Utils.getImage(Utils.unescapeFacebook(imageUrl));
        } else {
            imageLarge = null;
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(isMessage ? R.drawable.ic_forum_white_24dp : R.drawable.ic_stat_ic_launcher_fbtext);
        // An empty title falls back to a fixed label, so the notification never shows a blank
        // header.
        mBuilder.setContentTitle(Utils.isEmpty(contentTitle) ? "Facebook Notification" : contentTitle);
        mBuilder.setContentText(contentText);
        mBuilder.setWhen(time);
        // Tapping does not dismiss this notification, unlike the group summary, which
        // auto-cancels.
        mBuilder.setAutoCancel(false);
        // Messages and general notifications use separate group keys; the summary from
        // pushGroupNotification uses the general key so it bundles only general entries.
        mBuilder.setGroup(isMessage ? "group_message" : "notification_group_key");
        mBuilder.setColorized(true);
        // A null ringtone string makes Uri.parse throw, which aborts the post and propagates to
        // the fetch method.
        mBuilder.setSound(Uri.parse(soundUri));
        mBuilder.setLargeIcon(imageLarge);
        // Only the light's on-time differs by kind: 600 ms for general notifications, 500 ms for
        // messages, each with 300 ms off.
        if(!isMessage) {
            mBuilder.setLights(Color.BLUE, 600, 300);
        } else if(isMessage) {
            mBuilder.setLights(Color.BLUE, 500, 300);
        }
        Intent localIntent = new Intent(this, MainActivity.class);
        localIntent.setAction("from_notification");
        localIntent.putExtra("url_from_notification", link);

        // The request code comes from the current time, so each post gets its own PendingIntent
        // and FLAG_CANCEL_CURRENT does not replace the intent of an older notification with a
        // different link.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                ((int) System.currentTimeMillis()) + 1,
                localIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
        mBuilder.setContentIntent(contentIntent);
        if(isVibrateEnable) {
            // Android reads the pattern as a start delay followed by alternating on and off times:
            // here no delay, 300 ms on, 100 ms off, 300 ms on.
            long[] vibratePattern = new long[4];
            vibratePattern[1] = 300L;
            vibratePattern[2] = 100L;
            vibratePattern[3] = 300L;
            mBuilder.setVibrate(vibratePattern);
        }
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Oreo on, a notification needs a channel; creating one with an ID that already
        // exists is allowed, so doing it on every post is fine.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("lite_channel_01", "Facebook notifications", android.app.NotificationManager.IMPORTANCE_HIGH);
            mNotifyMgr.createNotificationChannel(mChannel);
            mBuilder.setChannelId("lite_channel_01");
        }
        mBuilder.build();
        mNotifyMgr.notify(notificationID, mBuilder.build());
        showChatHeadMessage(contentText);
    }

    /**
     * Only writes a log entry; the message passed in is not used.
     */
    private void showChatHeadMessage(String msg) {
        Log.e("ChatHead", "showChatHeadMsg MyJobService");
    }
    /**
     * Posts a summary notification whose inbox lines are every text in currentNotifNotifications,
     * under one fixed ID so each call replaces the previous summary.
     */
    public void pushGroupNotification(String contentText, long time, String imageUrl, String link, String sound, boolean isVibrateEnable, boolean isMessage) {
        Bitmap imageLarge;
        Log.e("FirebaseMessagService", "profile image: " + imageUrl);
        // The sender's image is used only when the list holds a single entry; otherwise the
        // launcher icon stands for the whole group.
        if (FacebookLightApplication.currentNotifNotifications.size() == 1 && imageUrl != null) {
            imageLarge = Utils.getImage(Utils.unescapeFacebook(imageUrl));
        } else {
            imageLarge = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

        for (String notificationText : FacebookLightApplication.currentNotifNotifications) {
            style.addLine(notificationText);
        }
        style.setBigContentTitle(getString(R.string.facebook_notification));

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_stat_ic_launcher_fbtext);
        mBuilder.setContentTitle(getString(R.string.facebook_notification));
        mBuilder.setContentText(contentText);
        mBuilder.setStyle(style);
        // The badge number equals the list size, e.g. three accumulated entries show 3.
        mBuilder.setNumber(FacebookLightApplication.currentNotifNotifications.size());
        mBuilder.setCategory("msg");
        mBuilder.setAutoCancel(true);
        mBuilder.setGroup("notification_group_key");
        mBuilder.setWhen(time);
        mBuilder.setColorized(true);
        mBuilder.setSound(Uri.parse(sound));
        mBuilder.setLargeIcon(imageLarge);
        Intent localIntent = new Intent(this, MainActivity.class);
        localIntent.setAction("from_notification");
        localIntent.putExtra("url_from_notification", link);
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                ((int) System.currentTimeMillis()) + 1,
                localIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
        mBuilder.setContentIntent(contentIntent);
        if(isVibrateEnable) {
            long[] vibratePattern = new long[4];
            vibratePattern[1] = 300L;
            vibratePattern[2] = 100L;
            vibratePattern[3] = 300L;
            mBuilder.setVibrate(vibratePattern);
        }
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("lite_channel_01", "Facebook notifications", android.app.NotificationManager.IMPORTANCE_HIGH);
            mNotifyMgr.createNotificationChannel(mChannel);
            mBuilder.setChannelId("lite_channel_01");
        }
        mBuilder.build();
        // The fixed ReadRssService.mNotificationId makes this summary a single notification that
        // is overwritten, not duplicated, on each run.
        mNotifyMgr.notify(ReadRssService.mNotificationId, mBuilder.build());
        // The summary's ID is recorded in the shared map of shown message notifications, which is
        // accessed here without a null check.
        FacebookLightApplication.listShowingMessagesNotifications.put(ReadRssService.mNotificationId, "oke");
        showChatHeadMessage(contentText);
    }

    /**
     * Scrapes the messages page, rebuilds the embedded HTML of the thread list, and posts the top
     * thread when its time is newer than the stored last message time.
     */
    public void betterWaygetMessageNotification(String cookie) throws IOException {
        Connection connection = Jsoup.connect(FacebookLightApplication.MESSAGE_NOTIFICATION_LINK);
        connection.userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/77.0.3865.120 Safari/537.36");
        connection.header("Cookie", cookie);
        Document document = connection.get();
        String regex = Pattern.quote("\"html\":\"") + "(.*?)" + Pattern.quote("},{");
        // The body text is cut by nine characters before the "html":"...},{ pattern is applied,
        // and the captured text is then trimmed to the last > that is followed by a quote.
        String html = document.getElementsByTag("body").first().text();
        html = html.substring(9);
        html = Utils.getTextBetween(html, regex);
        // The kept text ends with > appended and is un-escaped with Java escape rules to give
        // parseable HTML; when no >" pair exists, lastIndexOf returns -1 and substring throws.
        html = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(html.substring(0, html.lastIndexOf(">\"")) + ">");
        Document messageDocument = Jsoup.parse(html);
        Element messageNotification = messageDocument.select("ol._7k7.inner > li.item").first();

        // Only a first item carrying the aclb class is handled; otherwise the method returns
        // without touching any stored value.
        if (!messageNotification.classNames().contains("aclb")) {
            return;
        }

        Log.e(TAG, messageNotification.classNames().toArray()[0].toString());
        Element linkElement = messageNotification.select("a.touchable.primary[href]").first();
        String link = linkElement.attr("href");
        Log.e(TAG, "link: "+ link);
        String imageRegex = Pattern.quote("url(\"") + "(.*?)" + Pattern.quote("\")");

        // The image pattern is searched over the whole rebuilt HTML, not just the chosen item, so
        // the first url(...) anywhere in the fragment is taken.
        String img = Utils.getTextBetween(html, imageRegex);
        if(Utils.isEmpty(img)) {
            imageRegex = Pattern.quote("url('") + "(.*?)" + Pattern.quote("')");

            img = Utils.getTextBetween(html, imageRegex);
        }
        Log.e(TAG, "img: "+ img);
        Element messageNotifTimeStampElement = linkElement.select("div.content > div.lr > div.time > abbr").first();
        // The timestamp is read from the abbr element's HTML between time": and ,", with a
        // single-quoted fallback, and is in seconds, e.g. "time":1600000000," gives 1600000000000
        // ms.
        String timeRegex = Pattern.quote("time\":") + "(.*?)" + Pattern.quote(",\"");
        String timeText = Utils.getTextBetween(messageNotifTimeStampElement.toString(), timeRegex);
        if(Utils.isEmpty(timeText)) {
            timeRegex = Pattern.quote("time':") + "(.*?)" + Pattern.quote(",'");
            timeText = Utils.getTextBetween(messageNotifTimeStampElement.toString(), timeRegex);
        }
        long time = Long.parseLong(timeText) * 1000;
        long oldTime = AppPreferences.getLastMessageTime();
        Log.e(TAG, "time: "+ time);
        Log.e(TAG, "lastMessageTime: "+ oldTime);
        // Unlike the general fetch, an old message returns normally, so a message-triggered task
        // treats "nothing new" as success and skips the fallback block.
        if(time <= oldTime) {
            return;
        }

        Element titleElement = linkElement.select("div.content > div.lr > div.title").first();
        Element contentElement = linkElement.select("div.content > div.oneLine.preview").first();
        String soundString = AppPreferences.getMessageRingtone();
        boolean isVibrateEnable = AppPreferences.isMessageVibrateEnable();
        // The counters and stored time are updated before the mute check, so a message in a muted
        // thread is still marked as seen and is not reconsidered on the next run.
        ++FacebookLightApplication.messageCount;
        AppPreferences.setLastNumberMessage(AppPreferences.getLastNumberMessage() + 1);
        AppPreferences.setLastMessageTime(time);
        // Relative links get the host prefixed; links already on the mobile site over http or
        // https are left as they are.
        if(!Utils.isEmpty(link) && !link.startsWith("https://m.facebook.com") && !link.startsWith("http://m.facebook.com")) {
            link = "https://m.facebook.com" + link;
        }
        Log.e(TAG, "link:"+ link);
        Log.e(TAG, "MuteKey: "+ link.split("&")[0]);
        // The mute key is the link up to its first &, e.g. a link ending in "/t?a=1&b=2" is
        // checked as ".../t?a=1".
        if(!AppPreferences.isThisThreadMuted(link.split("&")[0])) {
            // The host was put in front of a relative link above.
            pushNotification(titleElement.text(), contentElement.text(), link, time, img, ReadRssService.mMessageNotifId, soundString, isVibrateEnable, true);
            sendNewMessageBroadcast();
        }
    }

    /**
     * Sends an implicit broadcast with the new_message action, reaching any receiver registered
     * for it.
     */
    private void sendNewMessageBroadcast() {
        Intent intent = new Intent();
        intent.setAction("new_message");
        sendBroadcast(intent);
    }

    /**
     * Same pattern with the new_notification action, sent each time a general notification is
     * counted.
     */
    private void sendNewNotificationBroadcast() {
        Intent intent = new Intent();
        intent.setAction("new_notification");
        sendBroadcast(intent);
    }


    /**
     * Reads the newest message from the messages page, either directly or from HTML embedded in a
     * script, and posts it when newer than the stored time; every failure after the download is
     * swallowed.
     */
    public void downloadDom2GetMessageNotification(String cookie) throws IOException {
        String message_link = "https://m.facebook.com/messages";
        int version = Build.VERSION.SDK_INT;
        Connection connection = Jsoup.connect(message_link);
        // The user agent depends on the SDK level: a desktop browser from KitKat on, an older
        // mobile browser below it.
        String agent = version >= Build.VERSION_CODES.KITKAT ? "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/77.0.3865.120 Safari/537.36"
                : "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
        connection.userAgent(agent);
        connection.header("Cookie", cookie);
        Document document = connection.get();
        try {
            Elements script = document.getElementsByTag("script");
            // Each script whose data contains the marker class has its JSON between "content": and
            // ,"pageletConfig" parsed, and the "__html" value replaces the document.
            for(Element scriptElement : script) {
                List<DataNode> dataNodes = scriptElement.dataNodes();
                for(DataNode node : dataNodes) {
                    if(node.getWholeData().contains("_2ykg")) {
                        String regex = Pattern.quote("\"content\":") + "(.*?)" + Pattern.quote(",\"pageletConfig\"");
                        String messageJsonVal = Utils.getTextBetween(node.toString(), regex);
                        JSONObject jsonObject = new JSONObject(messageJsonVal);
                        String htmlMessage = jsonObject.getString("__html");
                        // break leaves only the inner loop, so a later script that also contains
                        // the marker replaces the document again.
                        document = Jsoup.parse(htmlMessage);
                        break;
                    }
                }
            }
            // Any missing element along this chain throws a NullPointerException that the empty
            // catch below swallows, so the method returns without a notification or any stored
            // change.
            Element item = document.select("div._2ykg").first();
            item = item.select("div").first();
            item = item.select("div.aclb").first();
            Elements messageLastTimeElements = item.select("abbr[data-sigil]");
            Element messageLastTimeElement = messageLastTimeElements.first();
            JSONObject jsonObject = new JSONObject(messageLastTimeElement.attr("data-store"));
            long time = 1000 * jsonObject.getLong("time");
            // This exception is caught by the method's own empty catch, so an old message ends the
            // method silently, as any other failure does.
            if(time <= AppPreferences.getLastMessageTime()) {
                throw new Exception(" Facebook Rss doesn't work");
            }
            Elements elements = item.child(0).select("div._5xu4");
            Element picImg = elements.first().select("i").first();
            String regex = Pattern.quote("url(\"") + "(.*?)" + Pattern.quote("\")");
            String img = Utils.getTextBetween(picImg.attr("style"), regex);
            if(Utils.isEmpty(img)) {
                regex = Pattern.quote("url('") + "(.*?)" + Pattern.quote("')");
                img = Utils.getTextBetween(picImg.attr("style"), regex);
            }

            Element header = item.select("div._5xu4 > header").first();
            String messageSenderName = header.select("h3").first().text();
            // The first h3 under the header holds the sender and the second holds the message
            // text; fewer than two makes get(1) throw.
            String messageContent = header.select("h3").get(1).text();
            String soundString = AppPreferences.getMessageRingtone();
            boolean isVibrateEnable = AppPreferences.isMessageVibrateEnable();
            String link = item.select("div > div._5xu4 > a._5b6s").first().attr("href");
            if(!Utils.isEmpty(link) && !link.startsWith("https://m.facebook.com") && !link.startsWith("http://m.facebook.com")) {
                link = "https://m.facebook.com" + link;
            }
            pushNotification(messageSenderName, messageContent, link, time, img, ReadRssService.mMessageNotifId, soundString, isVibrateEnable, true);
            ++FacebookLightApplication.messageCount;
            AppPreferences.setLastNumberMessage(AppPreferences.getLastNumberMessage() + 1);
            sendNewMessageBroadcast();
            // The stored time is written last, so any failure before this point leaves it
            // unchanged and the same message is tried again next run.
            AppPreferences.setLastMessageTime(time);
        } catch (Exception e1) {
        }

    }

    /**
     * Posts a notification for each unread API entry created after the stored last notification
     * time, then sets that time to the current moment.
     */
    public void getSimpleGeneralNotifications(Context context) throws JSONException {
        Client client = FacebookLightApplication.getFbApiClient(context);
        long lastNotifTimeStamp = AppPreferences.getLastNotificationTime();
        JSONObject notifications = client.getGeneralNotifications();
        JSONArray nodes = notifications.getJSONArray("nodes");
        for(int i = 0; i < nodes.length(); ++i) {
            JSONObject jsonObject = nodes.getJSONObject(i);

            long creationTime = 1000 * jsonObject.getLong("creation_time");

            Log.e("SimpleGeneralNotifi", "creation_time: "+ creationTime);
            Log.e("SimpleGeneralNotifi", "localLastNotifTimeStamp: "+ lastNotifTimeStamp);
            // The stored time is read again on each pass; nothing in the loop changes it, so every
            // entry is compared against the same value.
            if(creationTime > AppPreferences.getLastNotificationTime()) {
                String seenState = jsonObject.getString("seen_state");
                if(seenState != null && seenState.toLowerCase().contains("unread")) {
                    JSONArray actors = jsonObject.getJSONArray("actors");
                    String url = null;
                    // Only the first actor's picture is used; an empty actors array makes
                    // getJSONObject throw a JSONException that leaves the method before the stored
                    // time is updated.
                    JSONObject actor = actors.getJSONObject(0);
                    JSONObject profile_picture = actor.getJSONObject("profile_picture");
                    url = profile_picture.getString("uri");
                    String text = jsonObject.getJSONObject("title").getString("text");
                    String link = jsonObject.getString("url");
                    // Links are normalised to the mobile site: empty becomes the notifications
                    // page, a www address gets the mobile host, and a relative path gets the host
                    // prefixed, e.g. "groups/1" becomes the host followed by "/groups/1".
                    if(Utils.isEmpty(link)) {
                        link = "https://m.facebook.com/notifications.php";
                    } else if(link.contains("https://www.facebook.com/")) {
                        link = link.replace("https://www.facebook.com", "https://m.facebook.com");
                    } else if(!link.startsWith("http")) {
                        link = "https://m.facebook.com/" + link;
                    }
                    // Entries whose link mentions live_video produce no notification, though the
                    // loop still continues past them.
                    if(!link.contains("live_video")) {
                        String key = Utils.getNotificationMuteKey(link);
                        Log.e("simpleNotif", "link: "+ link);
                        Log.e("simpleNotif", "muteNotifKey: "+ key);
                        if(Utils.isEmpty(key) || !AppPreferences.isThisThreadMuted(key)) {
                            ++FacebookLightApplication.notificationCount;
                            String ringtone = AppPreferences.getNotificationRingtone();
                            boolean isGeneralNotificationVibrateEnable = AppPreferences.isGeneralNotificationVibrateEnable();
                            sendNewNotificationBroadcast();
                            FacebookLightApplication.currentNotifNotifications.add(text);
                            pushNotification("Lite", text, link, creationTime, url, link.hashCode(), ringtone, isGeneralNotificationVibrateEnable, false);
                            if (FacebookLightApplication.currentNotifNotifications.size() > 1) {
                                pushGroupNotification(text, creationTime, url, link, ringtone, isGeneralNotificationVibrateEnable, false);
                            }
                            if (FacebookLightApplication.listShowingNotifNotifications != null) {
                                FacebookLightApplication.listShowingNotifNotifications.put(link.hashCode(), "oke");
                            }
                        }
                    }
                }
                lastNotifTimeStamp = creationTime;
            }
        }
        // Setting the stored time to now rather than to the newest creation time means anything
        // created before this moment counts as seen on the next call.
        AppPreferences.setLastNotificationTime(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Walks the API thread list and posts one message notification for each unread thread that is
     * not muted, not open, not sent by the user, and newer than the stored time.
     */
    public void getMessageSimple(Context context) throws JSONException {
        Client client = FacebookLightApplication.getFbApiClient(context);
        long newestMessageTime = AppPreferences.getLastMessageTime();
        if (FacebookLightApplication.isDebugging) {
            Log.e("getMessageSimple", "currentThreadId: " + FacebookLightApplication.currentThreadId);
        }
        client.setDebugging(FacebookLightApplication.isDebugging);
        JSONObject simpleThreadInfo = client.getThreadInfo();
        JSONArray threads = simpleThreadInfo.getJSONArray("threads");
        JSONArray participantArray = simpleThreadInfo.getJSONArray("participants");
        // Participants are indexed by fbid so a thread's sender ID can be turned into a name
        // without searching the array for each thread.
        Map<String, JSONObject> participantInfo = new HashMap();
        for (int j = 0; j < participantArray.length(); j++) {
            JSONObject participant = participantArray.getJSONObject(j);
            participantInfo.put(participant.getString("fbid"), participant);
        }
        long lastMessageTimestamp;
        String threadId;
        String previewUrl;
        int inThreadType;
        String attach;
        String attachmentSnippet;
        String soundUri = AppPreferences.getMessageRingtone();
        boolean isVibrate = AppPreferences.isMessageVibrateEnable();
        for (int k = 0; k < threads.length(); k++) {
            JSONObject jsonThreadObject = threads.getJSONObject(k);
            lastMessageTimestamp = jsonThreadObject.getLong("last_message_timestamp");
            threadId = jsonThreadObject.getString("thread_fbid");
            // Muted threads and the thread currently open in the app are skipped before any
            // timestamp check.
            if (!AppPreferences.isThisThreadMuted(threadId) && !threadId.equals(FacebookLightApplication.currentThreadId)) {
                if(lastMessageTimestamp > AppPreferences.getLastMessageTime()) {
                    // newestMessageTime tracks the largest timestamp above the stored value,
                    // including threads later dropped by the unread, mute_until or sender checks,
                    // so those threads are also treated as seen.
                    if (lastMessageTimestamp > newestMessageTime) {
                        newestMessageTime = lastMessageTimestamp;
                    }
                    // A thread counts as unread when its last message timestamp minus 1 exceeds
                    // its last read timestamp, e.g. 5000 and 4000 pass while 5000 and 4999 do not,
                    // and the mute_until check passes.
                    if (lastMessageTimestamp - 1 > jsonThreadObject.getLong("last_read_timestamp") && (jsonThreadObject.get("mute_until") == null || jsonThreadObject.get("mute_until").toString() == "null")) {
                        // The sender ID is the part after the first colon, e.g. "x:42" gives "42";
                        // a value without a colon makes index 1 throw.
                        String senderId = jsonThreadObject.getString("snippet_sender").split(":")[1];
                        if (!senderId.equals(AppPreferences.getGlobalId())) {
                            // A sender absent from the participants list yields null here, and the
                            // next line then throws a NullPointerException that ends the whole
                            // loop.
                            JSONObject senderObject = participantInfo.get(senderId);
                            String senderName = senderObject.getString("name");
                            previewUrl = Utils.getImageURLForIdLarge(senderId);
                            String inSnippet = jsonThreadObject.getString("snippet");
                            // Thread type 2 is handled as a group conversation; every other type
                            // is handled as one-to-one.
                            if (jsonThreadObject.getInt("thread_type") == 2) {
                                inThreadType = 1;
                            } else {
                                inThreadType = 0;
                            }
                            // An empty snippet is replaced by a label chosen from the first
                            // attachment's type, with the generic label when there are no
                            // attachments or the type is unknown.
                            if (Utils.isEmpty(inSnippet)) {
                                if (jsonThreadObject.isNull("snippet_attachments") || jsonThreadObject.getJSONArray("snippet_attachments").length() <= 0) {
                                    inSnippet = "sent an attachment";
                                } else {
                                    attach = jsonThreadObject.getJSONArray("snippet_attachments").getJSONObject(0).getString("attach_type");

                                    if ("sticker".equals(attach)) {
                                        attachmentSnippet = "sent a sticker";
                                    } else {
                                        if ("photo".equals(attach)) {
                                            attachmentSnippet = "sent a photo";
                                        } else if ("video".equals(attach)) {
                                            attachmentSnippet = "sent a video";
                                        } else if ("audio".equals(attach)) {
                                            attachmentSnippet = "sent an audio";
                                        } else {
                                            attachmentSnippet = "sent an attachment";
                                        }
                                    }
                                    inSnippet = attachmentSnippet;
                                }
                            }
                            String id = "https://m.facebook.com/messages/thread/" + threadId;
                            // Group threads show "Name: text" as the body and "Name to group" as
                            // the title.
                            if(inThreadType != 0) {
                                inSnippet = senderName + ": "  + inSnippet;
                                senderName = senderName + " to group";
                            }
                            // Every thread is posted under the same
                            // ReadRssService.mMessageNotifId, so with several unread threads only
                            // the last one posted stays visible.
                            pushNotification(senderName, inSnippet, id, lastMessageTimestamp, previewUrl, ReadRssService.mMessageNotifId, soundUri, isVibrate, true);
                            ++FacebookLightApplication.messageCount;
                            sendNewMessageBroadcast();
                        }
                    }
                }
            }
        }
        // The stored time moves to the newest timestamp seen, or stays unchanged when no thread
        // was newer.
        AppPreferences.setLastMessageTime(newestMessageTime);
    }

}
