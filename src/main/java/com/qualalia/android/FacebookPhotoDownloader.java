/*
 * Holds a logged-in web session and sends GET requests that carry it. The first constructor
 * fetches the mobile home page with the given cookie and reads the client revision, the fb_dtsg
 * token and an ajax value out of its HTML; the second takes these values ready-made. Both read the
 * user id from the c_user cookie and store these values in defaultPayload. _getHtml merges that
 * map with per-call parameters through generatePayload, appends every entry as a query parameter
 * and returns the response body as text, using one OkHttpClient shared by all instances.
 */
package com.qualalia.android;

import com.google.gson.Gson;

import jaltezo.facebook.lite.custome.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FacebookPhotoDownloader {

    private Gson gson = new Gson();
    /**
     * When set, the payload, each query parameter, the status code and the response summary are
     * printed to standard output.
     */
    private boolean isDebugging;

    //cookie form header
    String cookie;
    //rev when request
    private String _rev;
    //token when request
    private String fb_dtsg;

    private String uid;

    private String __ajax__;

    /**
     * Parameters sent with every request: fb_dtsg, __rev, seq, req_counter, __a, __user and __pc.
     * generatePayload copies this map, so per-call parameters never change it.
     */
    private Map<String, Object> defaultPayload;

    public static final String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.186 Safari/537.36";

    private static OkHttpClient httpClient = null;

    /**
     * Built on the first call with 10-second connect, write and read timeouts, then reused by
     * every instance.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    public static String BaseURL = "https://www.facebook.com";

    private static String MobileURL = "https://m.facebook.com/";

    //to get all link photos from user
    private static String PhotoCollectionURL = "https://www.facebook.com/ajax/pagelet/generic.php/AllPhotosAppCollectionPagelet?dpr=2";

    //to get scontent link from photo link
    private static String PhotoFullSizeURL = "https://www.facebook.com/ajax/pagelet/generic.php/PhotoViewerInitPagelet?dpr=2";

    //to get more photos from a profile ID
    private static String PhotoListUrl = "https://www.facebook.com/ajax/pagelet/generic.php/PhotoViewerPagelet?dpr=2";

    //get more videos from profile id
    private static String VideoUrlList = "https://www.facebook.com/ajax/pagelet/generic.php/VideosByUserAppCollectionPagelet?dpr=2";

    private static String VideoDetailsUrl = "https://www.facebook.com/video/tahoe/async/VIDEO_ID/?chain=true&isvideo=true&playerorigin=unknown&playersuborigin=unknown&dpr=2";

    //check online membber
    private static String GetOnlineFriends = "https://m.facebook.com/buddylist_update.php";


    private static String FriendListUrl = "https://www.facebook.com/ajax/pagelet/generic.php/AllFriendsAppCollectionPagelet?dpr=2";

    private static String SearchUrl = "https://www.facebook.com/ajax/typeahead/search.php";

    private static String RecommendUrl = "https://www.facebook.com/video/tahoe/upnext/async/VIDEO_ID/";

    /**
     * Makes a network call through _getHtml, so it blocks the calling thread and throws
     * IOException when the request fails. defaultPayload is still empty at that point, so the
     * home-page request carries no query parameters.
     */
    public FacebookPhotoDownloader(String cookie, boolean isDebug) throws IOException {

        this.cookie = cookie;
        isDebugging = isDebug;

        defaultPayload = new HashMap<>();

        String mainPageHtml = _getHtml(MobileURL, null);

        // Each pattern is a quoted literal prefix, a lazy (.*?) group and a quoted literal suffix,
        // so the captured text ends at the first suffix after the prefix; for the revision, that
        // is the next comma.
        String io_rev = Pattern.quote("\"client_revision\":") + "(.*?)" + Pattern.quote(",");
        _rev = Utils.getTextBetween(mainPageHtml, io_rev);

        String io_fb_dtsg = Pattern.quote("name=\\\"fb_dtsg\\\" value=\\\"") + "(.*?)" + Pattern.quote("\"");
        fb_dtsg = Utils.getTextBetween(mainPageHtml, io_fb_dtsg);

        // The prefix matches backslash-escaped quotes but the suffix is a bare quote, so for a
        // value closed by an escaped quote the capture ends in that backslash; this substring
        // removes its last character.
        fb_dtsg = fb_dtsg.substring(0, fb_dtsg.length() - 1);
        defaultPayload.put("fb_dtsg", fb_dtsg);
        defaultPayload.put("__rev", _rev);

        String io___ajax__ = Pattern.quote("encrypted\":\"") + "(.*?)" + Pattern.quote("\"");
        __ajax__ = Utils.getTextBetween(mainPageHtml, io___ajax__);

        defaultPayload.put("seq", "0");
        defaultPayload.put("req_counter", 1);
        defaultPayload.put("__a", 1);


        String io_uid = "c_user=";
        // The uid is the text after c_user= up to the next semicolon; e.g. "c_user=123; xs=abc"
        // gives 123, and "xs=abc; c_user=123" has no later semicolon, so the end falls back to the
        // cookie's length and it also gives 123.
        int io_uid_first = cookie.indexOf(io_uid) + io_uid.length();
        int io_uid_last = cookie.indexOf(";", io_uid_first);
        // c_user may be the last cookie, without a trailing separator
        if (io_uid_last < 0) {
            io_uid_last = cookie.length();
        }
        uid = cookie.substring(io_uid_first, io_uid_last);

        defaultPayload.put("__user", uid);
        defaultPayload.put("__pc", "PHASED:DEFAULT");
    }


    /**
     * Builds the same payload from values the caller already holds and makes no network call. The
     * uid is still read from the cookie.
     */
    public FacebookPhotoDownloader(String cookie, String fb_dtsg, String rev, String _ajax_, boolean isDebug) {

        this.cookie = cookie;
        isDebugging = isDebug;

        defaultPayload = new HashMap<>();

        this._rev = rev;
        this.fb_dtsg = fb_dtsg;

        this.__ajax__ = _ajax_;
        defaultPayload.put("fb_dtsg", fb_dtsg);
        defaultPayload.put("__rev", _rev);
        defaultPayload.put("seq", "0");
        defaultPayload.put("req_counter", 1);
        defaultPayload.put("__a", 1);

        defaultPayload.put("seq", "0");
        defaultPayload.put("req_counter", 1);
        defaultPayload.put("__a", 1);

        String io_uid = "c_user=";
        int io_uid_first = cookie.indexOf(io_uid) + io_uid.length();
        int io_uid_last = cookie.indexOf(";", io_uid_first);
        // c_user may be the last cookie, without a trailing separator
        if (io_uid_last < 0) {
            io_uid_last = cookie.length();
        }
        uid = cookie.substring(io_uid_first, io_uid_last);

        defaultPayload.put("__user", uid);
        defaultPayload.put("__pc", "PHASED:DEFAULT");
    }

    /**
     * Sent as a GET request, since no body is set on the builder. Every payload value must be
     * non-null, because each one is turned into a query parameter through toString.
     */
    public String _getHtml(String url, Map<String, Object> params) throws IOException {
        Map<String, Object> payload = generatePayload(params);

        if (isDebugging) {
            System.out.println(payload);
        }

        // url must parse as an http or https URL, because newBuilder is called directly on the
        // result of HttpUrl.parse.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();

        Iterator iterator = payload.keySet().iterator();
        String key;
        while (iterator.hasNext()) {
            key = (String) iterator.next();
            if (isDebugging) {
                System.out.println(key + "\t" + payload.get(key).toString());
            }
            httpBuilder.addQueryParameter(key, payload.get(key).toString());
        }

        String urls = httpBuilder.build().toString();

        Request request = new Request.Builder()
                .header("User-Agent", userAgent)
                .addHeader("cookie", cookie)
                .addHeader("Referer", BaseURL)
                .addHeader("Origin", BaseURL)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Connection", "keep-alive")
                .url(urls)
                .build();

        // execute blocks until the response arrives, so this method belongs off the UI thread.
        Response res = getHttpClient().newCall(request).execute();
        if (isDebugging) {
            System.out.println(res.code());
            System.out.println(res.toString());
        }
        // string() reads the whole body and closes it, so the response cannot be read a second
        // time.
        return res.body().string();
    }

    /**
     * Starts from a copy of defaultPayload and lets q overwrite matching keys; e.g. q holding seq
     * = 5 yields seq 5 while the other defaults stay. A null q yields only the defaults.
     */
    public Map<String, Object> generatePayload(Map<String, Object> q) {
        Map<String, Object> result = new HashMap<>(this.defaultPayload);

        if (q != null) {
            result.putAll(q);
        }
        return result;
    }
}
