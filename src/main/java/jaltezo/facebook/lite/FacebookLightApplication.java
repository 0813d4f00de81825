/*
 * Acts as the process-wide Application and as a store of static state that the rest of the app
 * reads directly: site addresses, stylesheet names, flags, unread counters, notification
 * bookkeeping and lazily built OkHttp clients. onCreate runs first and sets the debug flag, a
 * main-thread Handler, the Utils context, the device checks and the notification collections. The
 * static helpers that cancel notifications depend on those collections, so they must not run
 * before onCreate. getFbApiClient builds an API client from the WebView cookies of FBHOST. The
 * HTTP getters share one 25-second client, derive per-listener copies from it, and keep a separate
 * 3-second client.
 */
package jaltezo.facebook.lite;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qualalia.android.ApplicationLoader;
import com.squareup.leakcanary.LeakCanary;

import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.util.AppPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import nl.almelor.saxrssreader.Client;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Almost every member is static, so any component can read or change this state without holding a
 * reference to the Application instance.
 */
public class FacebookLightApplication extends ApplicationLoader {
    public static final String OTHER_CSS_REMOTE_FILENAME = "all_style_css.css";
    public static final String NEW_MESSAGE_ACTION = "new_message";
    public static final String NEW_FRIEND_REQUEST_ACTION = "new_friend_request";
    public static final String NEW_NEWSFEED_ACTION = "new_newsfeed";
    public static final String NEW_NOTIFICATION_ACTION = "new_notification";
    /**
     * Mutable, non-final strings and counters; the counters start at zero when the process starts.
     */
    public static String ajax = "";
    public static int newsfeedCount = 0;
    public static int messageCount = 0;
    public static int notificationCount = 0;
    public static int friendRequestCount = 0;

    public static boolean isSamsung22Device;

    public static final String IDARK_CSS_REMOTE_FILENAME = "idark.css";

    public static final String TDARK_CSS_REMOTE_FILENAME = "tdark.css";

    public static FirebaseAnalytics mFirebaseAnalytics;

    public static String profileImage;

    /**
     * Set in onCreate: 20 normally, 1 when the build is debuggable.
     */
    public static int NOADS_PREVIEW_TIME;

    public static final String INSTHOST = "https://instagram.com";

    public static final String NIGHT_CSS_REMOTE_FILENAME = "night_mode.css";
    public static final String NOTIFICATION_ACTION = "from_notification";
    public static final String NOTIFICATION_URL = "url_from_notification";
    /**
     * Not final, unlike most of the addresses here, so it can be reassigned at runtime.
     */
    public static String MESSAGE_NOTIFICATION_LINK = "https://m.facebook.com/mobile/messages/jewel/content/?spinner_id=u_0_b";
    public static String NOTIFICATION_NOTIFICATION_LINK = "http://m.facebook.com/notifications";
    public static boolean isSupportVideoCall;
    public static boolean isApiOke;
    public static final int QUICK_BAR_NOTIFICATION_ID = 1231;
    public static boolean mainActivityIsRunning = false;
    public static boolean isChatScreenOpening = false;
    public static boolean isInitAds = false;
    public static boolean isShowAds;
    public static boolean isDebugging;
    public static boolean isTgkillAndroid4Crashed;
    public static boolean isTgkill5Crashed;
    public static String HOST;
    public static String HOST_U;
    public static final String FB_MESSAGE_URL = "https://m.facebook.com/messages";
    public static final String FB_MESSAGE_URL_DESKTOP = "https://www.messenger.com";
    public static final String FBHOST = "https://m.facebook.com";
    public static final String FB_GAME = "https://m.facebook.com/appcenter/?ref=bookmarks";
    public static final String FB_FRIEND_URL = FBHOST + "/friends";
    public static final String FB_FRIEND_REQUEST_URL = FBHOST
            + "/friends/center/requests";
    public static final String FB_PHOTO_URL = FBHOST + "/profile.php?v=photos&soft=composer";
    public static final String FB_GROUPS = FBHOST + "/groups/?category=membership";
    public static final String FB_PAGES_URL = FBHOST + "/pages/";
    public static final String FB_SAVED = FBHOST + "/saved/";
    public static final String FB_ONTHISDAY = FBHOST + "/onthisday";
    public static final String FB_MARKET_PLACE_URL = FBHOST + "/marketplace";

