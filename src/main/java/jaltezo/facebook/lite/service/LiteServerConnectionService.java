package jaltezo.facebook.lite.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.io.IOException;

import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.util.AppPreferences;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to the app's notification server (AppPreferences.getNotificationHost()). Action
 * "update_settings_actions" posts the user's two notification switches there, with the user id
 * and push token, and records the time of a successful update.
 */
public class LiteServerConnectionService extends JobIntentService {

    /**
     * Each JobIntentService class needs its own job id; 1211, 1212 and 1213 go to the three
     * services here.
     */
    static final int JOB_ID = 1213;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, LiteServerConnectionService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Any other action is ignored.
        if (!"update_settings_actions".equals(intent.getAction())) {
            return;
        }
        // A missing id or token is sent as an empty string, since FormBody.Builder takes no null
        // values; the switches go as true or false text.
        FormBody body = new FormBody.Builder()
                .add("user_id", orEmpty(AppPreferences.getGlobalId()))
                .add("token", orEmpty(AppPreferences.getFirebaseToken()))
                .add(AppPreferences.NOTIFICATION_MESSAGE_KEY, String.valueOf(AppPreferences.isMessageNotificationEnable()))
                .add(AppPreferences.NOTIFICATION_PREFERENCE_KEY, String.valueOf(AppPreferences.isGeneralNotificationEnable()))
                .build();
        Request request = new Request.Builder().url(AppPreferences.getNotificationHost() + "/update_settings").post(body).build();
        // try-with-resources closes the response, which OkHttp needs in order to release the
        // connection.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                // Only a 2xx reply records the time, so a failed update keeps the previous time.
                AppPreferences.setLastTimeUpdateSettings(Utils.now());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
