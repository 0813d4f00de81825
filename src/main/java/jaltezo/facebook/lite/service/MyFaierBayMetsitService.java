package jaltezo.facebook.lite.service;

import android.annotation.TargetApi;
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
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.activity.MainActivity;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.util.AppPreferences;

import java.util.Calendar;

import org.json.JSONObject;

public class MyFaierBayMetsitService extends FirebaseMessagingService {
    public static final String FIREBASE_TOKEN = "firebase_token_key";
    public static final String GROUP_MESSAGE_KEY = "group_message";

    private void sendNewMessageBroadcast() {
        Intent intent = new Intent();
        intent.setAction("new_message");
        sendBroadcast(intent);
    }

    private void sendNewNotificationBroadcast() {
        Intent intent = new Intent();
        intent.setAction("new_notification");
        sendBroadcast(intent);
    }

    /**
     * Returns 0 whenever no id can be read: on null input, an unknown URL shape, a missing "tid"
     * parameter or a non-numeric id. Callers treat values above 0 as valid.
     */
    public static long getPartnerIdFromUrl(String url) {
        if (url == null) return 0;
        try {
            if (url.contains("m.facebook.com/messages/read/")) {
                String readId = Utils.getQueryParams(url).get("tid");
                if (readId == null) {
                    return 0;
                }
                if (readId.startsWith("cid.c.")) {
                    // The separator may arrive raw or URL-encoded, so "%3A" is accepted as well as
                    // ":". If neither is present, indexOf returns -1 and substring throws, which
                    // the outer catch turns into 0.
                    String separator = readId.contains(":") ? ":" : "%3A";
                    // For a one-to-one thread id shaped "cid.c.A:B", the part after the
                    // six-character prefix holds two user ids. The one that is not the signed-in
                    // user's global id is returned as the partner. For example, "cid.c.111:222"
                    // with global id "111" gives 222.
                    String id1 = readId.substring(6, readId.indexOf(separator));
                    String id2 = readId.substring(readId.indexOf(separator) + separator.length());
                    if (id1.trim().equals(AppPreferences.getGlobalId().trim())) {
                        return Long.parseLong(id2);
                    } else {
                        return Long.parseLong(id1);
                    }
                } else if (readId.startsWith("cid.g.")) {
                    // A group thread id "cid.g.N" yields N, the group id, rather than a person.
                    return Long.parseLong(readId.substring(6));
                } else {
                    return Long.parseLong(readId);
                }
            } else if (url.contains("m.facebook.com/messages/thread/")) {
                // Query parameters are dropped and one trailing slash is stripped, so the last
                // path segment must be digits. For example, ".../messages/thread/123/?x=1" gives
                // 123.
                String rawUrl = url.split("\\?")[0];
                if (rawUrl.endsWith("/")) {
                    rawUrl = rawUrl.substring(0, rawUrl.length() - 1);
                }
                return Long.parseLong(rawUrl.substring(rawUrl.indexOf("messages/thread/") + "messages/thread/".length()));
            } else if (url.contains("//m.me/")) {
                String link = url;
                if (link.endsWith("/")) {
                    link = link.substring(0, link.length() - 1);
                }
                return Long.parseLong(link.substring(link.indexOf("m.me/") + "m.me/".length()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    @Override
    public void onNewToken(String token) {
        // The token is stored locally before it is sent, so it is kept even if sending fails.
        AppPreferences.setFirebaseToken(token);
        Utils.updateFirebaseToken(token);
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (FacebookLightApplication.isDebugging) Log.e("FirebaseMessagService", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData() != null) {
            // Check if message contains a data payload.
            for (String firebaseKey : remoteMessage.getData().keySet()) {
                if (FacebookLightApplication.isDebugging) {
                    Log.e("FirebaseMessagService", "Data " + firebaseKey + " : " + remoteMessage.getData().get(firebaseKey));
                }
                try {
                    // The whole payload is read from the "map" entry, so it is handled once, for
                    // the first key, whatever keys the message has. Any JSON error falls
                    // through to the sync job below.
                    JSONObject jsonObject = new JSONObject(remoteMessage.getData().get("map"));
                    String link;
                    boolean isMessage = jsonObject.getBoolean("is_message");
                    // On releases before Oreo the sync interval is reset on every push.
                    if (!Utils.hasOreo()) {
                        AppPreferences.setSyncInterval();
                    }
                    // Non-message pushes only refresh the unread counters and broadcast them. They
                    // then show a notification unless notifications are disabled.
                    if (!isMessage) {
                        FacebookLightApplication.notificationCount = jsonObject.getInt("unread");
                        FacebookLightApplication.messageCount = jsonObject.getInt("unread_mess");
                        if (FacebookLightApplication.mainActivityIsRunning) {
                            sendNewNotificationBroadcast();
                        }
                        // Counters and the broadcast above still run when notifications are off.
                        // Only the visible notification is suppressed.
                        if (!AppPreferences.isNotificationEnabled()) {
                            return;
                        }
                        Intent intent = new Intent(this, ReadRssService.class);
                        try {
                            long time = Calendar.getInstance().getTimeInMillis();
                            String ringtoneNoti = AppPreferences.getMessageRingtone();
                            boolean vibrateNoti = AppPreferences.isMessageVibrateEnable();
                            String title = "";
                            String content = "";
                            link = "";
                            String thumnail = "";
                            try {
                                if (!jsonObject.has("title")) {
                                    title = getString(R.string.notification_service_title);
                                } else {
                                    title = jsonObject.getString("title");
                                }
                                if (!jsonObject.has("content")) {
                                    content = getString(R.string.notification_temporary);
                                } else {
                                    content = jsonObject.getString("content");
                                }
                                if (jsonObject.has("link")) {
                                    link = jsonObject.getString("link");
                                    getPartnerIdFromUrl(link);
                                } else {
                                    link = "https://m.facebook.com/notifications.php";
                                }
                                if (jsonObject.has("thumnail")) {
                                    thumnail = jsonObject.getString("thumnail");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                thumnail = "";
                            }
                            if (FacebookLightApplication.isDebugging) {
                                Log.e("Swift", "noti from firebase");
                            }
                            // Without a thumbnail, ReadRssService builds the notification. With
                            // one, it is pushed here directly under the temporary notification id.
                            if (Utils.isEmpty(thumnail)) {
                                if (FacebookLightApplication.isDebugging) {
                                    Log.e("FirebaseMessagService", "start Read RSS from firebase");
                                }
                                intent.putExtra("title", title);
                                intent.putExtra("content", content);
                                intent.putExtra("link", link);
                                intent.setAction("fast_notify");
                                startService(intent);
                            } else {
                                pushNotification(title, content, link, time, thumnail, ReadRssService.TEMP_NOTIFICATION_ID, ringtoneNoti, vibrateNoti, false);
                            }
                            // Handled, so the sync job is not scheduled.
                            break;
                        } catch (Exception e) {
                        }
                        // Reached only when building the notification threw. A sync job is then
                        // scheduled to fetch the notifications instead.
                        MyJobService.schedule(getApplicationContext(), false, false, true);
                        break;
                    } else {
                        try {
                            // A return here also skips the sync job below.
                            if (!AppPreferences.isMessageNotificationEnable()) {
                                return;
                            }
                            String ringtone = AppPreferences.getMessageRingtone();
                            boolean vibrate = AppPreferences.isMessageVibrateEnable();
                            // Messages stamped at or before the last stored message time are
                            // dropped, so duplicate or out-of-order pushes notify only once. The
                            // stored time is advanced only after this check passes.
                            if (jsonObject.getLong("time") <= AppPreferences.getLastMessageTime()) {
                                return;
                            }
                            // The counter and the time are stored before the link and mute checks.
                            // A muted thread or the open chat still counts as received.
                            AppPreferences.setLastNumberMessage(AppPreferences.getLastNumberMessage() + 1);
                            AppPreferences.setLastMessageTime(jsonObject.getLong("time"));
                            sendNewMessageBroadcast();
                            link = jsonObject.getString("link");
                            if (FacebookLightApplication.isDebugging) {
                                Log.e("FirebaseMessagService", "link " + firebaseKey + " : " + jsonObject.getString("link"));
                            }
                            if (FacebookLightApplication.mainActivityIsRunning) {
                                // No notification is shown while the user already has this
                                // conversation open.
                                if (MainActivity.currentChatLink.contains(link)) {
                                    return;
                                }
                            }
                            int notificationId;
                            if (!Utils.isEmpty(link)) {
                                // Notifications are keyed by the link text before its first "&".
                                // Pushes for the same thread therefore replace one another instead
                                // of stacking.
                                notificationId = link.split("&")[0].hashCode();
                            } else {
                                notificationId = ReadRssService.mMessageNotifId;
                            }
                            // When the payload has no avatar, one is derived from the partner id
                            // in the link. Ids of 0 leave the avatar empty, and pushNotification
                            // then falls back to the launcher icon.
                            if (Utils.isEmpty(jsonObject.getString("avatar_url"))) {
                                if (!Utils.isEmpty(link)) {
                                    long id = getPartnerIdFromUrl(link);
                                    if (id > 0) {
                                        jsonObject.put("avatar_url", Utils.getImageURLForIdLarge(String.valueOf(id)));
                                    }
                                }
                            }
                            // The mute check uses the same "&"-trimmed link as the notification
                            // id. A muted thread is done without scheduling the sync job.
                            if (AppPreferences.isThisThreadMuted(link.split("&")[0])) {
                                break;
                            }
                            pushNotification(jsonObject.getString("title"), jsonObject.getString("text"), link, jsonObject.getLong("time"), jsonObject.getString("avatar_url"),
                                    notificationId, ringtone, vibrate, true);
                            FacebookLightApplication.currentMessNotifications.add(jsonObject.getString("title") + ": " + jsonObject.getString("text"));
                            // The summary appears only once two or more message lines have been
                            // collected in this process.
                            if (FacebookLightApplication.currentMessNotifications.size() > 1) {
                                pushGroupNotification(jsonObject.getString("text"), jsonObject.getLong("time"), jsonObject.getString("avatar_url"), link, ringtone, vibrate, true);
                            }
                            // Handled, so the sync job is not scheduled.
                            break;
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
                // Reached only when the payload failed to parse or the message branch threw.
                MyJobService.schedule(getApplicationContext(), false, false, true);
                break;
            }
        }
    }

    public void pushGroupNotification(String body, long time, String url, String link, String ringtone, boolean vibrate, boolean isMessage) {
        if (!Utils.isEmpty(link) && link.startsWith("https://m.facebook.comhttps://m.facebook.com")) {
            link = link.replace("https://m.facebook.comhttps://m.facebook.com", "https://m.facebook.com");
        }
        Bitmap bitmap;
        // A contact avatar is used only when exactly one conversation is showing. Otherwise a
        // generic forum icon stands for several senders.
        if (FacebookLightApplication.listShowingMessagesNotifications.keySet().size() == 1 && url != null) {
            bitmap = Utils.getImage(Utils.unescapeFacebook(url));
        } else {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_forum_white_24dp);
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        for (String message : FacebookLightApplication.currentMessNotifications) {
            inboxStyle.addLine(message);
        }
        inboxStyle.setBigContentTitle(getString(R.string.unread_messages));
        inboxStyle.setSummaryText(getString(R.string.sumary_text, FacebookLightApplication.listShowingMessagesNotifications.keySet().size()));

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel messageChannel = createChannel(manager, "jaltezo.facebook.lite.messages", getString(R.string.app_name));
            NotificationChannel normalChannel = createChannel(manager, "jaltezo.facebook.lite.facebook", getString(R.string.app_name));
            channel = isMessage ? messageChannel.getId() : normalChannel.getId();
        } else {
            channel = "jaltezo.facebook.lite.notif";
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channel);
        mBuilder.setSmallIcon(isMessage ? R.drawable.ic_forum_white_24dp : R.drawable.ic_stat_ic_launcher_fbtext);
        mBuilder.setContentTitle(getString(R.string.unread_messages));
        mBuilder.setContentText(body);

        mBuilder.setStyle(inboxStyle);
        mBuilder.setNumber(FacebookLightApplication.currentMessNotifications.size());
        mBuilder.setAutoCancel(true);
        mBuilder.setWhen(time);
        mBuilder.setColorized(true);
        mBuilder.setLights(0xFF446BB0, 400, 300);
        mBuilder.setLargeIcon(bitmap);
        if (ringtone != null) {
            mBuilder.setSound(Uri.parse(ringtone));
        }
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("from_notification");
        intent.putExtra("url_from_notification", link);

        // The request code comes from the current time. Each content intent then gets its own
        // PendingIntent, and FLAG_CANCEL_CURRENT replaces any with a matching code.
        mBuilder.setContentIntent(PendingIntent.getActivity(this, (int) System.currentTimeMillis() + 1, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        if (vibrate) {
            mBuilder.setVibrate(new long[]{0, 300, 100, 300});
        }
        // On Oreo and later, this replaces the channel chosen above. The notification always posts
        // to "lite_channel_01" with IMPORTANCE_HIGH.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Facebook notifications";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("lite_channel_01", name, importance);
            manager.createNotificationChannel(mChannel);
            mBuilder.setChannelId("lite_channel_01");
        }
        // The separate per-thread notifications and the temporary one are cancelled, so only the
        // summary remains. Failures while cancelling are ignored so that the summary still posts.
        try {
            manager.cancel(ReadRssService.TEMP_MESSAGE_NOTIFICATION_ID);
            manager.cancel(ReadRssService.mMessageNotifId);
            for (Integer notify : FacebookLightApplication.listShowingMessagesNotifications.keySet()) {
                manager.cancel(notify);
            }
        } catch (Exception e) {
        }
        mBuilder.build();
        manager.notify(ReadRssService.mMessageNotifId, mBuilder.build());
        // The summary id is recorded too, so the next summary cancels its predecessor before
        // reposting.
        FacebookLightApplication.listShowingMessagesNotifications.put(ReadRssService.mMessageNotifId, "oke");
        markNotificationShown(body);
    }

    public void pushNotification(String title, String body, String link, long time, String url, int notificationId, String ringtone, boolean vibrate, boolean isMessage) {
        if (!Utils.isEmpty(link) && link.startsWith("https://m.facebook.comhttps://m.facebook.com")) {
            link = link.replace("https://m.facebook.comhttps://m.facebook.com", "https://m.facebook.com");
        }
        // The id is recorded before posting, so a later group summary can cancel this
        // notification.
        FacebookLightApplication.listShowingMessagesNotifications.put(notificationId, "oke");

        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url))
            bitmap = Utils.getImage(Utils.unescapeFacebook(url));
        // The launcher icon is used when there is no URL or the image could not be loaded.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel messageChannel = createChannel(manager, "jaltezo.facebook.lite.messages", getString(R.string.app_name));
            NotificationChannel normalChannel = createChannel(manager, "jaltezo.facebook.lite.facebook", getString(R.string.app_name));
            channel = isMessage ? messageChannel.getId() : normalChannel.getId();
        } else {
            channel = "jaltezo.facebook.lite.notif";
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channel);
        mBuilder.setSmallIcon(isMessage ? R.drawable.ic_forum_white_24dp : R.drawable.ic_stat_ic_launcher_fbtext);
        mBuilder.setContentTitle(Utils.isEmpty(title) ? "Facebook Notification" : title);
        mBuilder.setContentText(body);
        mBuilder.setWhen(time);
        
        mBuilder.setAutoCancel(false);
        // All single notifications share one group key, so the system can bundle them.
        mBuilder.setGroup(GROUP_MESSAGE_KEY);
        mBuilder.setColorized(true);
        mBuilder.setLights(0xFF446BB0, 400, 300);
        mBuilder.setLargeIcon(bitmap);
        if (ringtone != null) {
            mBuilder.setSound(Uri.parse(ringtone));
        }
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("from_notification");
        intent.putExtra("url_from_notification", link);

        mBuilder.setContentIntent(PendingIntent.getActivity(this, (int) System.currentTimeMillis() + 1, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        if (vibrate) {
            mBuilder.setVibrate(new long[]{0, 300, 100, 300});
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Facebook notifications";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("lite_channel_01", name, importance);
            manager.createNotificationChannel(mChannel);
            mBuilder.setChannelId("lite_channel_01");
        }
        mBuilder.build();
        manager.notify(notificationId, mBuilder.build());
        // Any temporary message notification is removed once the real one is posted.
        manager.cancel(ReadRssService.TEMP_MESSAGE_NOTIFICATION_ID);
        markNotificationShown(body);
    }

    private void markNotificationShown(String body) {
    }

    /**
     * Creating a channel that already exists updates only some of its settings. The system keeps
     * the user's own vibration and light choices.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel createChannel(NotificationManager nM,String id, String name) {
        //  Create a new notification channel and add it to system settings.
        NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        mChannel.setShowBadge(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // Vibration follows the message preference at the time the channel is first created.
        mChannel.enableVibration(AppPreferences.isMessageVibrateEnable());
        mChannel.enableLights(true);
        if (AppPreferences.isMessageVibrateEnable()) {
            mChannel.setVibrationPattern(new long[]{500, 500});
        }
        mChannel.setLightColor(Color.BLUE);
        nM.createNotificationChannel(mChannel);
        return mChannel;
    }

}