    public static final String FB_MESSAGE_REQUESTS_URL = FBHOST + "/messages/?folder=pending";
    public static final String FB_MESSAGE_UNREAD = FBHOST + "/messages/?folder=unread";
    public static final String FB_MESSAGE_SPAM_URL = FBHOST + "/messages/?folder=spam";
    public static final String FB_MESSAGE_ARCHIVED_URL = FBHOST + "/messages/?folder=archived";
    public static final String FB_MESSAGE_FILTERED_URL = FBHOST + "/messages/?folder=other";


    /**
     * Not final, unlike FB_TOP_STORY and FB_RECENT_STORY. It starts equal to FB_RECENT_STORY, and
     * the feed address can be switched while those two stay fixed.
     */
    public static String FB_NEWSFEED_URL = FBHOST + "/home.php?sk=h_chr";
    public static final String FB_TOP_STORY = FBHOST + "/home.php?sk=h_nor&refid=8";
    public static final String FB_RECENT_STORY = FBHOST + "/home.php?sk=h_chr";

    public static final String FB_NOTIFICATION = FBHOST + "/notifications.php";
    public static final String FB_SEARCH = FBHOST + "/search/";
    /**
     * A javascript: URL. If querySelector finds no bookmarks link it returns null, and calling
     * click on null throws. The catch then navigates straight to the settings page.
     */
    public static final String FB_SETTINGS_JS = "javascript:try{document.querySelector('#bookmarks_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/settings/';}";
    public static final String FB_SETTINGS = FBHOST + "/settings/";
    public static final String FB_MY_PROFILE = FBHOST + "/me?_rdr";
    public static final String FB_NOTE = FBHOST + "/notes/?ref=bookmarks";
    public static final String FB_EVENTS = FBHOST + "/events/upcoming";
    public static final String FB_WATCH = FBHOST + "/watch";
    public static final String ONLINE_URL = FBHOST + "/buddylist.php";
    public static final String FB_HAPPY_MONKEY = "https://www.facebook.com/example-page";
    public static final String TWITTERTHOST = "https://mobile.twitter.com/login";
    //how many message notifications is being showing
    public static List<String> currentMessNotifications;
    //how many facebook notifications is being showing in status bar
    public static List<String> currentNotifNotifications;
    /**
     * Keyed by the id each notification was posted with. The cancel helpers walk these keys to
     * remove every shown notification. Both maps stay null until onCreate creates them.
     */
    public static Map<Integer, String> listShowingMessagesNotifications;
    public static Map<Integer, String> listShowingNotifNotifications;
    public static boolean isSAh;
    public static String rev = "";
    public static String priva = "";
    public static String fb_d_param = "";
    public static boolean isTutorialActivityRunning;
    public static boolean isViewerActivityRunning;

    public static boolean isKeyboardShowing;
    public static boolean isQuickBarShowing;
    public static boolean isSharing;
    public static String sharingTextContent;
    public static boolean isSharingImage;
    public static boolean isSharingVideo;

    public static final String VIDEO_CSS_REMOTE_FILENAME = "video_style.css";
    public static final String DOWNLOAD_PHOTO_REMOTE_FILENAME = "ask_inst_photos.js";
    public static final String MESSAGES_CSS_REMOTE_FILENAME = "messages_sections_style.css";
    public static final String AMOLED_CSS_REMOTE_FILENAME = "amoled.css";
    public static final String INSTAGRAM_CSS_REMOTE_FILENAME = "instagram.css";

    public static final String UPGRADE_REMOVE_ADS_SKU_ID = "upgrade_remove_ads";
    public static final String UPGRAGE_REMOVE_ADS_KEY = "com.qualalia.upgrade";

    public static final String EMAIL = "support@app.example";
    public static final String FB_API_TOKEN_KEY = "FB_API_TOKEN";
    public static final String FOLDER_DOWNLOAD = "Lite Download";

    public static final String NET_3G4G = "3g4g";
    public static final String NET_WIFI = "wifi";
    public static final String USE_DESKTOP_MESSAGE_VERSION = "use_destop_version_for_message";

