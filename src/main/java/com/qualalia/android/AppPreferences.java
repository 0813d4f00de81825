/*
 * Maps each app setting (session values, feature switches, usage counters, cached style and script
 * text, and timestamps) onto one key in the default preference store. Each setting has one static
 * getter and, for most, a matching setter. Each getter picks its own default for when the key is
 * absent. Most writes use commit, but the share time, the upgrade flag, the first-run data and the
 * sync time use apply. The counters are read and then written back incremented.
 */
package com.qualalia.android;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import jaltezo.facebook.lite.custome.Utils;

/**
 * Static accessors over the default SharedPreferences of Utils.applicationContext, which must
 * be set before any method here is called. Each call looks the preferences up again and keeps no
 * state of its own.
 */
public class AppPreferences {
    public static final String CSS_MESSAGES = "css_messages";
    public static final String CSS_OTHERS = "css_others";
    public static final String CATEGORY = ".category";
    private static final String ASK_DOWNLOAD_PHOTO = "ask_download_popup";
    private static final String ASK_DOWNLOAD_VIDEO = "ask_download_video_popup";
    public static final String JS_ASK_DOWNLOAD_PHOTO = "js_ask_download_photos";
    public static final String DETAILS = ".details";
    public static final String CSS_MESSAGES_STYLE = "css_message_styles";
    public static final String JS_FACEBOOK_1 = "js_facebook_1";
    public static final String JS_FACEBOOK_2 = "js_facebook_2";
    public static final String CSS_INSTA = "css_instagram";
    public static final String TWITTER = ".twitter";
    public static final String INSTAGRAM = ".instagram";
    public static final String FACEBOOK = ".facebook";
    public static final String PACKAGE_NAME_DOWNLOADER_KEY = "lite_package_name_downloader";
    private static final String SHOW_FAB = "lite_show_fab";
    private static final String SHOW_WALLPAPERS = "lite_show_wallpapers";
    private static final String SHOW_TWITTER = "lite_show_twitter";
    public static final String SHOW_MARKET_PLACE = "lite.marketplace";
    public static final String PROFILE = ".profile";
    public static final String LINK = ".link";
    public static final String VIDEO = ".video";
    public static final String DOWNLOADED = ".downloaded";
    public static final String WALLPAPERS = ".wallpapers";
    public static final String SHOW_DOWNLOADER_KEY = "lite_show_downloader";
    private static final String ENABLE_OPEN_POST_NEW_TAB = "lite_open_post_new_tab";
    public static final String VIEWER_WEB = ".viewerweb";
    private static final String OPEN_LINK_IN_BROWSER = "lite_open_links_in_browser";
    private static final String USING_VIDEO_PLAYER = "lite_open_player";
    public static final String VIEWER_PHOTO = ".viewerphoto";
    public static final String DEFAULT_NEWSFEED_KEY = "lite_default_newsfeed_options";
    private static final String FIRST_TIME_KEY = "lite_is_the_first_time";
    private static final String FIRST_TIME_TIME_KEY = "lite_is_when_the_first_time";
    /**
     * Only a prefix: increaseOpenApps and getCountOpenApps add the url to it, so every distinct
     * url gets its own counter key.
     */
    private static final String OPEN_APP = "lite.count.open.apps";
    private static final String FINISHED_TIME = "lite.finished.time";
    private static final String MESSAGES_TIME = "lite.messages.time";
    private static final String DRAWER_TIME = "lite.drawer.time";
    public static final String TAGS = ".tags";
    private static final String RATE_APP = "lite.rate_app";
    private static final String SHARE_UNIX_TIME = "litefb.share.unixtime";
    private static final String DEFAULT_URL = "lite.default.url";
    private static final String COOKIE = "lite.cookie";
    private static final String COOKIE_INSTA = "lite.insta.cookie";
    public static final String DEFAULT_MAIN_TAB = "lite_default_tab_options";
    private static final String USER_NAME = "lite.username";
    private static final String FULL_NAME = "lite.fullname";
    private static final String USER_ID = "lite.userid";
    private static final String LOCK_SECURITY = "lite.lock.security";
    private static final String LOCK_SECURITY_CODE = "lite.lock.security.code";
    private static final String SHARE_FACEBOOK = "litefb.share.facebook";
    private static final String FAV_PHOTOS = "lite.fav.photos";
    public static final String CACHE_CSS_FILE = "lite.cache_css_file";
    private static final String LAST_TIME_SYNC_REMOTE_CFG = "lite_last_time_sync_remote_cfg";
    public static final String LIKE_SOUND_ENABLE = "lite_like_sound";

