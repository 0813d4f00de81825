/*
 * Holds process-wide state for the app: fixed page addresses, flags and unread counters kept in
 * static fields, plus a shared downloader built from the web view's cookies. onCreate must run
 * before the static context, handler, resource cache and language are read, since it is what fills
 * them. It also initializes helper libraries with the application context. Both getDownloader
 * overloads lock on the class and share one cached instance, which they rebuild whenever the
 * stored cookie string differs from the one the instance holds.
 */
package com.qualalia.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Handler;
import androidx.multidex.MultiDex;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.thefinestartist.Base;

import jaltezo.facebook.lite.custome.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class ApplicationLoader extends Application {

    public final static String FB_MESSAGE_URL = "https://m.facebook.com/messages";
    public final static String FB_RECENT_STORY = "https://m.facebook.com/home.php?sk=h_chr";

    public final static String FOLDER_DOWNLOAD = "Lite Download";

    /**
     * Not final; it starts out pointing at the recent-stories address.
     */
    public static String FB_NEWSFEED_URL = FB_RECENT_STORY;

    public static boolean isDebugging;
    public static boolean mainActivityIsRunning = false;
    public static String sharingTextContent;
    public static boolean isSharing = false;
    public static boolean isSharingImage = false;
    public static boolean isSharingVideo = false;
    public static int NOADS_PREVIEW_TIME;
    public static boolean isShowAds = false;
    public final static String NOTIFICATION_ACTION = "from_notification";
    public final static String NOTIFICATION_URL = "notification_url";

    public static int notificationCount = 0;
    public static int messageCount = 0;
    public static int newsfeedCount = 0;
    public static int friendRequestCount = 0;
    public static boolean isKeyboardShowing = false;

    public static String CUSTOME_RESOURCE_PREFIX = "https://lite_file";

    /**
     * Volatile so that threads other than the one running onCreate see the handler once it is
     * assigned; it is bound to the main looper.
     */
    public static volatile Handler applicationHandler;


    public static  String sDefSystemLanguage;
    /**
     * Created in onCreate, so it is null before the application has started.
     */
    public static HashMap<String, Object> resourcesCache;

    private static FacebookPhotoDownloader downloader;
    private static Context context;

    public final static String UPGRADE_REMOVE_ADS_SKU_ID = "upgrade_remove_ads";
    public final static String UPGRAGE_REMOVE_ADS_KEY = "com.qualalia.upgrade";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files right after the base context is attached, before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Tests the debuggable bit of the manifest flags, so the flag is true only in debuggable
        // builds.
        isDebugging = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        NOADS_PREVIEW_TIME = 3;

        // Assigned before the handler and the library setup below, which all use this context;
        // getContext returns null until this line runs.
        context = this;

        applicationHandler = new Handler(context.getMainLooper());

        resourcesCache = new HashMap<>();

        Utils.setContext(this);
        Base.initialize(this);

        AppSession.build();
        AppDevice.initDeviceValues(this);

        // Stores only the language code, such as "en", without the region.
        sDefSystemLanguage = Locale.getDefault().getLanguage();
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the cached language in step when the system locale changes while the process is
        // alive.
        sDefSystemLanguage = newConfig.locale.getLanguage();
    }

    /**
     * Builds the downloader once, and again when the stored cookies have changed, as after a
     * login or an account switch.
     */
    public static synchronized FacebookPhotoDownloader getDownloader() throws IOException {

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Falls back to the www host when the mobile host has no cookies; if both are empty, the
        // value can be null.
        String cookies = cookieManager.getCookie("https://m.facebook.com");
        if (TextUtils.isEmpty(cookies)) {
            cookies = cookieManager.getCookie("https://www.facebook.com");
        }

        // TextUtils.equals treats two nulls as equal, so an instance built without cookies is
        // reused until cookies appear.
        if (downloader == null || !TextUtils.equals(cookies, downloader.cookie)) {
            downloader = new FacebookPhotoDownloader(cookies, isDebugging);
        }
        return downloader;
    }

    /**
     * Locks on the class like the other overload, so both assign the shared field one at a time.
     */
    public static synchronized FacebookPhotoDownloader getDownloader(String fb_dtsg, String rev, String ajax) throws IOException {

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String cookies = cookieManager.getCookie("https://m.facebook.com");
        if (TextUtils.isEmpty(cookies)) {
            cookies = cookieManager.getCookie("https://www.facebook.com");
        }

        // Whichever overload runs first for the cookies fixes the tokens; if the no-token overload
        // created the instance, fb_dtsg, rev and ajax given here are ignored.
        if (downloader == null || !TextUtils.equals(cookies, downloader.cookie)) {
            downloader = new FacebookPhotoDownloader(cookies, fb_dtsg, rev, ajax, isDebugging);
        }
        return downloader;
    }

}