    public static final String FB_TRENDING_PACKAGE_ID_KEY = "FB_TRENDING_PACKAGE_ID_KEY";
    public static final String U_A_C_O = "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
    public static final String U_A_FX = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:44.0) Gecko/20100101 Firefox/44.0";
    public static final String U_A_CH = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.120 Safari/537.36";
    public static String TRENDING_PACKAGE_ID = "com.messenger.superiorstudio";
    /**
     * Created empty in onCreate; null before then.
     */
    public static Set<String> askedVideos;
    public static String currentThreadId;

    public static boolean isInputDispatchingTimed;

    public static final String GET_USERNAME_SUCCESS = "get_username_success";
    public static String GET_USERID_PAGE_URL = "https://www.facebook.com/settings";
    public static String GET_USERID_SELECTOR = "a[accesskey][data-testid]";
    public static String CUSTOME_CSS_USERNAME_PLACEHOLDER = "user_name";
    public static String CUSTOME_RESOURCE_PREFIX = "https://lite_file";
    /**
     * Bound to the main looper in onCreate, so anything posted to it runs on the UI thread.
     * volatile makes that single write visible to threads that read the field later.
     */
    public static volatile Handler applicationHandler;
    public static boolean isSignal11Crashed;
    public static boolean isSignal4Android56Crashed;

    public static boolean isLoading;
    /**
     * Both clients stay null until their getters first build them.
     */
    private static OkHttpClient httpClient;
    private static OkHttpClient shortHttpClient;
    /**
     * Cached copies of two string resources, filled on first use by the getters below.
     */
    private static String messageArrivingResource1;
    private static String messageArrivingResource2;

    /**
     * Clears the tracked message list, cancels each notification id held in the map, then empties
     * the map. It uses Utils.applicationContext and the collections created in onCreate.
     */
    public static void cancelAllMessagesNotifications() {
        NotificationManager manager = (NotificationManager) Utils.applicationContext.getSystemService(NOTIFICATION_SERVICE);
        currentMessNotifications.clear();
        Set<Integer> keySet = listShowingMessagesNotifications.keySet();
        for (int notificationKey : keySet) {
            manager.cancel(notificationKey);
        }
        // Must come after the loop: keySet is a live view of the map, so clearing first would
        // leave no ids to cancel.
        listShowingMessagesNotifications.clear();
    }

    /**
     * Same steps as cancelAllMessagesNotifications, applied to the list and map of the other
     * notifications.
     */
    public static void cancelAllNotifNotifications() {
        NotificationManager manager = (NotificationManager) Utils.applicationContext.getSystemService(NOTIFICATION_SERVICE);
        currentNotifNotifications.clear();
        Set<Integer> keySet = listShowingNotifNotifications.keySet();
        for (int notificationKey : keySet) {
            manager.cancel(notificationKey);
        }
        listShowingNotifNotifications.clear();
    }

    /**
     * Returns null when there are no cookies for FBHOST, when they lack c_user, or when the Client
     * constructor throws IOException (client then stays null). For example, a cookie string
     * "c_user=5; xs=a" passes the check. contains matches a substring, so c_user anywhere in the
     * string passes too.
     */
    public static Client getFbApiClient(Context context) {
        CookieManager instance = CookieManager.getInstance();
        // Before API 21 the platform requires CookieSyncManager.createInstance before the cookie
        // store is used.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }
        instance.setAcceptCookie(true);
        String cookies = CookieManager.getInstance().getCookie(FBHOST);
        if (!Utils.isEmpty(cookies) && cookies.contains("c_user")) {
            Client client = null;
            try {
                client = new Client(cookies, isDebugging, Utils.getUserAgent());
                client.setUserAgent(Utils.getUserAgent());
                client.setContext(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return client;
        }
        return null;
    }

    /**
     * Creates one shared 25-second client on first use.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(25, TimeUnit.SECONDS)
                    .writeTimeout(25, TimeUnit.SECONDS)
                    .readTimeout(25, TimeUnit.SECONDS);
            httpClient = builder.build();
        }
        return httpClient;
    }

    /**
     * startsWith is case-sensitive. Manufacturer "LGE" with model "Nexus 5" gives "LGE Nexus 5",
     * and "HTC" with "HTC One" gives "HTC One". "samsung" with "Samsung X" gives "samsung Samsung
     * X".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * A non-null listener gets a client of its own, built from the shared one (same timeouts,
     * connection pool and dispatcher) with the listener's interceptor added; the shared httpClient
     * stays as it is. A null listener gets the shared client.
     */
    public static OkHttpClient getHttpClient(final ProgressListener listener) {
        if (listener != null) {
            OkHttpClient.Builder builder = getHttpClient().newBuilder();
            builder.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // A network interceptor sees the response as it comes off the wire, before
                    // OkHttp's transparent gzip decoding. The reported bytes and contentLength
                    // therefore count the encoded body.
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), listener)).build();
                }
            });
            return builder.build();
        }
        return getHttpClient();
    }

    /**
     * The cache is refilled whenever it is null or empty, so an empty resource string is looked up
     * again on every call.
     */
    public static String getMessageArrivingString1() {
        if (Utils.isEmpty(messageArrivingResource1)) {
            messageArrivingResource1 = Utils.applicationContext.getString(R.string.message_arriving_resource1);
        }
        return messageArrivingResource1;
    }

    public static String getMessageArrivingString2() {
        if (Utils.isEmpty(messageArrivingResource2)) {
            messageArrivingResource2 = Utils.applicationContext.getString(R.string.message_arriving_resource2);
        }
        return messageArrivingResource2;
    }

    /**
     * Built with its own Builder, not derived from getHttpClient, so it has its own connection
     * pool and dispatcher. Connect, write and read each time out after 3 seconds.
     */
    public static OkHttpClient getShortHttpClient() {
        if (shortHttpClient == null) {
            shortHttpClient = new OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS)
                    .writeTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(3, TimeUnit.SECONDS)
                    .build();
        }
        return shortHttpClient;
    }

    /**
     * Returns false for any release not starting with "4.4". Otherwise it matches known model
     * names, or the combined name from getDeviceName. Example: release "4.4.2", manufacturer
     * "QMobile", model "X25" gives true, through the model check and through the "QMobile"
     * substring check. "QMOBILE" matches none of the three contains spellings, and "s3512ap" must
     * match exactly.
     */
    public static boolean isNoactionBar() {
        if (!Build.VERSION.RELEASE.startsWith("4.4")) return false;
        String model = Build.MODEL;
        String device = getDeviceName();
        return "X25".equalsIgnoreCase(model) ||
                "qmobile X25".equalsIgnoreCase(model) ||
                "qmobile X6".equalsIgnoreCase(model) ||
                "qmobile x30".equalsIgnoreCase(model) ||
                "s3512ap".equals(model) ||
                device.contains("qmobile") ||
                device.contains("Qmobile") ||
                device.contains("QMobile") ||
                "X25".equalsIgnoreCase(device) ||
                "qmobile X25".equalsIgnoreCase(device) ||
                "qmobile X6".equalsIgnoreCase(device) ||
                "qmobile x30".equalsIgnoreCase(device) ||
                "s3512ap".equals(device) ||
                "QMobile X6".equals(device);
    }

    public static boolean isSamsung_4_2_2() {
        String manufacturer = Build.MANUFACTURER;
        final String version = Build.VERSION.RELEASE;

        return "samsung".equalsIgnoreCase(manufacturer)
                && version.startsWith("4.2.2");
    }

    /**
     * super must run first so a base context exists. MultiDex.install must then run before
     * onCreate touches any class stored in a secondary dex file.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // skip the app setup when running in the helper process
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }

        NOADS_PREVIEW_TIME = 20;
        // True when the FLAG_DEBUGGABLE bit is set in the application flags.
        isDebugging = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (isDebugging) {
            NOADS_PREVIEW_TIME = 1;
            Log.e("FacebookLightApp", "isDebugging: " + isDebugging);
        }
        applicationHandler = new Handler(getMainLooper());
        // Installed only after the analyzer-process check, so the leak analyzer process never
        // reaches this call.
        LeakCanary.install(this);
        Utils.setContext(this);
        try {
            // If any of the three checks throws, the exception is printed and isSamsung22Device
            // keeps its default of false.
            isSamsung22Device = FacebookLightApplication.isSamsung_4_2_2() || FacebookLightApplication.isNoactionBar() || AppPreferences.isActionBarHidden();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created here and not at declaration, so every static helper that uses them depends on
        // onCreate having run in this process.
        listShowingMessagesNotifications = new HashMap<>();
        listShowingNotifNotifications = new HashMap<>();
        currentMessNotifications = new ArrayList<>();
        currentNotifNotifications = new ArrayList<>();
        askedVideos = new HashSet<>();
        // Video calls are flagged as supported from API 21 onward.
        isSupportVideoCall = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        isApiOke = AppPreferences.isUploadAPIOK();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A failed initializeApp is printed and not rethrown, so startup continues.
        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