    /**
     * Return default tab that user select.
     *
     * @return tab string key.
     */
    public static String getDefaultTab() {
        // Stored as a string, so "0" is returned when the user never chose a tab; a value saved
        // under this key with another type would make getString throw ClassCastException.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        String defaultTab = pref.getString(DEFAULT_MAIN_TAB, "0");

        return defaultTab;
    }

    /**
     * Save the default url
     *
     * @param defaultUrl String
     */
    public static void setDefaultUrl(String defaultUrl) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        SharedPreferences.Editor edt = pre.edit();
        edt.putString(DEFAULT_URL, defaultUrl);

        // commit writes to storage before returning, and its boolean success result is not used
        // here; the new value is visible to later reads in this process either way.
        edt.commit();
    }

    public static String getDefaultUrl() {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Falls back to a fixed mobile start page when setDefaultUrl was never called, so this
        // getter never returns null unless null itself was stored.
        return pre.getString(DEFAULT_URL, "https://m.facebook.com/");
    }

    /**
     * Return default newsfeed
     *
     * @return string
     */
    public static String getDefaultNewsfeedUrl() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Same "0" default as getDefaultTab; the key is read as a string, so the option value must
        // also be saved as a string.
        String defaultNewsfeedUrl = pref.getString(AppPreferences.DEFAULT_NEWSFEED_KEY, "0");

        return defaultNewsfeedUrl;
    }

    /**
     * Check lock screen.
     *
     * @return boolean
     */
    public static boolean isLockSecurity() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // False by default, so the lock stays off until setLockSecurity(true) is called.
        return pref.getBoolean(LOCK_SECURITY, false);
    }

    /**
     * Save the lock screen value.
     */
    public static void setLockSecurity(boolean lockScreen) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putBoolean(LOCK_SECURITY, lockScreen).commit();
    }

    /**
     * Return the lock code.
     *
     * @return String
     */
    public static String getLockSecurityCode() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Null when no code has been saved; the flag and the code are separate keys, and nothing
        // here requires a code to exist when the flag is true.
        return pref.getString(LOCK_SECURITY_CODE, null);
    }

    /**
     * Save the security code.
     */
    public static void setLockSecurityCode(String lockCode) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString(LOCK_SECURITY_CODE, lockCode).commit();
    }

    public static boolean isRecreate() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // The key is a literal, not one of the constants above, and getter and setter must spell
        // it the same way; the default of true makes a fresh install report true until
        // setRecreate(false) is written.
        return preferences.getBoolean("mbasic.recreate", true);
    }

    public static void setRecreate(boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putBoolean("mbasic.recreate", value).commit();
    }

    public static String getCookie() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Null when no cookie is stored; AppSession.getCookie treats null and empty alike and
        // re-reads this on each call while the value is missing.
        return preferences.getString(COOKIE, null);
    }

    public static void setCookie(String cookie) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Passing null here removes the key, so a later getCookie returns its null default again;
        // AppSession.logout relies on this through setCookie(null).
        preferences.edit().putString(COOKIE, cookie).commit();
    }

    public static String getCookieInsta() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getString(COOKIE_INSTA, null);
    }

    public static void setCookieInsta(String cookie) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString(COOKIE_INSTA, cookie).commit();
    }

    public static String getUserName() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getString(USER_NAME, null);
    }

    public static void setUserName(String userName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString(USER_NAME, userName).commit();
    }

    public static String getFullName() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getString(FULL_NAME, null);
    }

    public static void setFullName(String fullname) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString(FULL_NAME, fullname).commit();
    }

    public static String getUserId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getString(USER_ID, null);
    }

    public static void setUserId(String id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString(USER_ID, id).commit();
    }

    public static String getFbDtsg() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Another literal key shared only by this getter and setFbDtsg; renaming one without the
        // other makes stored values unreachable.
        return preferences.getString("lite.fb_dtsg", null);
    }

    public static void setFbDtsg(String fb_dtsg) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString("lite.fb_dtsg", fb_dtsg).commit();
    }

    public static void setShareAppUnixTimeStamp(long timeStamp) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // apply queues the disk write in the background and returns at once, while the in-memory
        // value is updated right away for later reads.
        preferences.edit().putLong(AppPreferences.SHARE_UNIX_TIME, timeStamp).apply();
    }

    public static long getLastTimeShareApp() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Returns 0 when no share time was ever stored, which is earlier than any real timestamp.
        return preferences.getLong(AppPreferences.SHARE_UNIX_TIME, 0);
    }

    /**
     * Save the rate app.
     */
    public static void setRateApp(boolean rate) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        preferences.edit().putBoolean(RATE_APP, rate).commit();
    }

    public static boolean isRateApp() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getBoolean(AppPreferences.RATE_APP, false);
    }

    public static void increaseOpenApps(String url) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Reads through getCountOpenApps so both build the same key; for url "home" the key is
        // OPEN_APP followed by "home", and a stored 2 becomes 3. A null url is concatenated as the
        // text "null".
        int openApp = getCountOpenApps(url);

        // At Integer.MAX_VALUE the int increment wraps to Integer.MIN_VALUE, and that negative
        // count is what gets stored.
        openApp++;
        preferences.edit().putInt(OPEN_APP + url, (openApp)).commit();
    }

    public static int getCountOpenApps(String url) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        int openApp = preferences.getInt(OPEN_APP + url, 0);

        return openApp;
    }

    public static void increasePageFinishedTimes() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Same read-then-write pattern as increaseOpenApps but on a single global key; a missing
        // key reads as 0, so the first call stores 1.
        int pageFinishedTimes = getPageFinishedTimes();

        pageFinishedTimes++;
        preferences.edit().putInt(FINISHED_TIME, (pageFinishedTimes)).commit();
    }

    public static int getPageFinishedTimes() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        int pageFinishedTimes = preferences.getInt(FINISHED_TIME, 0);

        return pageFinishedTimes;
    }

    public static void increaseDrawerTimes() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Missing key reads as 0, so the first call stores 1.
        int drawerTimes = getDrawerTimes();

        drawerTimes++;
        preferences.edit().putInt(DRAWER_TIME, (drawerTimes)).commit();
    }

    public static int getDrawerTimes() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        int drawerTimes = preferences.getInt(DRAWER_TIME, 0);

        return drawerTimes;
    }

    public static void increaseMessagesTimes() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Same pattern again with its own key; the three counters never share storage.
        int messagesTimes = getMessagesTimes();

        messagesTimes++;
        preferences.edit().putInt(MESSAGES_TIME, (messagesTimes)).commit();
    }

    public static int getMessagesTimes() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        int messagesTimes = preferences.getInt(MESSAGES_TIME, 0);

        return messagesTimes;
    }

    public static void setBlockPhotoInstagram(boolean block) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Key is a literal used only by this setter and isBlockPhotoInstagram; blocking is off by
        // default.
        preferences.edit().putBoolean("lite.instagram.block.photos", block).commit();
    }

    public static boolean isBlockPhotoInstagram() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getBoolean("lite.instagram.block.photos", false);
    }

    public static void setBlockPhotoTwitter(boolean block) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Same literal-key pairing as the block flag above, read by isBlockPhotoTwitter with a
        // default of false.
        preferences.edit().putBoolean("lite.twitter.block.photos", block).commit();
    }

    public static boolean isBlockPhotoTwitter() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getBoolean("lite.twitter.block.photos", false);
    }

    public static void setUpgradedRemovedAds() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Only ever writes true; no method in this class sets the flag back to false, and apply
        // makes the write asynchronous.
        preferences.edit().putBoolean("com.qualalia.upgrade", true).apply();
    }

    public static boolean isUpgraded() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getBoolean("com.qualalia.upgrade", false);
    }

    public static void setFavPhotos(String values) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        SharedPreferences.Editor edt = pre.edit();
        edt.putString(FAV_PHOTOS, values);
        edt.commit();
    }

    public static String getFavPhotos() {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Unlike most string getters here, returns an empty string rather than null when nothing
        // is stored.
        return pre.getString(FAV_PHOTOS, "");
    }

    /**
     * Whether videos are opened in the app's own player.
     */
    public static boolean isUsingCustomVideoPlayer() {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Defaults to true; this class has no setter for this key, so the value changes only when
        // something else writes the key.
        return pre.getBoolean(USING_VIDEO_PLAYER, true);
    }

    public static boolean isOpenLinkInBrowser() {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Defaults to false, and, as with the player flag, there is no setter for this key here.
        return pre.getBoolean(OPEN_LINK_IN_BROWSER, false);
    }

    public static boolean isOpenPostInNewTab() {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Defaults to true with no setter here.
        return pre.getBoolean(ENABLE_OPEN_POST_NEW_TAB, true);
    }

    public static void setWhenFirstTime(long whenFirstTime) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Timestamp and first-time flag are separate keys; saving the time does not clear the
        // flag, so setPassedTheFirstTime must also be called.
        preferences.edit().putLong(FIRST_TIME_TIME_KEY, whenFirstTime).apply();
    }

    public static long getWhenFirstTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Returns 0 until setWhenFirstTime has stored a value.
        return preferences.getLong(FIRST_TIME_TIME_KEY, 0);
    }

    public static boolean isThisTheFirstTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // True on a fresh install and stays true until setPassedTheFirstTime writes false.
        return preferences.getBoolean(FIRST_TIME_KEY, true);
    }

    public static void setPassedTheFirstTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putBoolean(FIRST_TIME_KEY, false).apply();
    }

    public static boolean showDownloader() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Defaults to true, so the downloader is shown until setShowDownloader(false) is saved.
        return preferences.getBoolean(SHOW_DOWNLOADER_KEY, true);
    }

    public static void setShowDownloader(boolean showDownloader) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putBoolean(SHOW_DOWNLOADER_KEY, showDownloader).commit();
    }

    public static String packageNameDownloader() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Falls back to a fixed package name when none has been stored.
        return preferences.getString(PACKAGE_NAME_DOWNLOADER_KEY, "com.instadownload.android");
    }

    public static void setPackageNameDownloader(String packageName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString(PACKAGE_NAME_DOWNLOADER_KEY, packageName).commit();
    }

    public static void setLastTimeSyncRemoteCfg() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Calendar.getInstance().getTimeInMillis() gives wall-clock milliseconds since the epoch,
        // the same scale as System.currentTimeMillis().
        long timeSync = Calendar.getInstance().getTimeInMillis();

        preferences.edit().putLong(LAST_TIME_SYNC_REMOTE_CFG, timeSync).apply();
    }

    public static long getLastTimeSyncRemoteCfg() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // While ApplicationLoader.isDebugging is true this returns 0 whatever was stored, the same
        // value as a device that never synced.
        return ApplicationLoader.isDebugging ? 0L : preferences.getLong(LAST_TIME_SYNC_REMOTE_CFG, 0);
    }

    public static void setShowFab(boolean show) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        preferences.edit().putBoolean(SHOW_FAB, show).commit();
    }

    public static boolean isShowFab() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Defaults to false, unlike the twitter and wallpaper switches below, which default to
        // true and have no setters here.
        return preferences.getBoolean(SHOW_FAB, false);
    }

    public static boolean isShowTwitter() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getBoolean(SHOW_TWITTER, true);
    }

    public static boolean isShowWallpapers() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getBoolean(SHOW_WALLPAPERS, true);
    }

    public static boolean isLikeSound() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getBoolean(LIKE_SOUND_ENABLE, false);
    }

    public static boolean isShowMarketPlace() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Off by default; the key is public, so other code may read or write it directly under the
        // same name.
        return preferences.getBoolean(SHOW_MARKET_PLACE, false);
    }

    public static void setShowMarketPlace(boolean showMarketPlace) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        preferences.edit().putBoolean(SHOW_MARKET_PLACE, showMarketPlace).commit();
    }

    public static boolean isAskDownloadPhotos() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Both ask-before-download switches default to true and have no setters in this class.
        return preferences.getBoolean(ASK_DOWNLOAD_PHOTO, true);
    }

    public static boolean isAskDownloadVideos() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getBoolean(ASK_DOWNLOAD_VIDEO, true);
    }

    public static String getJsAskDownloadPhoto() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Returns null until script text has been stored with setJsAskDownloadPhoto.
        return preferences.getString(JS_ASK_DOWNLOAD_PHOTO, null);
    }

    public static void setJsAskDownloadPhoto(String jsAskDownloadPhoto) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString(JS_ASK_DOWNLOAD_PHOTO, jsAskDownloadPhoto).commit();
    }

    public static String getCssMessagesStyle() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // Cached style and script getters from here on all return null until their setter has
        // stored text.
        return preferences.getString(CSS_MESSAGES_STYLE, null);
    }

    public static void setCssMessagesStyle(String css) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString(CSS_MESSAGES_STYLE, css).commit();
    }

    public static String getJsFacebook1() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getString(JS_FACEBOOK_1, null);
    }

    public static void setJsFacebook1(String js) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString(JS_FACEBOOK_1, js).commit();
    }

    public static String getJsFacebook2() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getString(JS_FACEBOOK_2, null);
    }

    public static void setJsFacebook2(String js) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString(JS_FACEBOOK_2, js).commit();
    }

    public static String getCssMessages() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getString(CSS_MESSAGES, null);
    }

    public static void setCssMessages(String css) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString(CSS_MESSAGES, css).commit();
    }

    public static String getCssOthers() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getString(CSS_OTHERS, null);
    }

    public static void setCssOthers(String css) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString(CSS_OTHERS, css).commit();
    }

    public static String getCssInsta() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        return preferences.getString(CSS_INSTA, null);
    }

    public static void setCssInsta(String css) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putString(CSS_INSTA, css).commit();
    }

    public static long lastTimeCacheCssFile() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);

        // 0 means no CSS file time has been recorded; this pair uses commit, while the
        // remote-config time uses apply.
        return preferences.getLong(CACHE_CSS_FILE, 0L);
    }

    public static void setLastTimeCacheCssFile(long cachedTime) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        preferences.edit().putLong(CACHE_CSS_FILE, cachedTime).commit();
    }
}
