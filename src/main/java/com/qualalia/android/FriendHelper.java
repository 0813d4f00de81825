/*
 * Fetches profile data over HTTP, using the session kept in AppSession.CURRENT. getInstance hands
 * out one lazily created helper through double-checked locking on a volatile field. getUserInfo
 * posts a form with the session user id, the fb_dtsg token and the requested uid without blocking.
 * When the reply mentions profiles, it copies the vanity name and full name found under the
 * session user's id into AppSession.CURRENT.
 */
package com.qualalia.android;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import jaltezo.facebook.lite.custome.Utils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendHelper {

    private volatile static FriendHelper Instance = null;
    private OkHttpClient okHttpClient;

    public static FriendHelper getInstance() {
        // Reading the volatile field into a local keeps the common path to one volatile read. The
        // second check inside the lock stops two threads that both saw null from creating two
        // helpers.
        FriendHelper localInstance = Instance;
        if (localInstance == null) {
            synchronized (FriendHelper.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new FriendHelper();
                }
            }
        }
        return localInstance;
    }

    public FriendHelper() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
    }

    public void getUserInfo(final String uid) {
        // Nothing is sent unless the cookie, user id and fb_dtsg are all non-empty; otherwise the
        // method returns with no callback and no change to the session.
        if (!TextUtils.isEmpty(AppSession.CURRENT.getCookie()) &&
                !TextUtils.isEmpty(AppSession.CURRENT.getUserId()) &&
                !TextUtils.isEmpty(AppSession.CURRENT.getFbDtsg())) {
            String url = "https://www.messenger.com/chat/user_info/?dpr=1";

            // The form key embeds the uid; e.g. uid 42 sends the field ids[42]=42.
            RequestBody formBody = new FormBody.Builder()
                    .add("__user", AppSession.CURRENT.getUserId())
                    .add("__a", "1")
                    .add("fb_dtsg", AppSession.CURRENT.getFbDtsg())
                    .add("ids[" + uid + "]", uid)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("cookie", AppSession.CURRENT.getCookie())
                    .post(formBody)
                    .build();

            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient();
            }

            // enqueue returns at once, and the callbacks run on an OkHttp worker thread. A failed
            // call is dropped without any retry or report.
            okHttpClient.newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            String res = Utils.formatResponse(response);
                            // Only a non-empty response that contains the text profiles is parsed;
                            // any other response leaves the session unchanged.
                            if (!TextUtils.isEmpty(res) && res.contains("profiles")) {
                                Log.e("Lite", "Response: " + res);

                                try {
                                    // The entry read is keyed by the session's user id, not by
                                    // uid. A missing key throws JSONException, which is swallowed,
                                    // so the update stops at that point; a profile with vanity but
                                    // no name sets the user name and leaves the full name
                                    // unchanged.
                                    JSONObject jsProfile = new JSONObject(res).getJSONObject("payload").getJSONObject("profiles");
                                    JSONObject userInfo = jsProfile.getJSONObject(AppSession.CURRENT.getUserId());
                                    AppSession.CURRENT.setUserName(userInfo.getString("vanity"));
                                    AppSession.CURRENT.setFullName(userInfo.getString("name"));
                                } catch (JSONException e) {
                                }
                            }
                        }
                    });
        }
    }
}
