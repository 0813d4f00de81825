/*
 * Wraps a logged-in Facebook web session in OkHttp calls. A constructor gathers the session
 * tokens, either from AppPreferences or by scraping the mobile home page. Each public operation
 * then fills a parameter map, hands it to one of the private transport helpers, and reads a field
 * out of the JSON reply. The helpers share defaultPayload, which generatePayload copies and
 * overlays with the caller's map, so requests carry the same token set unless a helper is told to
 * skip it, and most replies are parsed after their first nine characters are dropped. Uploads run
 * through the multipart helpers first, and their returned ids are fed into send or comment calls.
 * After the no-argument or boolean constructor, login() must run before any operation that uses
 * the user id.
 */
package nl.almelor.saxrssreader;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;

import okio.Buffer;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.custome.InputStreamRequestBody;
import jaltezo.facebook.lite.custome.PostParms;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.fragment.dummy.FriendNative;
import jaltezo.facebook.lite.fragment.dummy.FriendSuggestion;
import jaltezo.facebook.lite.models.FullsizePhotoParams;
import jaltezo.facebook.lite.models.VideoDetailsData;
import jaltezo.facebook.lite.util.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Client {
    /**
     * Queried by getSuggestionSync through _get4edges; the reply's payload array holds one object
     * per suggested person.
     */
    private static final String TagApiMobileUrl = "https://m.facebook.com/ds/fof/query";
    /**
     * Group member search used by getGroupSuggestionSync; the group is chosen by the group_id
     * parameter, not by the path.
     */
    private static final String TagGroupApiMobileUrl = "https://m.facebook.com/groups/typeahead/everyone/query/";
    /**
     * VIDEO_ID is a placeholder token that getVideoDetails replaces with the requested id before
     * posting.
     */
    private static final String VideoDetailsUrl = "https://www.facebook.com/video/tahoe/async/VIDEO_ID/?chain=true&isvideo=true&playerorigin=unknown&playersuborigin=unknown&dpr=2";
    /**
     * Requested with a GET by downloadPhotoById, which sends the photo parameters as one JSON
     * string in the data query parameter.
     */
    private static final String PhotoFullSizeURL = "https://www.facebook.com/ajax/pagelet/generic.php/PhotoViewerInitPagelet?dpr=2";

    /**
     * Random UUID sent as clientid by getUserOnlineTime; each Client instance gets a new one.
     */
    private String clientUUId;
    /**
     * Cookie captured at construction. Only _get, _get4edges and _post send this field; the other
     * helpers read AppPreferences.getCookie() at call time, so a later stored-cookie change
     * reaches them but not these three.
     */
    private String cookie;
    private OkHttpClient client;
    /**
     * Base parameters shared by every helper that calls generatePayload. It is copied per request,
     * so the helpers leave it unchanged; login() and setDefaultPayload are what change it.
     */
    private Map<String, Object> defaultPayload;
    private Gson gson;
    private String fb_dtsg;
    private String __ajax__;
    private String __rev;
    private String privacyx;
    private String seq;
    /**
     * Stored in defaultPayload as an initial value; the shown methods do not update it after
     * construction.
     */
    private int req_counter;
    /**
     * Random hex id sent as client_id with comments; the constructors show how it is derived.
     */
    private String clientId;
    /**
     * Sent as the client parameter by send(). It comes from AppPreferences, is set to mercury by
     * the scraping constructor, or is set through setClientString.
     */
    private String clientString;
    /**
     * When true, the helpers print parameters, status codes and bodies to standard output;
     * postUpdateStatus overwrites it from FacebookLightApplication before posting.
     */
    private boolean isDebugging;
    private String userAgent;
    private String passwd;
    private String email;
    /**
     * Sent as fb_dtsg_ag by the two synchronous suggestion lookups.
     */
    private String dtsg_ag;
    /**
     * Built by _setttstamp from fb_dtsg.
     */
    private String ttstamp;
    /**
     * Null until setContext is called. It is read only for the pre-Lollipop CookieSyncManager
     * setup and by _postfile when resolving MIME types.
     */
    private Context context;
    /**
     * Numeric account id taken from the c_user cookie. The scraping constructor or login() sets
     * it; the other two constructors leave it null until login() runs.
     */
    private String uid;

    /**
     * Restores the session tokens saved in AppPreferences instead of fetching a page, and builds
     * defaultPayload under parameter names that AppPreferences also supplies. The user id is not
     * set here, so login() must run before any call that sends uid.
     */
    public Client() {
        this.userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
        this.fb_dtsg = AppPreferences.getFbdtsg();
        this.privacyx = AppPreferences.getPrivacy();
        this.__ajax__ = AppPreferences.getAjax();
        this.__rev = AppPreferences.getRev();
        this.cookie = AppPreferences.getCookie();
        // No dtsg_ag token is stored; it stays empty, as when the home page lacks one.
        this.dtsg_ag = "";
        this.seq = "0";
        this.req_counter = 1;
        this.defaultPayload = new HashMap<>();
        // The tokens go in under the names AppPreferences returns, so the wire names depend on
        // that stored configuration rather than on literals.
        this.defaultPayload.put(AppPreferences.getClient_fbdtsg_params(), this.fb_dtsg);
        this.defaultPayload.put(AppPreferences.getClient_rev_param(), this.__rev);
        this.defaultPayload.put(AppPreferences.getClient_seq_param(), this.seq);
        this.defaultPayload.put(AppPreferences.getClient_AJAX_param(), this.__ajax__);
        this.defaultPayload.put(AppPreferences.getClient_req_counter_param(), this.req_counter);
        this.defaultPayload.put(AppPreferences.getClient_a_param(), 1);
        this.clientString = AppPreferences.getClient_clientString_param();
        this.gson = new Gson();
        // Scales a float in [0, 1) up to the int range and prints it as hex; for 0.5f the product
        // is 1073741824, which gives 40000000.
        this.clientId = Long.toHexString((long) (new Random().nextFloat() * Integer.MAX_VALUE));
        this.clientId.substring(2);
        // Uses the application-wide HTTP client; the boolean constructor differs only in taking
        // getShortHttpClient here.
        this.client = FacebookLightApplication.getHttpClient();
        this.clientUUId = UUID.randomUUID().toString();
    }

    /**
     * Same setup as the no-argument constructor, but with the application's short-connection
     * OkHttp client; the boolean value itself is not read.
     */
    public Client(boolean shortConnection) {
        this.userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
        this.fb_dtsg = AppPreferences.getFbdtsg();
        this.privacyx = AppPreferences.getPrivacy();
        this.__ajax__ = AppPreferences.getAjax();
        this.__rev = AppPreferences.getRev();
        this.cookie = AppPreferences.getCookie();
        // No dtsg_ag token is stored; it stays empty, as when the home page lacks one.
        this.dtsg_ag = "";
        this.seq = "0";
        this.req_counter = 1;
        this.defaultPayload = new HashMap<>();
        this.defaultPayload.put(AppPreferences.getClient_fbdtsg_params(), this.fb_dtsg);
        this.defaultPayload.put(AppPreferences.getClient_rev_param(), this.__rev);
        this.defaultPayload.put(AppPreferences.getClient_seq_param(), this.seq);
        this.defaultPayload.put(AppPreferences.getClient_AJAX_param(), this.__ajax__);
        this.defaultPayload.put(AppPreferences.getClient_req_counter_param(), this.req_counter);
        this.defaultPayload.put(AppPreferences.getClient_a_param(), 1);
        this.clientString = AppPreferences.getClient_clientString_param();
        this.gson = new Gson();
        this.clientId = Long.toHexString((long) (new Random().nextFloat() * Integer.MAX_VALUE));
        this.clientId.substring(2);
        this.client = FacebookLightApplication.getShortHttpClient();
        this.clientUUId = UUID.randomUUID().toString();
    }

    /**
     * Builds a session from a raw cookie string by loading the mobile home page and pulling the
     * session tokens out of its HTML with regular expressions. The cookie must contain c_user=
     * followed by a ';', or the user-id substring fails. A token that is not found leaves its
     * field as whatever Utils.getTextBetween returns.
     */
    public Client(String c, boolean debug, String ua) throws IOException {
        this.gson = new Gson();
        this.cookie = c;
        this.client = FacebookLightApplication.getHttpClient();
        this.isDebugging = debug;
        this.userAgent = ua;
        // The map must exist before _getHtml runs, because generatePayload copies it; since it is
        // still empty, it adds no query parameters to this first fetch.
        this.defaultPayload = new HashMap<>();
        // This fetch sends AppPreferences.getCookie(), not the cookie passed in as c.
        String html = this._getHtml("https://m.facebook.com", null);
        // Captures everything from the revision key up to the next comma.
        this.__rev = Utils.getTextBetween(html, Pattern.quote("\"client_revision\":") + "(.*?)" + Pattern.quote(","));
        // Tries the backslash-escaped form first, as it appears inside a script string literal.
        // The lazy group then stops at the first quote, so one trailing character has to be
        // trimmed in the else branch.
        this.fb_dtsg = Utils.getTextBetween(html, Pattern.quote("name=\\\"fb_dtsg\\\" value=\\\"") + "(.*?)" + Pattern.quote("\""));
        if (Utils.isEmpty(this.fb_dtsg)) {
            // Falls back to the plain HTML attribute form when the escaped form is absent.
            this.fb_dtsg = Utils.getTextBetween(html, Pattern.quote("name=\"fb_dtsg\" value=\"") + "(.*?)" + Pattern.quote("\""));
        } else {
            // Removes the backslash that ends the escaped match.
            this.fb_dtsg = this.fb_dtsg.substring(0, this.fb_dtsg.length() - 1);
        }
        if (isDebugging) {
            System.out.println("fb_dtsg: " + this.fb_dtsg);
        }
        this.dtsg_ag = Utils.getTextBetween(html, Pattern.quote("\"dtsg_ag\":{\"token\":\"") + "(.*?)" + Pattern.quote("\","));
        if (isDebugging) {
            System.out.println("dtsg_ag: " + this.dtsg_ag);
        }
        // fb_dtsg is added only when found, while __rev and __ajax__ are stored even if empty.
        if (!Utils.isEmpty(this.fb_dtsg))
            this.defaultPayload.put("fb_dtsg", this.fb_dtsg);
        this.defaultPayload.put("__rev", this.__rev);
        this.__ajax__ = Utils.getTextBetween(html, Pattern.quote("encrypted\":\"") + "(.*?)" + Pattern.quote("\""));
        if (isDebugging) {
            System.out.println("__ajax__: " + this.__ajax__);
        }
        this.defaultPayload.put("__ajax__", this.__ajax__);
        this.defaultPayload.put("seq", "0");
        this.defaultPayload.put("req_counter", 1);
        // Example: for "a=1; c_user=12345; xs=9", indexOf finds c_user= and adding 7 skips past
        // it; the substring up to the next ';' is 12345.
        int i = this.cookie.indexOf("c_user=") + 7;
        this.uid = this.cookie.substring(i, this.cookie.indexOf(";", i));
        this.defaultPayload.put("__user", this.uid);
        this.defaultPayload.put("__pc", "PHASED:DEFAULT");
        this.defaultPayload.put("req_counter", 1);
        // The second put replaces the string "0" with the integer 0; both turn into the same text
        // when sent.
        this.defaultPayload.put("seq", 0);
        this.clientUUId = UUID.randomUUID().toString();
        this.clientId = Long.toHexString((long) (new Random().nextFloat() * Integer.MAX_VALUE));
        this.clientId.substring(2);
        this.clientString = "mercury";
    }

    /**
     * Synchronous GET whose parameters travel in the query string; it returns only the payload
     * object of the reply. Defaults are merged only when usePayload is false, so passing true
     * sends data exactly as given. Entries with an empty key or a null value are left out of the
     * URL, though debug printing calls toString on every value first.
     */
    private JSONObject _get(String url, Map<String, Object> data, boolean usePayload) throws IOException, JSONException {
        if (!usePayload) {
            data = this.generatePayload(data);
        }
        if (this.isDebugging) {
            System.out.println(data);
        }
        // HttpUrl.parse returns null for a string it cannot parse, so url must be a full http or
        // https URL.
        HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
        for (String key : data.keySet()) {
            if (this.isDebugging) {
                System.out.println(key + "\t" + data.get(key).toString());
            }
            if (!Utils.isEmpty(key) && data.get(key) != null) {
                httpBuider.addQueryParameter(key, data.get(key).toString());
            }
        }
        url = httpBuider.build().toString();
        AppPreferences.getCookie();
        Request request = new Request.Builder()
                .header("User-Agent", this.userAgent)
                .addHeader("cookie", this.cookie)
                .addHeader("Referer", "https://m.facebook.com/")
                .addHeader("Origin", "https://m.facebook.com")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Connection", "keep-alive")
                .addHeader("sec-fetch-site", "same-origin")
                .addHeader("sec-fetch-mode", "cors")
                .url(url)
                .build();
        // execute blocks the calling thread until the reply arrives, so the synchronous helpers
        // have to be called off Android's main thread.
        Response response = this.client.newCall(request).execute();
        if (this.isDebugging) {
            System.out.println(response.code());
            System.out.println(response.toString());
        }
        // Parses from the tenth character on, so the body must be longer than nine characters and
        // the rest must be one JSON object that contains payload.
        JSONObject payload = new JSONObject(response.body().string().substring(9));
        if (this.isDebugging) {
            System.out.println(payload.toString());
        }
        return payload.getJSONObject("payload");
    }

    /**
     * Asynchronous GET. It merges defaults, refreshes the stored cookie from the WebView, then
     * enqueues the call, so the result reaches callback on an OkHttp background thread instead of
     * being returned.
     */
    private void _getAsync(String url, Map<String, Object> data, Callback callback) {
        data = this.generatePayload(data);
        if (this.isDebugging) {
            System.out.println(data);
        }

        try {
            // Copies the WebView's cookie for m.facebook.com into AppPreferences, so the session
            // from the in-app browser is the one this request sends. Any failure is printed, and
            // the previously stored cookie is used.
            CookieManager cookieManager = CookieManager.getInstance();
            // On releases below Lollipop a CookieSyncManager is created first, which needs the
            // context given to setContext.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(this.context);
            }
            cookieManager.setAcceptCookie(true);
            AppPreferences.setCookie(cookieManager.getCookie("https://m.facebook.com"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
        for (String key : data.keySet()) {
            if (this.isDebugging) {
                System.out.println(key + "\t" + data.get(key).toString());
            }
            if (!Utils.isEmpty(key) && data.get(key) != null) {
                httpBuider.addQueryParameter(key, data.get(key).toString());
            }
        }
        url = httpBuider.build().toString();
        String cookie = AppPreferences.getCookie();
        Request request = new Request.Builder()
                .header("User-Agent", this.userAgent)
                .addHeader(AppPreferences.getClient_cookie_param(), cookie)
                .addHeader("Referer", AppPreferences.getBaseURL())
                .addHeader("Origin", AppPreferences.getBaseURL())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Connection", "keep-alive")
                .url(url)
                .build();
        this.client.newCall(request).enqueue(callback);
    }

    /**
     * Form POST that merges defaults and syncs the WebView cookie like _getAsync. It returns the
     * whole parsed reply rather than its payload member; postComment and postCommentGif use it.
     */
    private JSONObject _post_no_payload(String url, Map<String, Object> data) throws IOException, JSONException {
        data = this.generatePayload(data);
        if (this.isDebugging) {
            System.out.println(data);
        }

        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(this.context);
            }
            cookieManager.setAcceptCookie(true);
            AppPreferences.setCookie(cookieManager.getCookie("https://m.facebook.com"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormBody.Builder formBuider = new FormBody.Builder();
        for (String key : data.keySet()) {
            // Null values are skipped before the debug print, so toString is not called on them in
            // this loop.
            if (data.get(key) == null) continue;
            if (this.isDebugging) {
                System.out.println(key + "\t" + data.get(key).toString());
            }
            if (!Utils.isEmpty(key) && data.get(key) != null) {
                formBuider.add(key, data.get(key).toString());
            }
        }

        String cookie = AppPreferences.getCookie();
        RequestBody formBody = formBuider.build();
        Request request = new Request.Builder()
                .header("User-Agent", this.userAgent)
                .addHeader("cookie", cookie)
                .addHeader("Referer", AppPreferences.getBaseURL())
                .addHeader("Origin", AppPreferences.getBaseURL())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Connection", "keep-alive")
                .url(url)
                .post(formBody)
                .build();
        Response response = this.client.newCall(request).execute();
        String result = response.body().string();
        if (this.isDebugging) {
            System.out.println(response.code());
            System.out.println(response.toString());
            System.out.println(result);
        }
        // Same nine-character prefix drop as the other helpers; the JSON object must follow it
        // directly.
        JSONObject payload = new JSONObject(result.substring(9));
        if (this.isDebugging) {
            System.out.println(payload.get("payload"));
        }
        return payload;
    }

    /**
     * Returns a new map holding defaultPayload first and then the caller's entries, which win on
     * key clashes. Example: defaults seq="0" plus caller seq=5 give seq=5. A null argument gives
     * just the defaults, and the shared map is left as it was.
     */
    private Map<String, Object> generatePayload(Map<String, Object> postData) {
        Map<String, Object> payload = new HashMap<>(this.defaultPayload);
        if (postData != null) {
            payload.putAll(postData);
        }
        return payload;
    }

    /**
     * Turns Facebook's "\3d ", "\3a " and "\26 " escapes, each with a trailing space, into '=',
     * ':' and '&', and decodes "&amp;". Null is passed through as null.
     */
    private String unescapeFacebook(String text) {
        if (text == null)
            return null;
        return text.replace("\\3d ", "=").replace("\\3a ", ":").replace("\\26 ", "&").replace("&amp;", "&");
    }

    /**
     * GET variant used for the suggestion and online-time endpoints. Unlike _get, it merges
     * defaults only when usePayload is true, and it returns the whole parsed reply. Every value
     * must be non-null, because each one's toString goes into the query string without a check.
     */
    public JSONObject _get4edges(String url, Map<String, Object> data, boolean usePayload) throws IOException, JSONException {
        if (usePayload) {
            data = this.generatePayload(data);
        }
        if (this.isDebugging) {
            System.out.println(data);
        }
        HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
        for (String key : data.keySet()) {
            if (this.isDebugging) {
                System.out.print(key + "\t");
                System.out.println(data.get(key).toString());
            }
            httpBuider.addQueryParameter(key, data.get(key).toString());
        }
        url = httpBuider.build().toString();
        Request request = new Request.Builder()
                .header("User-Agent", this.userAgent)
                .addHeader("cookie", this.cookie)
                .addHeader("Referer", "https://m.facebook.com/")
                .addHeader("Origin", "https://m.facebook.com")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Connection", "keep-alive")
                .addHeader("sec-fetch-site", "same-origin")
                .addHeader("sec-fetch-mode", "cors")
                .url(url)
                .build();
        Response response = this.client.newCall(request).execute();
        if (this.isDebugging) {
            System.out.println(response.code());
            System.out.println(response.toString());
        }
        JSONObject payload = new JSONObject(response.body().string().substring(9));
        if (this.isDebugging) {
            System.out.println(payload.toString());
        }
        return payload;
    }

    /**
     * GET that returns the raw body text for HTML scraping. Defaults are always merged into the
     * query string, and the cookie is read from AppPreferences at call time.
     */
    public String _getHtml(String url, Map<String, Object> data) throws IOException {
        data = this.generatePayload(data);
        if (this.isDebugging) {
            System.out.println(data);
        }
        HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
        for (String key : data.keySet()) {
            if (this.isDebugging) {
                System.out.println(key + "\t" + data.get(key).toString());
            }
            if (!Utils.isEmpty(key) && data.get(key) != null) {
                httpBuider.addQueryParameter(key, data.get(key).toString());
            }
        }
        url = httpBuider.build().toString();
        String cookie = AppPreferences.getCookie();
        Request request = new Request.Builder()
                .header("User-Agent", this.userAgent)
                .addHeader("cookie", cookie)
                .addHeader("Referer", AppPreferences.getBaseURL())
                .addHeader("Origin", AppPreferences.getBaseURL())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Connection", "keep-alive")
                .addHeader("sec-fetch-mode", "same-origin")
                .addHeader("sec-fetch-site", "keep-alive")
                .addHeader("sec-fetch-user", "?1")
                .addHeader("upgrade-insecure-requests", "1")
                .url(url)
                .build();
        Response response = this.client.newCall(request).execute();
        if (this.isDebugging) {
            System.out.println(response.code());
            System.out.println(response.toString());
        }
        // Reading the body as a string consumes it and closes the response.
        return response.body().string();
    }

    /**
     * Form POST that returns the payload member of the reply. When customePayload is true the map
     * is sent as given, so the caller must supply every token; otherwise defaults are merged.
     * Every value must be non-null, because toString is called on each one. The URL, the flag and
     * the response body are printed whatever the debugging setting.
     */
    public JSONObject _post(String url, Map<String, Object> data, boolean customePayload) throws IOException, JSONException {
        System.out.println("_post: " + url);
        System.out.println("useCustomePayload: " + customePayload);
        if (!customePayload) {
            data = this.generatePayload(data);
        }
        if (this.isDebugging) {
            System.out.println(data);
        }
        FormBody.Builder formBuider = new FormBody.Builder();
        for (String key : data.keySet()) {
            if (this.isDebugging) {
                System.out.println(key + "\t" + data.get(key));
            }
            formBuider.add(key, data.get(key).toString());
        }
        RequestBody formBody = formBuider.build();
        Request request = new Request.Builder()
                .header("User-Agent", this.userAgent)
                .addHeader("cookie", this.cookie)
                .addHeader("Referer", "https://m.facebook.com/")
                .addHeader("Origin", "https://m.facebook.com")
                .addHeader("authority", "m.facebook.com")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Connection", "keep-alive")
                .addHeader("sec-fetch-site", "same-origin")
                .addHeader("sec-fetch-mode", "cors")
                .url(url)
                .post(formBody)
                .build();
        Response response = this.client.newCall(request).execute();
        if (this.isDebugging) {
            System.out.println(response.code());
            System.out.println(response.toString());
        }
        String responseStr = response.body().string();
        System.out.println("response body: " + responseStr);

        // Same nine-character prefix drop as _get; getJSONObject("payload") throws JSONException
        // when the reply has no payload member.
        JSONObject returnDict = new JSONObject(responseStr.substring(9));
        if (this.isDebugging) {
            System.out.println(returnDict.toString());
        }
        return returnDict.getJSONObject("payload");
    }

    /**
     * Form POST for endpoints that answer with plain JSON: the reply is parsed whole, with no
     * prefix removed, and returned entire.
     */
    public JSONObject _postJsonBody(String url, Map<String, Object> data) throws IOException, JSONException {
        data = this.generatePayload(data);
        if (this.isDebugging) {
            System.out.println(data);
        }
        FormBody.Builder formBuider = new FormBody.Builder();
        for (String key : data.keySet()) {
            if (this.isDebugging) {
                System.out.println(key + "\t" + data.get(key).toString());
            }
            formBuider.add(key, data.get(key).toString());
        }
        String cookie = AppPreferences.getCookie();
        RequestBody formBody = formBuider.build();
        Request request = new Request.Builder()
                .header("User-Agent", this.userAgent)
                .addHeader("cookie", cookie)
                .addHeader("Referer", AppPreferences.getBaseURL())
                .addHeader("Origin", AppPreferences.getBaseURL())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Connection", "keep-alive")
                .url(url)
                .post(formBody)
                .build();
        Response response = this.client.newCall(request).execute();
        if (this.isDebugging) {
            System.out.println(response.code());
            System.out.println(response.toString());
        }
        String responseStr = response.body().string();
        System.out.println("response body: " + responseStr);
        return new JSONObject(responseStr);
    }

    /**
     * Form POST that returns the parsed reply. With rawResponse true the full body is parsed; with
     * false the nine-character prefix is dropped first. Empty keys and null values are left out of
     * the form.
     */
    public JSONObject _post_text(String url, Map<String, Object> data, boolean rawResponse) throws IOException, JSONException {
        data = this.generatePayload(data);
        if (this.isDebugging) {
            System.out.println(data);
        }
        FormBody.Builder formBuider = new FormBody.Builder();
        for (String key : data.keySet()) {
            if (this.isDebugging) {
                System.out.println(key + "\t" + data.get(key).toString());
            }
            if (!Utils.isEmpty(key) && data.get(key) != null) {
                formBuider.add(key, data.get(key).toString());
            }
        }
        String cookie = AppPreferences.getCookie();
        RequestBody formBody = formBuider.build();
        Request request = new Request.Builder()
                .header("User-Agent", this.userAgent)
                .addHeader("cookie", cookie)
                .addHeader("Referer", AppPreferences.getBaseURL())
                .addHeader("Origin", AppPreferences.getBaseURL())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Connection", "keep-alive")
                .url(url)
                .post(formBody)
                .build();
        Response response = this.client.newCall(request).execute();
        if (this.isDebugging) {
            System.out.println(response.code());
            System.out.println(response.toString());
        }
        JSONObject json;
        if (rawResponse) {
            json = new JSONObject(response.body().string());
        } else {
            json = new JSONObject(response.body().string().substring(9));
        }
        return json;
    }


    /**
     * Multipart upload of content Uris plus an optional video chunk and optional PNG bytes; it
     * returns the payload member of the reply. When mediaUris is not null it must hold at least
     * one element, because the path of its first entry is inspected.
     */
    public JSONObject _post_uri(String url, Map<String, Object> data, List<Uri> mediaUris, RequestBody fbAuctionVideoBlob, byte[] imageByte) throws IOException, JSONException {
        String cookie = AppPreferences.getCookie();
        data = this.generatePayload(data);
        if (this.isDebugging) {
            System.out.println(data);
        }
        // When the stored cookie has no c_user, WebView cookie acceptance is switched on; the
        // header below still sends the value read at the top of this method.
        if (cookie == null || !cookie.contains("c_user")) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(this.context);
                }
                cookieManager.setAcceptCookie(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String key : data.keySet()) {
            if (this.isDebugging) {
                System.out.println(key + "\t" + data.get(key));
            }
            if (data.get(key) == null) continue;
            builder.addFormDataPart(key, data.get(key).toString());
        }
        if (mediaUris != null) {
            ContentResolver cr = Utils.applicationContext.getContentResolver();
            if (!mediaUris.get(0).getPath().contains("jpg") && !mediaUris.get(0).getPath().contains("png")
                    && !mediaUris.get(0).getPath().contains("png") && !mediaUris.get(0).getPath().contains("mp4")
                    && !mediaUris.get(0).getPath().contains("gif")) {
                mediaUris.get(0).getPath().contains("mp3");
            }
            for (int i = 0; i < mediaUris.size(); i++) {
                if (this.isDebugging) {
                    System.out.println("Example uploadFiles uri: " + mediaUris.get(i).getPath());
                    System.out.println("Type: " + cr.getType(mediaUris.get(i)));
                }
                String fileName = "";
                String name = "";
                // The ContentResolver supplies the MIME type for content Uris. When it gives none,
                // the type is guessed from the path and the original file name is kept.
                String type = cr.getType(mediaUris.get(i));

                if (Utils.isEmpty(type)) {
                    type = Utils.getMimeType(new File(mediaUris.get(i).getPath()), Utils.applicationContext);
                    name = new File(mediaUris.get(i).getPath()).getName();
                }

                if (!Utils.isEmpty(type) && Utils.isEmpty(name)) {
                    // Maps the MIME type to an extension. image/jpeg gives .jpg and video/mp4
                    // gives .mp4. An unlisted audio/aac falls through to the split and gives .aac,
                    // and a type with no slash is used whole, so text gives .text.
                    String extension = type.contains("jpeg") ? ".jpg" :
                            type.contains("png") ? ".png" :
                                    type.contains("gif") ? ".gif" :
                                            type.contains("mp4") ? ".mp4" :
                                                    type.contains("mp3") ? ".mp3"
                                                            : type.contains("3gp") ? ".3gp"
                                                            : type.contains("/") ? "." + type.split("/")[1]
                                                            : "." + type;
                    // Example: if Utils.now() returns 1700, index 0 with type image/png gives
                    // upload_17000.png; the index keeps names distinct within one call.
                    fileName = "upload_" + String.valueOf(Utils.now()) + i + extension;
                } else {
                    // Reached when a fallback file name exists or no type could be found at all;
                    // the original name, possibly empty, is appended after the index.
                    fileName = "upload_" + String.valueOf(Utils.now()) + i + name;
                }

                if (this.isDebugging) {
                    Log.e("_post_uri", "type: " + MediaType.parse(type));
                }
                if (this.isDebugging) {
                    Log.e("_post_uri", "fileName: " + fileName);
                }
                // The part name is upload_ plus the time and index, the same prefix as the file
                // name but without its extension.
                builder.addFormDataPart("upload_" + String.valueOf(Utils.now()) + i, fileName, new InputStreamRequestBody(MediaType.parse(type), cr, mediaUris.get(i)));
            }
        }

        // A video chunk goes in as a part named video_file_chunk with the file name blob.
        if (fbAuctionVideoBlob != null) {
            builder.addPart(MultipartBody.Part.createFormData("video_file_chunk", "blob", fbAuctionVideoBlob));
        }

        if (imageByte != null) {
            // Raw PNG bytes become one part with the file name logo.png; its key uses the time
            // alone, with no index.
            builder.addFormDataPart("upload_" + String.valueOf(Utils.now()), "logo.png", RequestBody.create(MediaType.parse("image/png"), imageByte));
        }

        RequestBody requestBody = builder.build();
        Request.Builder rb = new Request.Builder()
                .header("User-Agent", this.userAgent)
                .addHeader("cookie", cookie)
                .addHeader("Referer", AppPreferences.getBaseURL())
                .addHeader("Origin", AppPreferences.getBaseURL())
                .url(url).post(requestBody);
        // The form Content-Type and keep-alive headers are added only when no video chunk is sent.
        if (fbAuctionVideoBlob == null) {
            rb.addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("Connection", "keep-alive");
        }
        Request request = rb.build();
        Response response = this.client.newCall(request).execute();
        if (this.isDebugging) {
            System.out.println(response.code());
            System.out.println(response.toString());
        }
        JSONObject payload = new JSONObject(response.body().string().substring(9));
        if (this.isDebugging) {
            System.out.println(payload.toString());
        }
        return payload.getJSONObject("payload");
    }


    public JSONObject _postfile(String url, Map<String, Object> data, List<File> files, RequestBody fbAuctionVideoBlob, byte[] imageByte) throws IOException, JSONException {
        data = this.generatePayload(data);
        if (data == null)
            data = new HashMap<>();
        data.put("fb_dtsg", this.fb_dtsg);
        data.put("__rev", this.__rev);
        data.put("__user", this.uid);
        data.put("dpr", 2);
        data.put("__a", 1);
        if (this.isDebugging) {
            System.out.println(data);
        }
        String cookie = AppPreferences.getCookie();
        if (cookie == null || !cookie.contains("c_user")) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(this.context);
                }
                cookieManager.setAcceptCookie(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for (String key : data.keySet()) {
            if (this.isDebugging) {
                System.out.println(key + "\t" + data.get(key));
            }
            if (data.get(key) == null) continue;
            builder.addFormDataPart(key, data.get(key).toString());
        }
        if (files != null) {

            for (int i = 0; i < files.size(); i++) {
                if (this.isDebugging) {
                    System.out.println("Example uploadFiles path: " + files.get(i).getPath());
                }
                // The MIME type comes from Utils.getMimeType using the stored context, and the
                // File itself is passed as the part body.
                builder.addFormDataPart("upload_" + String.valueOf(Utils.now()) + i, files.get(i).getName(), RequestBody.create(MediaType.parse(Utils.getMimeType(files.get(i), this.context)), files.get(i)));
                // A path containing recorded_audio also adds voice_clip=true, once for each such
                // file.
                if (files.get(i).getPath().contains("recorded_audio")) {
                    builder.addFormDataPart("voice_clip", "true");
                }
            }
        }


        if (fbAuctionVideoBlob != null) {
            builder.addPart(MultipartBody.Part.createFormData("video_file_chunk", "blob", fbAuctionVideoBlob));
        }

        if (imageByte != null) {
            builder.addFormDataPart("upload_" + String.valueOf(Utils.now()), "logo.png", RequestBody.create(MediaType.parse("image/png"), imageByte));
        }

        RequestBody requestBody = builder.build();
        Request.Builder rb = new Request.Builder()
                .header("User-Agent", this.userAgent)
                .addHeader("cookie", cookie)
                .addHeader("Referer", "https://www.facebook.com/")
                .addHeader("Origin", "https://www.facebook.com")
                .addHeader("Sec-Fetch-Mode", "cors")
                .url(url).post(requestBody);
        if (fbAuctionVideoBlob == null) {
            rb.addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("Connection", "keep-alive");
        }
        Request request = rb.build();
        Response response = this.client.newCall(request).execute();
        if (this.isDebugging) {
            System.out.println(response.code());
            System.out.println(response.toString());
        }
        JSONObject payload = new JSONObject(response.body().string().substring(9));
        if (this.isDebugging) {
            System.out.println(payload.toString());
        }
        return payload.getJSONObject("payload");
    }

    /**
     * Builds ttstamp by appending the Character.getNumericValue of each fb_dtsg character, then a
     * trailing 2. Example: fb_dtsg "Ab1" gives 10, 11 and 1, so ttstamp is 101112; a punctuation
     * character adds -1. With a null fb_dtsg, ttstamp keeps its earlier value.
     */
    public void _setttstamp() {
        if (this.fb_dtsg == null) {
            return;
        }
        this.ttstamp = "";
        for (int i = 0; i < this.fb_dtsg.length(); i++) {
            this.ttstamp += Character.getNumericValue(this.fb_dtsg.charAt(i));
        }
        this.ttstamp += "2";
    }

    /**
     * Returns true only when the reply's payload object contains payload_source. Network and JSON
     * failures are printed and give false.
     */
    public boolean deleteMessage(String messageId) {
        Map<String, Object> data = new HashMap<>();
        data.put("message_ids[0]", messageId);
        try {
            JSONObject payload = this._post(Utils.applicationContext.getString(R.string.delete_message_url), data, false);
            if (payload != null && payload.has("payload_source")) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scans the pagelet HTML for successive image objects and returns the url of the first one
     * whose opening 40 characters mention pid, or null if none does.
     */
    public String downloadPhotoById(String pid) throws IOException, JSONException {
        FullsizePhotoParams params = new FullsizePhotoParams(pid);
        Map<String, Object> data = new HashMap<>();
        data.put("data", gson.toJson(params));
        String html = this._getHtml(PhotoFullSizeURL, data);
        if (isDebugging)
            System.out.println("pageText: " + html);
        // Starts at 1 so the loop runs at least once; indexOf returning -1, or 0, ends it.
        int jsonStartIndex = 1;
        String fullImageUrl = null;
        while (jsonStartIndex > 0 && fullImageUrl == null) {
            jsonStartIndex = html.indexOf("\"image\":{\"");
            if (jsonStartIndex > 0) {
                // Cuts the text past the ten-character marker, so the next search finds the
                // following image object.
                html = html.substring(jsonStartIndex + 10);
                // At least 40 characters must follow the marker here, and 500 for the url window
                // below, or substring throws.
                String chunkText = html.substring(0, 40);
                if (chunkText.contains(pid)) {
                    String target = Pattern.quote("\"url\":\"") + "(.*?)" + Pattern.quote("\"");
                    // Wraps the raw match in a JSON object and reads it back, so JSON escapes such
                    // as \/ are decoded by the parser.
                    fullImageUrl = "{\"url\":\"" + Utils.getTextBetween(html.substring(0, 500), target) + "\"}";
                    fullImageUrl = (new JSONObject(fullImageUrl)).getString("url");
                    if (this.isDebugging)
                        System.out.println("fullsizeUrl: " + fullImageUrl);
                }
            }
        }
        return fullImageUrl;
    }


    public OkHttpClient getClient() {
        return this.client;
    }

    public String getClientString() {
        return this.clientString;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Returns the live map, so a caller's changes affect every later request that merges defaults.
     */
    public Map<String, Object> getDefaultPayload() {
        return this.defaultPayload;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFb_dtsg() {
        return this.fb_dtsg;
    }

    /**
     * Requests two notifications and returns the payload object, or null on any failure.
     */
    public JSONObject getGeneralNotifications() {
        Map<String, Object> data = new HashMap<>();
        data.put("length", 2);
        try {
            return this._get(AppPreferences.getGETNotificationUrl(), data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up to five group members matching query. _get4edges is called with usePayload false,
     * so defaults are not merged and the needed tokens are added here. Parsing stops at the first
     * failure, but suggestions already added stay in the list, which is empty rather than null on
     * error.
     */
    public List<FriendSuggestion> getGroupSuggestionSync(String query, String groupId) {
        List<FriendSuggestion> suggestion = new ArrayList<>();
        Map<String, Object> data = new HashMap<>();
        data.put("group_id", groupId);
        data.put("max_result", 5);
        data.put("q", query);
        data.put("m_sess", "");
        data.put("fb_dtsg_ag", this.dtsg_ag);
        data.put("__user", this.uid);
        data.put("__req", 10);
        data.put("__a", this.__ajax__);
        data.put("__ajax__", this.__ajax__);
        try {
            JSONObject payload = this._get4edges(TagGroupApiMobileUrl, data, false);
            JSONArray suggestionPayload = payload.getJSONArray("payload");
            for (int i = 0; i < suggestionPayload.length(); i++) {
                suggestion.add(new FriendSuggestion(suggestionPayload.getJSONObject(i)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suggestion;
    }

    public Gson getGson() {
        return this.gson;
    }

    /**
     * Posts to the contact list URL with the user id appended and turns every member of the
     * payload object into a FriendNative via Gson. Any failure gives null rather than a partial
     * list.
     */
    public List<FriendNative> getListContacts() {
        Map<String, Object> data = new HashMap<>();
        try {
            JSONObject payload = this._post(Utils.applicationContext.getString(R.string.contact_list_url) + this.uid, data, false);
            Iterator<String> it = payload.keys();
            List<FriendNative> friends = new ArrayList<>();
            while (it.hasNext()) {
                JSONObject jsonObject = payload.getJSONObject(it.next());
                if (isDebugging)
                    System.out.println("getListContacts: " + jsonObject);
                friends.add(gson.fromJson(jsonObject.toString(), FriendNative.class));
            }
            return friends;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches friend data and the online buddy list in one call; each friend gets priority 2 if it
     * is listed online and 0 otherwise. It is sent with customePayload true, so only the fields
     * put here travel.
     */
    public List<FriendNative> getOnlineFriends() {
        Map<String, Object> data = new HashMap<>();
        data.put("data_fetch", true);
        data.put("send_full_data", true);
        data.put("__ajax__", this.__ajax__);
        data.put("__a", this.__ajax__);
        data.put("fb_dtsg", this.fb_dtsg);
        data.put("__user", this.uid);
        data.put("m_sess", "");
        data.put("__req", "b");

        try {
            JSONObject payload = this._post("https://m.facebook.com/buddylist_update.php", data, true);
            if (isDebugging)
                System.out.println("getOnlineFriends payload: " + payload.toString());
            JSONArray buddyList = payload.getJSONArray("buddylist");
            JSONObject friend_data = payload.getJSONObject("friend_data");
            // Online ids are kept as strings so they match the string keys of friend_data.
            // Example: buddylist [{id:42}] with friend_data keys 42 and 7 gives priorities 2 and
            // 0.
            Map<String, Integer> onlines = new HashMap<>();
            if (buddyList != null && buddyList.length() > 0) {
                for (int i = 0; i < buddyList.length(); i++) {
                    onlines.put(String.valueOf(buddyList.getJSONObject(i).getLong("id")), 1);
                }
            }

            List<FriendNative> friends = new ArrayList<>();
            String userId;
            FriendNative friend;
            for (Iterator<String> it = friend_data.keys(); it.hasNext(); ) {
                // A friend that fails to parse is skipped without stopping the rest of the loop.
                try {
                    userId = it.next();
                    JSONObject info = friend_data.getJSONObject(userId);
                    friend = gson.fromJson(info.toString(), FriendNative.class);
                    friend.setId(userId);
                    friend.priority = onlines.containsKey(userId) ? 2 : 0;
                    friends.add(friend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return friends;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPasswd() {
        return this.passwd;
    }

    /**
     * Loads the full-size photo page and returns the redirect target found in its
     * document.location.href script, with Facebook escapes and \/ sequences undone.
     */
    public String getPhotoFullSizeURL(String photoId) throws IOException {
        String html = this._getHtml("https://m.facebook.com/photo/view_full_size/?fbid=" + photoId, new HashMap());
        String target = unescapeFacebook(Utils.getTextBetween(html, Pattern.quote("document.location.href=\"") + "(.*?)" + Pattern.quote("\"")));
        return target.replace("\\/", "/");
    }

    /**
     * Same pattern as getGroupSuggestionSync, but against the people search endpoint with a user
     * filter and the viewer's id.
     */
    public List<FriendSuggestion> getSuggestionSync(String query) {
        List<FriendSuggestion> suggestion = new ArrayList();
        Map<String, Object> data = new HashMap<>();
        data.put("viewer", this.uid);
        data.put("filter[0]", "user");
        data.put("max_result", 5);
        data.put("context", "topics");
        data.put("q", query);
        data.put("m_sess", "");
        data.put("fb_dtsg_ag", this.dtsg_ag);
        data.put("__user", this.uid);
        data.put("__req", 10);
        data.put("__a", this.__ajax__);
        data.put("__ajax__", this.__ajax__);
        try {
            JSONObject payload = this._get4edges(TagApiMobileUrl, data, false);
            JSONArray suggestionPayload = payload.getJSONArray("payload");
            for (int i = 0; i < suggestionPayload.length(); i++) {
                suggestion.add(new FriendSuggestion(suggestionPayload.getJSONObject(i)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suggestion;
    }

    /**
     * Starts an asynchronous search and always returns null; results reach callback. A query
     * shorter than two characters sends nothing.
     */
    public JSONArray getSuggestions(String q, Callback callback) {
        if (q == null || q.length() < 2) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("value", q);
        data.put("context", "context");
        data.put("viewer", this.uid);
        data.put("filter[0]", "page");
        data.put("filter[1]", "user");
        data.put("context_id", this.uid);
        try {
            this._getAsync(AppPreferences.getSearchUrl(), data, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests the first two inbox threads starting at offset 0, or returns null on failure.
     */
    public JSONObject getThreadInfo() {
        Map<String, Object> data = new HashMap<>();
        data.put("client", "jewel");
        data.put("inbox[offset]", 0);
        data.put("inbox[limit]", 2);
        try {
            return this._get(AppPreferences.getGetThreadInfoUrl(), data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    /**
     * Returns the profile for userId from the reply's profiles object, or null when the request
     * fails or that id is missing.
     */
    public JSONObject getUserInfo(String userId) {
        Map<String, Object> data = new HashMap<>();
        data.put("ids[0]", userId);
        try {
            return this._get(AppPreferences.getChatUserInfoUrl(), data, false).getJSONObject("profiles").getJSONObject(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Long-polls the online-time endpoint. A msg reply returns the buddyList from the second ms
     * entry. fullReload retries with the default sticky token and pool, and lb retries with the
     * ones given in lb_info. The retry passes isRetry true, so at most one retry happens, and any
     * other reply yields null.
     */
    public JSONObject getUserOnlineTime(boolean isRetry, String sticky, String pool) {
        Map<String, Object> data = new HashMap<>();
        data.put("channel", "p_" + this.uid);
        data.put("clientid", this.clientUUId);
        data.put("uid", this.uid);
        data.put("msgs_recv", 0);
        data.put("viewer_uid", this.uid);
        // An empty sticky or pool falls back to the string resource defaults.
        data.put(Utils.applicationContext.getString(R.string.edge_sticky_token_key), Utils.isEmpty(sticky) ? Utils.applicationContext.getString(R.string.edge_sticky_token) : sticky);
        data.put(Utils.applicationContext.getString(R.string.edge_sticky_pool_key), Utils.isEmpty(pool) ? Utils.applicationContext.getString(R.string.edge_sticky_pool) : pool);
        data.put(Utils.applicationContext.getString(R.string.edge_sticky_state_key), Utils.applicationContext.getString(R.string.edge_sticky_state_active_value));
        try {
            JSONObject payload = this._get4edges(Utils.applicationContext.getString(R.string.edge_online_time_pull), data, false);

            if ("msg".equals(payload.getString("t"))) {
                return payload.getJSONArray("ms").getJSONObject(1).getJSONObject("buddyList");
            } else if ("fullReload".equals(payload.getString("t")) && !isRetry) {
                return getUserOnlineTime(true, null, null);
            } else if ("lb".equals(payload.getString("t")) && !isRetry) {
                JSONObject lb = payload.getJSONObject("lb_info");
                return getUserOnlineTime(true, lb.getString("sticky"), lb.getString("pool"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts for one video's details and pulls out the thumbnail, the duration and four stream URLs
     * by regex. Any value not found stays null. A new VideoDetailsData is always returned; a
     * failure only leaves fields empty.
     */
    public VideoDetailsData getVideoDetails(String videoId) {
        Map<String, Object> data = new HashMap<>();
        data.put("originalmediaid", videoId);

        String videoHDUrl = null;
        String videoSDUrl = null;
        String noLimitHD = null;
        String noLimitSD = null;
        String durationStr = null;
        String thumbnail = null;
        try {
            // Pauses 200 ms before each request. An interruption is caught by the outer handler
            // and leaves every field null.
            Thread.sleep(200);
            JSONObject videoDetailPayload = this._post_text(VideoDetailsUrl.replace("VIDEO_ID", videoId), data, false);
            if (isDebugging)
                System.out.println("object: " + videoDetailPayload);
            // Thumbnail parsing has its own try, so a failure there does not stop the duration and
            // URL extraction.
            try {
                JSONObject video = videoDetailPayload.getJSONObject("payload").getJSONObject("video");
                String target = Pattern.quote("src=\\\"") + "(.*?)" + Pattern.quote("\\\"");
                thumbnail = Utils.getTextBetween(video.toString(), target);
                thumbnail = unescapeFacebook(thumbnail);
                if (isDebugging)
                    System.out.println("thumbnail: " + thumbnail + video.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // jsmods is searched as one serialised string, so the patterns below match its escaped
            // text.
            String jsmods = videoDetailPayload.get("jsmods").toString();
            if (jsmods.contains("aria-label=\\\"Video,")) {
                String target = Pattern.quote("aria-label=\\\"Video,") + "(.*?)" + Pattern.quote("\\\"");
                durationStr = Utils.getTextBetween(jsmods, target);
                durationStr = unescapeFacebook(durationStr);
                // Keeps the second ':'-separated piece. A text without ':' makes chunk[1] throw,
                // which the outer catch absorbs, leaving the later fields null.
                String[] chunk = durationStr.split(":");
                durationStr = chunk[1];
                if (isDebugging)
                    System.out.println("duration: " + durationStr);
            }
            // Each key block is independent, and a missing key leaves its variable null.
            if (jsmods.contains("hd_src_no_ratelimit")) {
                String target = Pattern.quote("\"hd_src_no_ratelimit\":\"") + "(.*?)" + Pattern.quote("\"");
                noLimitHD = Utils.getTextBetween(jsmods, target);
                noLimitHD = unescapeFacebook(noLimitHD);
                noLimitHD = noLimitHD.replace("\\/", "/");
            }
            if (jsmods.contains("sd_src_no_ratelimit")) {
                String target = Pattern.quote("\"sd_src_no_ratelimit\":\"") + "(.*?)" + Pattern.quote("\"");
                noLimitSD = Utils.getTextBetween(jsmods, target);
                noLimitSD = unescapeFacebook(noLimitSD);
                noLimitSD = noLimitSD.replace("\\/", "/");
            }
            // This contains test also passes when only hd_src_no_ratelimit is present; the quoted
            // pattern then requires the exact key.
            if (jsmods.contains("hd_src")) {
                String target = Pattern.quote("\"hd_src\":\"") + "(.*?)" + Pattern.quote("\"");
                videoHDUrl = Utils.getTextBetween(jsmods, target);
                videoHDUrl = unescapeFacebook(videoHDUrl);
                videoHDUrl = videoHDUrl.replace("\\/", "/");
            }
            if (jsmods.contains("sd_src")) {
                String target = Pattern.quote("\"sd_src\":\"") + "(.*?)" + Pattern.quote("\"");
                videoSDUrl = Utils.getTextBetween(jsmods, target);
                videoSDUrl = unescapeFacebook(videoSDUrl);
                videoSDUrl = videoSDUrl.replace("\\/", "/");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        VideoDetailsData videoDetailsData = new VideoDetailsData(videoId, noLimitHD, noLimitSD, videoHDUrl, videoSDUrl);
        videoDetailsData.setThumbnail(thumbnail);
        videoDetailsData.setDuration(durationStr);
        return videoDetailsData;
    }

    public boolean isDebugging() {
        return this.isDebugging;
    }

    /**
     * Reacts to a post, with reactionType defaulting to "1" when empty. It returns the reply's
     * payload object on success and an empty string on failure, so callers must check the type.
     */
    public Object likeAPost(String postId, String reactionType) {
        if (Utils.isEmpty(reactionType)) {
            reactionType = "1";
        }
        Map<String, Object> data = new HashMap<>();
        data.put("ft[top_level_post_id]", postId);
        data.put("ft[tl_objid]", postId);
        data.put("ft_ent_identifier", postId);
        data.put("instance_id", "u_fetchstream_2_z");
        data.put("root_id", "u_fetchstream_2_29");
        data.put("reaction_type", reactionType);
        try {
            return this._post("https://www.facebook.com/ufi/reaction", data, false);
        } catch (Exception ex) {
            if (this.isDebugging) {
                ex.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Adds a page fan through the page status endpoint. The result is discarded, and errors are
     * printed only while debugging.
     */
    public void likeApage(String pageId) {
        Map<String, Object> data = new HashMap<>();
        data.put("fbpage_id", pageId);
        data.put("add", true);
        data.put("reload", false);
        data.put("fan_origin", "page_timeline");
        data.put("fan_source", "");
        data.put("actor_id", this.uid);
        try {
            this._post("https://www.facebook.com/ajax/pages/fan_status.php", data, false);
        } catch (Exception ex) {
            if (this.isDebugging) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Takes the user id from the stored cookie, records it globally and rewrites the
     * defaultPayload entries, including the user id. With no c_user cookie nothing changes. The
     * result is false whether or not the cookie held a user id.
     */
    public boolean login() {
        String cookie = AppPreferences.getCookie();
        if (cookie != null && cookie.contains("c_user=")) {
            // Same c_user extraction as the scraping constructor; a ';' must follow the id.
            int i = cookie.indexOf("c_user=") + 7;
            this.uid = cookie.substring(i, cookie.indexOf(";", i));
            AppPreferences.setGlobalUserId(this.uid);
            this.defaultPayload.put(AppPreferences.getClient_user_id_param(), this.uid);
            this.defaultPayload.put(AppPreferences.getClient_fbdtsg_params(), this.fb_dtsg);
            this.defaultPayload.put(AppPreferences.getClient_rev_param(), this.__rev);
            this.defaultPayload.put(AppPreferences.getClient_seq_param(), this.seq);
            this.defaultPayload.put(AppPreferences.getClient_AJAX_param(), this.__ajax__);
            this.defaultPayload.put(AppPreferences.getClient_req_counter_param(), this.req_counter);
            this.defaultPayload.put(AppPreferences.getClient_a_param(), 1);
            this.clientString = AppPreferences.getClient_clientString_param();
            if (this.isDebugging) {
                System.out.println(this.uid);
            }
        }
        return false;
    }

    /**
     * Marks all notifications read, and returns true only when the reply contains payload.
     */
    public boolean markAllNotificationAsRead() {
        Map<String, Object> data = new HashMap<>();
        data.put("read", true);
        try {
            JSONObject payload = this._post_text(Utils.applicationContext.getString(R.string.mark_read_all_url), data, false);
            if (isDebugging)
                Log.e("Client", "object: " + payload);
            if (payload != null && payload.has("payload")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts a comment or a reply. For a reply, parent_comment_id joins both ids with an
     * underscore, so 100 and 200 give 100_200. Photo and video attachments are added only when
     * given. The reply is ignored, so only exceptions signal failure.
     */
    public void postComment(String cmtId, String cmtIdReply, String cmt, String attachPhotoID, String attachVideoID) throws IOException, JSONException {
        String parentCommentId = Utils.isEmpty(cmtIdReply) ? "" : String.format("%s_%s", cmtId, cmtIdReply);
        Map<String, Object> data = new HashMap<>();
        data.put("ft_ent_identifier", cmtId);
        data.put("comment_text", cmt);
        data.put(AppPreferences.getClient_source_param(), 21);
        data.put("reply_fbid", cmtIdReply);
        data.put("client_id", this.clientId);
        if (!Utils.isEmpty(parentCommentId)) {
            data.put("parent_comment_id", parentCommentId);
        }
        data.put("attached_sticker_fbid", "0");
        if (!Utils.isEmpty(attachPhotoID)) {
            data.put("attached_photo_fbid", attachPhotoID);
        }
        if (!Utils.isEmpty(attachVideoID)) {
            data.put("attached_video_fbid", attachVideoID);

        }
        data.put("is_live_streaming", "is_live_streaming");
        this._post_no_payload(AppPreferences.getPostCommentUrl(), data);
    }

    /**
     * Posts a GIF or photo comment. All attachment ids start as "0"; then gifId goes in as
     * attached_share_url or, when it is empty, attachPhotoID replaces the photo id.
     */
    public void postCommentGif(String cmtId, String cmtIdReply, String gifId, String attachPhotoID) throws IOException, JSONException {
        String parentCommentId = Utils.isEmpty(cmtIdReply) ? "" : String.format("%s_%s", cmtId, cmtIdReply);
        Map<String, Object> data = new HashMap<>();
        data.put("ft_ent_identifier", cmtId);
        data.put("comment_text", "");
        data.put(AppPreferences.getClient_source_param(), 21);
        data.put("reply_fbid", cmtIdReply);
        data.put("client_id", this.clientId);
        if (!Utils.isEmpty(parentCommentId)) {
            data.put("parent_comment_id", parentCommentId);
        }

        data.put("attached_sticker_fbid", "0");
        data.put("attached_photo_fbid", "0");
        data.put("attached_video_fbid", "0");
        data.put("attached_file_fbid", "0");
        data.put("privacy_value", "0");
        if (!Utils.isEmpty(gifId)) {
            data.put("attached_share_url", gifId);
        } else {
            data.put("attached_photo_fbid", attachPhotoID);
        }
        data.put("is_live_streaming", "false");
        JSONObject object = this._post_no_payload(AppPreferences.getPostCommentUrl(), data);
        // Throws JSONException when the reply has no jsmods object; this is the only check made on
        // the result.
        object.getJSONObject("jsmods");
    }

    /**
     * Publishes a status to feedId, or to the user's own timeline when feedId is empty, with
     * optional images, attachments and tags packed by PostParms into the variables JSON. It always
     * returns null, and failures surface as exceptions.
     */
    public String postUpdateStatus(String feedId, String statusText, List<String> imageIds, List<String> attachIds, List<String> taggingIds) throws IOException, JSONException {
        if (Utils.isEmpty(feedId))
            feedId = this.uid;
        // taggingIds must be non-null while debugging, since size() is called before the null
        // check below.
        if (isDebugging)
            Log.e("postUpdateStatus", "taggingIds: " + taggingIds.size());
        Map<String, Object> data = new HashMap<>();
        PostParms postParms = new PostParms(feedId, UUID.randomUUID().toString(), statusText, AppPreferences.getPrivacy(), imageIds, attachIds, null);
        if (taggingIds != null && taggingIds.size() > 0) {
            postParms.input.setWith_tags_ids(taggingIds);
        }
        data.put("variables", gson.toJson(postParms));
        // Debugging is refreshed from the application first, because that flag decides which
        // endpoint receives the post.
        this.setDebugging(FacebookLightApplication.isDebugging);
        if (isDebugging) {
            this._post("https://www.facebook.com/webgraphql/mutation/?doc_id=1931212663571278&dpr=2", data, false);
        } else {
            this._post(AppPreferences.getPostURL(), data, false);
        }
        return null;
    }

    /**
     * Sends a message to a user or, with isGroup, to a thread. One generated id serves as both
     * offline_threading_id and message_id, and entries from upload metadata become indexed
     * attachment fields. It returns true only when the reply's actions array is non-empty. An
     * IOException gives false, while a JSONException propagates to the caller.
     */
    public boolean send(String sendId, String content, boolean isGroup, JSONArray imageIds) throws JSONException {
        String generatedThreadingId = Utils.generateOfflineThreadingID();
        long timestamp = Utils.now();
        Map data = new HashMap();
        data.put("client", this.clientString);
        data.put("action_type", "ma-type:user-generated-message");
        data.put("ephemeral_ttl_mode", "0");
        data.put("tag[0]", "web:trigger:fb_header_dock:jewel_thread");
        data.put("ui_push_phase", "C3");
        data.put("timestamp", timestamp);
        data.put(AppPreferences.getClient_source_param(), "source:chat:web");
        // An empty content leaves body out, as for attachment-only messages.
        if (!Utils.isEmpty(content)) {
            data.put("body", content);
        }
        data.put("offline_threading_id", generatedThreadingId);
        data.put("message_id", generatedThreadingId);
        data.put("specific_to_list[0]", "fbid:" + sendId);
        data.put("specific_to_list[1]", "fbid:" + this.uid);
        data.put("__ajax__", this.__ajax__);
        if (isGroup) {
            data.put("thread_fbid", sendId);
        } else {
            data.put("other_user_fbid", sendId);
        }

        if (imageIds != null) {
            int i = 0;
            int videoId = 0;
            int audioId = 0;
            data.put("has_attachment", true);
            // Separate counters index each array. Example: [{image_id:5},{video_id:7},{file_id:9}]
            // gives image_ids[0]=5, video_ids[0]=7 and file_ids[0]=9. gif_ids reuse the image
            // counter i, and file and audio entries share audioId.
            for (int j = 0; j < imageIds.length(); j++) {
                JSONObject jsonImage = imageIds.getJSONObject(j);
                if (jsonImage.has("image_id")) {
                    data.put("image_ids[" + i + "]", jsonImage.get("image_id"));
                    i++;
                }
                if (jsonImage.has("gif_id")) {
                    data.put("gif_ids[" + i + "]", jsonImage.get("gif_id"));
                } else if (jsonImage.has("video_id")) {
                    data.put("video_ids[" + videoId + "]", jsonImage.get("video_id"));
                    videoId++;
                } else {

                    if (jsonImage.has("file_id")) {
                        data.put("file_ids[" + audioId + "]", jsonImage.get("file_id"));
                    } else {
                        // An entry with none of the gif, video, file or audio keys is skipped
                        // here, after any image id it held has already been added.
                        if (!jsonImage.has("audio_id"))
                            continue;
                        data.put("audio_ids[" + 0 + "]", jsonImage.get("audio_id"));
                    }
                    audioId++;
                }
            }
        }
        try {
            JSONObject objects = this._post(AppPreferences.getSendUrl(), data, false);
            if (this.isDebugging) {
                System.out.println("Payload: " + objects);
            }
            if (objects != null && objects.getJSONArray("actions").length() > 0) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uploads each file on its own through _postfile, collects every reply's metadata array, then
     * sends one message with all of them. A file whose upload fails is printed and left out, and
     * the message is still sent.
     */
    public void sendFile(String sendId, String content, List<File> files, boolean isGroup) throws JSONException {
        List<JSONArray> imageIds = new ArrayList<>();
        JSONArray uploadResponse;
        for (File file : files) {
            try {
                List<File> filess = new ArrayList();
                filess.add(file);
                // Each upload sends a single-file list with no extra fields; _postfile adds the
                // session tokens itself.
                uploadResponse = this._postfile(AppPreferences.getUploadURL(), new HashMap<>(), filess, null, null).getJSONArray("metadata");
                if (this.isDebugging) {
                    System.out.println(uploadResponse);
                }
                imageIds.add(uploadResponse);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.send(sendId, content, isGroup, Utils.concatArray(imageIds));
    }

    /**
     * Uri counterpart of sendFile that uploads each entry through _post_uri.
     */
    public void sendUris(String sendId, String content, List<Uri> files, boolean isGroup) throws JSONException {
        List<JSONArray> imageIds = new ArrayList<>();
        JSONArray uploadResponse;
        for (Uri fileuri : files) {
            try {
                List<Uri> filess = new ArrayList();
                filess.add(fileuri);
                uploadResponse = this._post_uri(AppPreferences.getUploadURL(), new HashMap<>(), filess, null, null).getJSONArray("metadata");
                if (this.isDebugging) {
                    System.out.println(uploadResponse);
                }
                imageIds.add(uploadResponse);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.send(sendId, content, isGroup, Utils.concatArray(imageIds));
    }

    /**
     * Replaces the HTTP client used by every later request from this instance.
     */
    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public void setClientString(String clientString) {
        this.clientString = clientString;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDebugging(boolean isDebugging) {
        this.isDebugging = isDebugging;
    }

    /**
     * Replaces the shared base map; generatePayload and login() then read and write the new map.
     */
    public void setDefaultPayload(Map<String, Object> defaultPayload) {
        this.defaultPayload = defaultPayload;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Changes only the field; the fb_dtsg entry already in defaultPayload stays until login()
     * rewrites it. _postfile, getOnlineFriends and _setttstamp read the field directly.
     */
    public void setFb_dtsg(String fb_dtsg) {
        this.fb_dtsg = fb_dtsg;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    /**
     * Like setFb_dtsg, this updates only the field, which _postfile reads directly.
     */
    public void setRev(String rev) {
        this.__rev = rev;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Sets chat visibility, 1 for on and 0 for off; the result is false whatever happens.
     */
    public boolean turnOfflineOnline(boolean isSet) {
        Map<String, Object> data = new HashMap<>();
        data.put("visibility", isSet ? 1 : 0);
        try {
            this._post_text(Utils.applicationContext.getString(R.string.turn_on_on_chat_url), data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Registers a remote GIF by URL with the upload endpoint, then sends its metadata as a message
     * with no text.
     */
    public void uploadAndSendGif(String sendId, String imageUrl, boolean isGroup) throws IOException, JSONException {
        Map<String, Object> data = new HashMap();
        data.put("attribution_app_id", "YOUR_ATTRIBUTION_APP_ID");
        data.put("external_image_url", imageUrl);
        data.put("preview_url", imageUrl);
        data.put("source[url]", imageUrl);
        data.put("source[mimeType]", "image/gif");
        List<JSONArray> imageIds = new ArrayList<>();
        imageIds.add(this._post(AppPreferences.getUploadURL(), data, false).getJSONArray("metadata"));
        this.send(sendId, "", isGroup, Utils.concatArray(imageIds));
    }

    /**
     * Uploads a local GIF Uri as a multipart file and sends it; the Uri also fills the URL fields,
     * where it is sent as its toString.
     */
    public void uploadAndSendUriGif(String sendId, Uri imageUri, boolean isGroup) throws IOException, JSONException {
        Map<String, Object> data = new HashMap();
        data.put("attribution_app_id", "YOUR_ATTRIBUTION_APP_ID");
        data.put("external_image_url", imageUri);
        data.put("preview_url", imageUri);
        data.put("source[url]", imageUri);
        data.put("source[mimeType]", "image/gif");
        List<JSONArray> imageIds = new ArrayList<JSONArray>();
        List<Uri> files = new ArrayList<>();
        files.add(imageUri);
        imageIds.add(this._post_uri(AppPreferences.getUploadURL(), data, files, null, null).getJSONArray("metadata"));
        this.send(sendId, "", isGroup, Utils.concatArray(imageIds));
    }

    /**
     * Uploads one file for a feed post and returns the photoID from the reply, or null on failure.
     */
    public String uploadFile2Post(File file) {
        List<File> files = new ArrayList<>();
        JSONObject responses;
        Map<String, Object> data = new HashMap<>();
        data.put(AppPreferences.getClient_target_param(), this.uid);
        data.put(AppPreferences.getClient_source_param(), 13);
        data.put("profile_id", this.uid);
        data.put("waterfallxapp", "web_react_composer");
        files.add(file);
        try {
            responses = this._postfile(AppPreferences.getRequestUploadFeedUrl(), data, files, null, null);
            if (this.isDebugging) {
                System.out.println(responses);
            }
            return responses.getString("photoID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uploads a photo for use in a comment and returns its fbid, or 0 on failure.
     */
    public Long uploadPhotoForComment(File file) {
        Map<String, Object> data = new HashMap<>();
        data.put("allow_spherical_photo", "true");
        data.put("profile_id", this.uid);
        data.put(AppPreferences.getClient_target_param(), this.uid);
        data.put(AppPreferences.getClient_source_param(), 19);
        List<File> files = new ArrayList<>();
        files.add(file);
        try {
            JSONObject responses = this._postfile(AppPreferences.getCommentImageUploadURL(), data, files, null, null);
            return responses.getLong("fbid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Uri counterpart of uploadPhotoForComment, uploading through _post_uri.
     */
    public Long uploadPhotoUriForComment(Uri imageUri) {
        Map<String, Object> data = new HashMap<>();
        data.put("allow_spherical_photo", "true");
        data.put("profile_id", this.uid);
        data.put(AppPreferences.getClient_target_param(), this.uid);
        data.put(AppPreferences.getClient_source_param(), 19);
        List<Uri> files = new ArrayList();
        files.add(imageUri);
        try {
            JSONObject responses = this._post_uri(AppPreferences.getCommentImageUploadURL(), data, files, null, null);
            return responses.getLong("fbid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Uri counterpart of uploadFile2Post, returning photoID or null.
     */
    public String uploadUri2Post(Uri imageUri) {
        List<Uri> files = new ArrayList<>();
        JSONObject responses;
        Map<String, Object> data = new HashMap<>();
        data.put(AppPreferences.getClient_target_param(), this.uid);
        data.put(AppPreferences.getClient_source_param(), 13);
        data.put("profile_id", this.uid);
        data.put("waterfallxapp", "web_react_composer");
        files.add(imageUri);
        try {
            responses = this._post_uri(AppPreferences.getRequestUploadFeedUrl(), data, files, null, null);
            if (this.isDebugging) {
                System.out.println(responses);
            }
            return responses.getString("photoID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uploads a video in three steps and returns its video id. An init request returns video_id,
     * the file is then posted in chunks of up to 1 MB, and for comments a final request finishes
     * it. An empty extension defaults to mp4.
     */
    public Long uploadVideoForComment(File file, boolean isComment) throws IOException, JSONException {
        String origin = isComment ? "comment" : "album_uploader";
        String referer = isComment ? "feed_story" : "feedx";
        String waterfallID = Utils.randomString(32);
        String extension = Utils.getFileExtension(file.getAbsolutePath());
        if (Utils.isEmpty(extension))
            extension = "mp4";
        long videoID;
        JSONObject responses;
        Map<String, Object> parms;

        Map<String, Object> data = new HashMap<>();
        data.put(AppPreferences.getClient_target_param(), this.uid);
        data.put("supports_chunking", true);
        data.put(AppPreferences.getClient_source_param(), origin);
        data.put("composer_entry_point_ref", referer);
        data.put("file_size", file.length());
        data.put("file_extension", extension);
        data.put("supports_file_api", true);
        data.put("waterfall_id", waterfallID);
        data.put("creator_product", 2);
        data.put("spherical", false);
        videoID = (this._post(AppPreferences.getPostVideoInitURL(), data, false)).getLong("video_id");
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            int read = 0;
            byte[] buffer = new byte[1024 * 1024];// 1MB
            long offset = 0;
            while ((read = inputStream.read(buffer)) != -1) {
                parms = new HashMap<>();
                parms.put("video_id", videoID);
                parms.put("start_offset", offset);
                parms.put(AppPreferences.getClient_source_param(), origin);
                parms.put("composer_entry_point_ref", referer);
                parms.put(AppPreferences.getClient_target_param(), this.uid);
                parms.put("waterfall_id", waterfallID);
                parms.put("supports_chunking", true);
                parms.put("upload_speed", 500);
                // Offsets advance by the bytes actually read, so a short read mid-file still gives
                // contiguous ranges. Example: 2621440 bytes give the ranges 0 to 1048576, 1048576
                // to 2097152, and 2097152 to 2621440.
                parms.put("partition_start_offset", offset);
                offset += read;
                parms.put("partition_end_offset", offset);
                // Only the first read bytes of the reused buffer are sent.
                RequestBody videoChunk = RequestBody.create(MediaType.parse("application/octet-stream"), buffer, 0, read);
                responses = this._postfile(AppPreferences.getPostVideoReceiveURL(), parms, null, videoChunk, null);
                if (this.isDebugging) {
                    System.out.println("payload: " + responses);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A chunk failure is printed and rethrown; the finally block closes the stream either
            // way.
            throw ex;
        } finally {
            if (inputStream != null)
                inputStream.close();
        }

        // Only comment uploads send the finishing request; album uploads return after the last
        // chunk.
        if (isComment) {
            parms = new HashMap<>();
            parms.put("video_id", videoID);
            parms.put(AppPreferences.getClient_source_param(), origin);
            parms.put("composer_entry_point_ref", referer);
            parms.put(AppPreferences.getClient_target_param(), this.uid);
            parms.put("waterfall_id", waterfallID);
            parms.put("supports_chunking", true);
            parms.put("creator_product", 2);
            this._post("https://vupload-edge.facebook.com/ajax/video/upload/requests/post", parms, false);
        }
        return videoID;
    }

    public static void main(String[] args) {
    }

    /**
     * Debug interceptor that prints each request's URL, connection and URL-decoded body, then the
     * response URL, the elapsed time and the headers.
     */
    class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            long t1 = System.nanoTime();
            System.out.println("OkHttp" + String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.body()));

            // The body is written into a separate buffer for printing; the original request is the
            // one that proceeds.
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            System.out.println(URLDecoder.decode(buffer.readUtf8()));
            Response response = chain.proceed(request);

            // Elapsed time in milliseconds; 12,500,000 ns divided by 1e6 gives 12.5 ms.
            long t2 = System.nanoTime();
            System.out.println("OkHttp" + String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));

            return response;
        }
    }
}
