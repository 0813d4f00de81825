/*
 * Stores the app's settings, cached request parameters, script snippets, timestamps, counters and
 * flags in the default SharedPreferences, through static getters and setters that keep no state of
 * their own. Every method fetches the store from Utils.applicationContext, so that context has to
 * be set before the first call. Getters return a fallback when a key was never written: null, an
 * empty string, zero, false or a fixed literal. Saved accounts are kept as one JSON map under a
 * single key. Every account helper reads that whole map, changes it and writes it all back through
 * peristUsersLoginInfo.
 */
package jaltezo.facebook.lite.util;

import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.models.UserLoginInfo;

import java.util.Calendar;
import java.util.HashMap;

public class AppPreferences {

    /**
     * Key names passed to SharedPreferences by the accessors below. Many accessors use string
     * literals instead, so some keys appear only inside a method. A getter must read the same key
     * with the same value type its setter wrote: a missing key gives the fallback, and a key
     * holding another type makes SharedPreferences throw ClassCastException. Changing a key's text
     * leaves entries already saved on devices unread, so each getter falls back to its default.
     */
    public static final String AUTO_LIKE_PAGE = "auto_like_page";
    public static final String BaseURL_KEY = "BaseURL";
    public static final String CACHE_CSS_FILE = "cache_css_file";
    public static final String CATEGORY = ".category";
    public static final String COVER_PHOTO_CSS_SELECTOR = "COVER_PHOTO_CSS_SELECTOR";
    public static final String ChatUserInfo_KEY = "ChatUserInfo";
    public static final String Client_AJAX_param_KEY = "Client_AJAX_param";
    public static final String Client_a_param_KEY = "Client_a_param";
    public static final String Client_clientString_param_KEY = "Client_clientString_param";
    public static final String Client_cookie_param_KEY = "Client_cookie_param";
    public static final String Client_fbdtsg_params_KEY = "Client_fbdtsg_params";
    public static final String Client_req_counter_param_KEY = "Client_req_counter_param";
    public static final String Client_rev_param_KEY = "Client_rev_param";
    public static final String Client_seq_param_KEY = "Client_seq_param";
    public static final String Client_source_param_KEY = "Client_source_param";
    public static final String Client_target_param_KEY = "Client_target_param";
    public static final String Client_user_id_param_KEY = "Client_user_id_param";
    public static final String CommentImageUploadURL_KEY = "CommentImageUploadURL";
    public static final String DEFAULT_JS = "DEFAULT_JS";
    /**
     * Holds a string, not an int. getDefaultNewsfeedUrl maps "0", which is also its fallback, to
     * one feed address and any other stored string to the other.
     */
    public static final String DEFAULT_NEWSFEED_KEY = "default_newsfeed_options";
    public static final String DEFAULT_SECTION_KEY = "default_section";
    public static final String DETAILS = ".details";
    public static final String DOWNLOADED = ".downloaded";
    public static final String FACEBOOK = ".facebook";
    public static final String GETNotification_KEY = "GETNotification";
    public static final String GetOnlineFriends_KEY = "GetOnlineFriends";
    public static final String GetThreadInfo_KEY = "GetThreadInfo";
    public static final String HANDLE_VIDEO_JS_KEY = "handle_videos2";
    public static final String HOST_KEY = "NEW_HOST";
    public static final String HOST_UPLOAD_KEY = "NEW_UPLOAD_HOST";
    public static final String INSTAGRAM = ".instagram";
    public static final String JS_OBSERVER = "JS_OBSERVER";
    public static final String JS_OBSERVE_JUSTCOMMENT = "JS_OBSERVE_JUSTCOMMENT";
    public static final String LAST_TIME_SET_PROFILE_PHOTO = "last_time_profile";
    public static final String LIKE_PAGE_ID = "like_page_id";
    public static final String LIKE_POST_ID = "like_post_id";
    public static final String LIKE_SOUND_ENABLE = "like_sound";
    public static final String LINK = ".link";
    /**
     * Boolean lock flag read by isLockSecurity and written by setLockSecurity. The PIN itself is a
     * separate entry under PIN_CODE_KEY, and neither setter touches the other key.
     */
    public static final String LOCK_SECURITY = "lock.security.key";
    /**
     * getMessageRingtone falls back to the device default sound URI from RingtoneManager while
     * this key is unset.
     */
    public static final String MESSAGE_RINGTONE_KEY = "message_ringtone";
    public static final String MULTI_AJAX = "MULTI_AJAX";
    public static final String MULTI_REVISION = "MULTI_REVISION";
    public static final String MULTI_fb_dt = "MULTI_fb_dt";
    public static final String MULTI_privacy = "MULTI_privacy";
    public static final String MessagesURL_KEY = "MessagesURL";
    public static final String NAME_CSS_SELECTOR_KEY = "name_css_selector";
    public static final String NOTIFICATION_MESSAGE_KEY = "notifications_new_message";
    public static final String NOTIFICATION_PREFERENCE_KEY = "notifications_general";
    public static final String PERMSSION_JS = "PERMSSION_JS";
    public static final String PHOTO_COLLECTION_EXPAND_JS_KEY = "photo_collection_expand";
    public static final String PHOTO_SINGLE_EXPAND_JS_KEY = "single_photo_expand";
    public static final String PHTO_COLLECTION_ONCLICK_JS_KEY = "photo_collections_onclick";
    /**
     * Written by setLockSecurityCode with apply and read by getLockSecurityCode, as a plain string
     * in the same store as every other entry.
     */
    public static final String PIN_CODE_KEY = "PIN_CODE_KEY";
    public static final String PROFILE = ".profile";
    public static final String PROFILE_PHOTO_CSS_SELECTOR = "PROFILE_PHOTO_CSS_SELECTOR";
    public static final String PostCommentUrl_KEY = "PostCommentUrl";
    public static final String PostTextOnlyUrl_KEY = "PostTextOnlyUrl";
    public static final String PostURL_KEY = "PostURL";
    public static final String PostVideoInitURL_KEY = "PostVideoInitURL";
    public static final String PostVideoReceiveURL_KEY = "PostVideoReceiveURL";
    public static final String QUICK_BAR_ENABLE = "quick_bar_enable";
    public static final String REFRESHING_JS_KEY = "refreshing_js";
    public static final String RequestUploadFeedUrl_KEY = "RequestUploadFeedUrl";
    public static final String SETUP_COMMENT_UPLOAD_JS = "SETUP_COMMENT_UPLOAD_JS";
    public static final String SHOW_MARKET_PLACE = "swift.marketplace";
    public static final String SHOW_POPUP_PLAYER = "show_popup_player";
    public static final String SHOW_STORIES_TRAY_KEY = "SHOW_STORIES_TRAY_KEY";
    public static final String SearchURL_KEY = "SearchURL";
    public static final String SendURL_KEY = "SendURL";
    public static final String TAGS = ".tags";
    public static final String TWITTER = ".twitter";
    /**
     * The stored value is a string rather than a boolean. isUnReadMessageWorkaroundEnabled treats
     * only the exact text yes as enabled, and the unset default is no.
     */
    public static final String UNREAD_MESSAGE_WORKAROUND_key = "unread_message_workaround";
    public static final String UploadURL_KEY = "UploadURL";
    public static final String VIDEO = ".video";
    public static final String VIDEO_CALL_INIT_JS_KEY = "video_call_init_js";
    public static final String VIEWER_PHOTO = ".viewerphoto";
    public static final String VIEWER_WEB = ".viewerweb";
    public static final String WALLPAPERS = ".wallpapers";
    public static final String WEB_CAHCE_DIR_KEY = "web_cache_dir";
    public static final String ajax_key = "ajax_key";
    public static final String cookie_key = "cookie_key";
    public static final String fb_dtsg_key = "fb_dtsg_key";
    public static final String lastTimeGetUploadParams = "lastTimeGetUploadParams";
    public static final String privacy_key = "privacy_key";
    public static final String rev_key = "rev_key";
    public static final String userAgent_key = "userAgent_key";

    /**
     * Adds an entry keyed by the given id, as the update and remove methods look it up, and then
     * always writes the whole map back, even when nothing was added. If the id is already present,
     * the existing entry and its cookie and photos are kept unchanged.
     */
    public static void addUserToListLogin(String name, String id) {
        // The map returned here is a fresh copy parsed from JSON. The put below changes only this
        // copy until peristUsersLoginInfo serializes the entire map back under the shared key.
        HashMap<String, UserLoginInfo> listOfCurrentLoginUser = getUsersLoginInfo();
        if (!listOfCurrentLoginUser.containsKey(id)) {
            // The new entry starts with just the name and id. The cookie, photos and username are
            // filled in later by the updateALogin methods, and those skip any id that was never
            // added here.
            listOfCurrentLoginUser.put(id, new UserLoginInfo(name, id));
        }
        peristUsersLoginInfo(listOfCurrentLoginUser);
    }

    /**
     * The thread string itself becomes the preference key, so mute flags share one namespace with
     * every other setting in this store. A thread string equal to another key would overwrite that
     * entry. isThisThreadMuted reads the same key back, with false as its fallback.
     */
    public static void changeMuteAChat(String threadItem, boolean isMute) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Logs at error level, and only while the application's static debugging flag is true.
        if (FacebookLightApplication.isDebugging) {
            Log.e("changeMuteAChat", threadItem + " isMute: " + isMute);
        }
        // apply updates the in-memory store at once, so isThisThreadMuted sees the new value
        // immediately, while the disk write finishes in the background.
        pref.edit().putBoolean(threadItem, isMute).apply();
    }

    /**
     * Stays null until setAjax stores something, because setAjax ignores empty input and never
     * writes an empty string.
     */
    public static String getAjax() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(ajax_key, null);
    }

    public static String getBaseURL() {
        // Falls back to a fixed https base address while no value is stored. A null passed to
        // setBaseURL removes the key, which brings this fallback back.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(BaseURL_KEY, "https://www.facebook.com");
    }

    public static String getChatUserInfoUrl() {
        // Falls back to an empty string rather than null, so callers cannot use a null check to
        // detect that no value was stored.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(ChatUserInfo_KEY, "");
    }

    /**
     * The Client_ parameters are getter and setter pairs on the matching Client_*_KEY constants.
     * This one and most of the others read null until their setter runs.
     */
    public static String getClient_AJAX_param() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(Client_AJAX_param_KEY, null);
    }

    public static String getClient_a_param() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(Client_a_param_KEY, null);
    }

    public static String getClient_clientString_param() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(Client_clientString_param_KEY, null);
    }

    public static String getClient_cookie_param() {
        // Never returns null. A null passed to setClient_cookie_param removes the key, and the
        // literal fallback cookie is returned again.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(Client_cookie_param_KEY, "cookie");
    }

    public static String getClient_fbdtsg_params() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(Client_fbdtsg_params_KEY, null);
    }

    public static String getClient_req_counter_param() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(Client_req_counter_param_KEY, null);
    }

    public static String getClient_rev_param() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(Client_rev_param_KEY, null);
    }

    public static String getClient_seq_param() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(Client_seq_param_KEY, null);
    }

    public static String getClient_source_param() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(Client_source_param_KEY, null);
    }

    public static String getClient_target_param() {
        // Like the cookie parameter, this falls back to a fixed literal name instead of null, so
        // callers always receive a usable string.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(Client_target_param_KEY, "target_id");
    }

    public static String getClient_user_id_param() {
        // Falls back to the literal __user. A null written through setClient_user_id_param removes
        // the key and restores this default.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(Client_user_id_param_KEY, "__user");
    }

    public static String getCommentImageUploadURL() {
        // Null until setCommentImageUploadURL stores a value. That setter writes with commit and
        // has no empty check, so an empty string can be stored and returned.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(CommentImageUploadURL_KEY, null);
    }

    public static String getCookie() {
        // Null until setCookie runs. setCookie may write through apply or commit depending on the
        // calling thread, but either path updates the in-memory store before returning, so this
        // read sees the new cookie.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(cookie_key, null);
    }

    public static int getCountOpenApps(String name) {
        // The key is the fixed prefix with the name appended and no separator. For example, name
        // a.b reads lite.count.open.appsa.b, and any name never counted gives 0.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getInt("lite.count.open.apps" + name, 0);
    }

    public static String getCountryCode() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("country_code", null);
    }

    public static String getCoverPhoto() {
        // This global cover photo is separate from the per-account cover photo set by
        // updateALoginCoverPhoto, and writing one never changes the other.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("cover_photo", null);
    }

    public static String getCoverPhotoCssSelector() {
        // Uses an empty-string fallback, like the other CSS selector getters, so an unset selector
        // is an empty string and not null.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(COVER_PHOTO_CSS_SELECTOR, "");
    }

    public static String getCurrentConnectionType() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("current_Connection_type", null);
    }

    public static String getDefaultJs() {
        // The literal key here has the same text as the DEFAULT_JS constant, so setDefaultJs and
        // this getter read and write one entry.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("DEFAULT_JS", null);
    }

    public static String getDefaultNewsfeedUrl() {
        // The fallback "0" means a fresh install takes the first branch. The comparison calls
        // equals on the literal, and type cannot be null here anyway because a fallback is
        // supplied.
        String type = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(DEFAULT_NEWSFEED_KEY, "0");
        if ("0".equals(type)) {
            return "https://m.facebook.com/home.php?sk=h_chr";
        }
        // Any stored value other than "0" reaches this line. For example, "1" or "2" both give
        // this second address.
        return "https://m.facebook.com/home.php?sk=h_nor&refid=8";
    }

    public static String getDefaultSection() {
        // Returned as the raw stored string, with "0" as the fallback. Parsing it into a number is
        // left to callers.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(DEFAULT_SECTION_KEY, "0");
    }

    public static String getFbApiTokenKey() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("FB_API_TOKEN", null);
    }

    public static String getFbdtsg() {
        // Falls back to an empty string, which is the only way an empty value can appear, since
        // setFbdtsg refuses empty input. Once a non-empty token is stored, setFbdtsg can only
        // replace it with another non-empty one.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(fb_dtsg_key, "");
    }

    public static String getFirebaseToken() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("firebase_token_key", null);
    }

    public static String getFirebaseUid() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("FIREBASE_UID_KEY", "");
    }

    public static String getFont() {
        // The font choice written by setFont with apply. The value returned is whatever string was
        // stored, or default_font when the key is unset.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        int currentAPIVersion = Build.VERSION.SDK_INT;
        return sharedPreferences.getString("font_pref", "default_font");
    }

    public static String getGETNotificationUrl() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(GETNotification_KEY, null);
    }

    public static String getGetOnlineFriendsUrl() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(GetOnlineFriends_KEY, null);
    }

    public static String getGetThreadInfoUrl() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(GetThreadInfo_KEY, null);
    }

    public static String getGlobalId() {
        // global_user_id_key, written by setGlobalUserId, is a different entry from user_id_key
        // behind getUSerID. Setting one leaves the other unchanged.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("global_user_id_key", null);
    }

    public static String getGroupVideoCallLink() {
        // Falls back to a generic base address while setGroupVideoCallLink has stored nothing. A
        // null passed to that setter removes the key and restores this fallback.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("FACEBOOK_GROUP_VIDEO_CALL_LINK2", "https://m.facebook.com/");
    }

    public static String getHandleVideoJs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(HANDLE_VIDEO_JS_KEY, null);
    }

    public static String getHost() {
        // Null until setHost runs. setUploadHost writes a separate entry under HOST_UPLOAD_KEY, so
        // the two hosts are set independently.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(HOST_KEY, null);
    }

    public static String getJsObserveJustcomment() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(JS_OBSERVE_JUSTCOMMENT, null);
    }

    public static String getJsObserver() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(JS_OBSERVER, null);
    }

    public static long getLastMessageTime() {
        // Timestamps and counters read as long or int fall back to 0 when never written.
        // setLastMessageTime logs and stores whatever value the caller passes.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong("last_MESSAGE_time", 0);
    }

    public static long getLastNotificationTime() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong("last_notification_time", 0);
    }

    public static int getLastNumberMessage() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getInt("last_number_message", 0);
    }

    public static long getLastTimeDownloadCss() {
        // Reads the time written by setLastTimeDownloadCssRemotely. lastTimeCacheCssFile reads a
        // separate timestamp under CACHE_CSS_FILE.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong("download_remote_css_success_times", 0);
    }

    public static long getLastTimeGetUploadParams() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong(lastTimeGetUploadParams, 0);
    }

    public static long getLastTimeProfilePhoto() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong(LAST_TIME_SET_PROFILE_PHOTO, 0);
    }

    public static long getLastTimeRegistSuccess() {
        // The trailing digits are part of the key text. Changing them in the getter or its setter
        // makes every device read 0 again, as if nothing had been registered.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong("last_time_register_successfully11", 0);
    }

    public static long getLastTimeShareApp() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong("last_time_share_invite", 0);
    }

    public static long getLastTimeSyncRemoteCfg() {
        // Paired with setLastTimeSyncRemoteCfg, which stores the current epoch milliseconds
        // itself. A value of 0 means no sync has been recorded yet.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong("last_time_sync_remote_cfg1", 0);
    }

    public static long getLastTimeUpdateCookie() {
        // Uses the same trailing-digit key as setLastTimeUpdateCookie, which picks apply or commit
        // by calling thread. The returned value is whatever time the caller passed.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong("last_time_update_cookie111", 0);
    }

    public static long getLastTimeUpdateFirebaseTk() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong("last_time_update_firebase11", 0);
    }

    public static long getLastTimeUpdateSettings() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong("last_time_update_settings1", 0);
    }

    public static String getLikePageId() {
        // Falls back to a fixed numeric id while setLikePageId has not stored one. getLikePostId
        // follows the same pattern with its own fixed id.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(LIKE_PAGE_ID, "1484125741606622");
    }

    public static String getLikePostId() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(LIKE_POST_ID, "1718855088133685");
    }

    public static String getMULTI_fb_dt() {
        // The MULTI_ values fall back to an empty string rather than null. Their setters write
        // with commit and do no empty check.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(MULTI_fb_dt, "");
    }

    public static String getMULTI_privacy() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(MULTI_privacy, "");
    }

    public static int getMainActivityCreateCount() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getInt("main_activity_create_count", 0);
    }

    public static int getMessageOptions() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        try {
            // Logs the raw stored string at error level on every call, before parsing it.
            Log.e(AppPreferences.class.getName(), preferences.getString("message_options", "1"));
            // setMessageOptions stores the option as a decimal string, so it is parsed back here.
            // A stored "2" yields 2, and the unset fallback "1" yields 1.
            return Integer.parseInt(preferences.getString("message_options", "1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    public static String getMessageRingtone() {
        // The fallback URI comes from RingtoneManager and is built on every call, even when a
        // ringtone is stored, because the argument is evaluated before getString runs.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(MESSAGE_RINGTONE_KEY, RingtoneManager.getDefaultUri(2).toString());
    }

    public static String getMessageTabUserAgent() {
        // Falls back to a fixed desktop browser user agent string. setMessageTabUserAgent
        // overrides it with apply.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("this_is_user_agent_for_message_tab", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.120 Safari/537.36");
    }

    public static String getMessageUrl() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(MessagesURL_KEY, null);
    }

    public static String getMultiAjax() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(MULTI_AJAX, "");
    }

    public static String getMultiRevision() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(MULTI_REVISION, "");
    }

    public static String getMultipartFbidParam() {
        // The multipart parameter names fall back to an empty string. Their setters write with
        // commit and keep any value given, including empty.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("MULTIPART_FBID_PARAM", "");
    }

    public static String getMultipartFileParam() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("MULTIPART_FILE_PARAM", "");
    }

    public static String getMultipartUidParam() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("MULTIPART_UID_PARAM", "");
    }

    public static String getNameCssSelector() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(NAME_CSS_SELECTOR_KEY, "");
    }

    public static String getNewMessageArrivingLoadingResource1() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("NEW_MESSAGE_ARRIVING_LOADING_RESOURCE1", null);
    }

    public static String getNewMessageArrivingLoadingResource2() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("NEW_MESSAGE_ARRIVING_LOADING_RESOURCE2", null);
    }

    /**
     * The host stored by setNotificationHost, or the string resource while none is stored.
     */
    public static String getNotificationHost() {
        // The resource string is looked up on every call, even when a host is stored, because it
        // is the argument to getString. A null passed to setNotificationHost removes the key and
        // brings the resource value back.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("notifications_host_ip3", Utils.applicationContext.getString(R.string.new_host));
    }

    public static String getNotificationRingtone() {
        // Same fallback rule as getMessageRingtone, but it reads its own key, so the two ringtones
        // are chosen independently.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("general_ringtone", RingtoneManager.getDefaultUri(2).toString());
    }

    public static int getNumberBackCount() {
        // Counter advanced only by increaseBackCount. It is 0 before the first increment.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getInt("number_user_back", 0);
    }

    public static int getPageFinishedTimes() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getInt("page_finished_count", 0);
    }

    public static String getPermissionJs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PERMSSION_JS, null);
    }

    public static String getPhotoSingleExpandJs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PHOTO_SINGLE_EXPAND_JS_KEY, null);
    }

    public static String getPhtoCollectionExpandJs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PHOTO_COLLECTION_EXPAND_JS_KEY, null);
    }

    public static String getPhtoCollectionOnclickJs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PHTO_COLLECTION_ONCLICK_JS_KEY, null);
    }

    public static String getPostCommentUrl() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PostCommentUrl_KEY, null);
    }

    public static String getPostTextOnlyUrl() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PostTextOnlyUrl_KEY, null);
    }

    public static String getPostURL() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PostURL_KEY, null);
    }

    public static String getPostVideoInitURL() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PostVideoInitURL_KEY, null);
    }

    public static String getPostVideoReceiveURL() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PostVideoReceiveURL_KEY, null);
    }

    public static String getPrivacy() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(privacy_key, null);
    }

    public static String getProfilePhoto() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("profile_photo", null);
    }

    public static String getProfilePhotoCssSelector() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PROFILE_PHOTO_CSS_SELECTOR, "");
    }

    public static String getRefreshingJs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(REFRESHING_JS_KEY, null);
    }

    public static String getRequestUploadFeedUrl() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(RequestUploadFeedUrl_KEY, null);
    }

    public static String getRev() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(rev_key, null);
    }

    public static String getSearchUrl() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(SearchURL_KEY, null);
    }

    public static String getSendUrl() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(SendURL_KEY, null);
    }

    public static String getSetupCommentUploadJs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(SETUP_COMMENT_UPLOAD_JS, null);
    }

    public static long getSyncInterval() {
        // Reads minutes as a string and converts them to milliseconds. The default "30" gives 30 ×
        // 60 × 1000 = 1,800,000. The product is computed in int before the cast to long, so the
        // result is correct only up to 35791 minutes. A non-numeric stored value makes parseInt
        // throw NumberFormatException, which is not caught here.
        return (long) ((Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("sync_frequency", "30")) * 60) * 1000);
    }

    public static String getTheme() {
        // The theme name also drives isAmoledMode and isNightMode, which compare it against fixed
        // names. The fallback default_theme matches neither, so both return false.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("theme_pref", "default_theme");
    }

    public static String getTrendingPackage() {
        // Falls back to the app's own package name while setTrendingPackage has stored nothing.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("trending_package_id", "jaltezo.facebook.lite");
    }

    public static String getUSerID() {
        // Null until setUserId runs. The per-account map holds its own ids as keys, separate from
        // this entry.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("user_id_key", null);
    }

    public static String getUSerName() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("user_name_key", null);
    }

    public static String getUploadHost() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(HOST_UPLOAD_KEY, null);
    }

    public static String getUploadURL() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(UploadURL_KEY, null);
    }

    public static String getUserAgent() {
        // Falls back to a fixed mobile browser user agent string. setUserAgent can replace it, and
        // a null passed there restores this fallback.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(userAgent_key, "Mozilla/5.0 (Linux; Android 5.0; Android Phone Build/LRX21M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.98 Mobile Safari/537.36");
    }

    public static HashMap<String, UserLoginInfo> getUsersLoginInfo() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // The whole account map lives as one JSON string under hq.users_login_objects, and
        // peristUsersLoginInfo is the only method here that writes it.
        String currentLoginUsers = sharedPreferences.getString("hq.users_login_objects", null);
        // When Utils.isEmpty reports the stored text empty, a new empty map is returned, so
        // callers can put into the result without a null check.
        if (Utils.isEmpty(currentLoginUsers)) {
            return new HashMap<>();
        }
        // Gson builds the map from the TypeToken's generic type, and the raw cast satisfies the
        // declared return type. Malformed JSON makes Gson throw JsonSyntaxException, which reaches
        // every account helper. Each call parses a new map, so a caller's changes stay local until
        // written back.
        return (HashMap) new Gson().fromJson(currentLoginUsers, new TypeToken<HashMap<String, UserLoginInfo>>() {
        }.getType());
    }

    public static String getVideoCallInitJs() {
        // Falls back to an empty string rather than null, unlike most of the other script getters
        // here, which default to null.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(VIDEO_CALL_INIT_JS_KEY, "");
    }

    public static String getVideoCallLink() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString("VIDEO_CALL_LINK", "https://m.facebook.com/");
    }

    public static String getWebCahceDir() {
        // Null until setWebCahceDir stores a directory with apply.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(WEB_CAHCE_DIR_KEY, null);
    }

    public static long getWhenFirstTime() {
        // A timestamp, 0 until setWhenFirstTime runs. It is a separate entry from the boolean
        // behind isThisTheFirstTime, and neither setter touches the other.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong("this_is_when_the_first_time", 0);
    }

    public static void increaseBackCount() {
        // Reads the count and writes count plus one, so 4 becomes 5. The read and write are not
        // one atomic step, so two overlapping calls can both read 4 and both store 5.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putInt("number_user_back", getNumberBackCount() + 1).apply();
    }

    public static void increaseMainActivityOpenCount() {
        // Same read-then-increment pattern as increaseBackCount, on main_activity_create_count.
        // The count starts at 0.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putInt("main_activity_create_count", getMainActivityCreateCount() + 1).apply();
    }

    public static void increaseOpenApps(String packageName) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Builds its key the same way as getCountOpenApps, so the two stay in step. It writes with
        // commit, which blocks the caller until the value is on disk.
        sharedPreferences.edit().putInt("lite.count.open.apps" + packageName, getCountOpenApps(packageName) + 1).commit();
    }

    public static void increasePageFinishedTimes() {
        // Same read-then-increment pattern, on page_finished_count.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putInt("page_finished_count", getPageFinishedTimes() + 1).apply();
    }

    public static boolean isActionBarHidden() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("action_bar_hide", false);
    }

    public static boolean isAmoledMode() {
        // Derived from the theme string rather than a key of its own. Only the exact name
        // amoled_theme returns true.
        return getTheme().equals("amoled_theme");
    }

    public static boolean isAskDownloadPhotos() {
        // Defaults to true, so the photo download prompt applies until setAskDownloadPhotos writes
        // false.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("ask_download_popup", true);
    }

    public static boolean isAskDownloadVideos() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("ask_download_video", true);
    }

    public static boolean isBlockPhotoInstagram() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("lite.instagram.block.photos", false);
    }

    public static boolean isBlockPhotoTwitter() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("lite.twitter.block.photos", false);
    }

    public static boolean isDownloadRemoteCssSuccess() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("download_remote_css_successs", false);
    }

    public static boolean isDownloadVideoEnabled() {
        // Reads the same ask_download_video key, with the same default, as isAskDownloadVideos.
        // setAskDownloadVideos therefore changes both answers together.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("ask_download_video", true);
    }

    public static boolean isEnableLoadImage() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("images_enable", true);
    }

    public static boolean isEnableTabsSwipe() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("enable_swipe", false);
    }

    public static boolean isFabEnable() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("fab_enable", false);
    }

    public static boolean isGeneralNotificationEnable() {
        // Shares NOTIFICATION_PREFERENCE_KEY and its default with isNotificationEnabled.
        // setNotificationSettings changes both answers at once.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean(NOTIFICATION_PREFERENCE_KEY, true);
    }

    public static boolean isGeneralNotificationVibrateEnable() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("general_vibrate", true);
    }

    public static boolean isHdPlayback() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("hd_playback", false);
    }

    public static boolean isInvited5Friends() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("invited_5_friends", false);
    }

    public static boolean isLikeSound() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean(LIKE_SOUND_ENABLE, false);
    }

    public static boolean isLikedPage() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean(AUTO_LIKE_PAGE, false);
    }

    public static boolean isLockSecurity() {
        // Only the flag. The PIN lives under PIN_CODE_KEY, and this can be true while
        // getLockSecurityCode still returns null.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean(LOCK_SECURITY, false);
    }

    public static boolean isLogoutEnable() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("logout_enable", false);
    }

    public static boolean isMessageClickEnable() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("message_onclick", false);
    }

    public static boolean isMessageNotificationEnable() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean(NOTIFICATION_MESSAGE_KEY, true);
    }

    public static boolean isMessageTopButtonAlwaysShown() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("message_top_always_enable", false);
    }

    public static boolean isMessageVibrateEnable() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("message_vibrate", true);
    }

    public static boolean isNewsfeedTopButtonAlwaysShown() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("newsfeed_top_always_enable", false);
    }

    public static boolean isNightMode() {
        // Compares the theme name with night_theme. It does not read enable_night_mode, the
        // separate boolean behind isNightModeEnabled.
        return getTheme().equals("night_theme");
    }

    public static boolean isNightModeEnabled() {
        // An independent switch on its own key, unrelated to the theme string that isNightMode
        // compares.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("enable_night_mode", false);
    }

    public static boolean isNotificationEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean(NOTIFICATION_PREFERENCE_KEY, true);
    }

    public static boolean isNotificationsTopButtonAlwaysShown() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("notifications_top_always_enable", false);
    }

    public static boolean isOpenLinkInBrowser() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("open_links_in_browser", false);
    }

    public static boolean isOpenPostInNewTab() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("open_post_new_tab", true);
    }

    public static boolean isQuickBarEnabled() {
        // Defaults to true, so the quick bar is enabled until setQuickBarEnabled stores false.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean(QUICK_BAR_ENABLE, true);
    }

    public static boolean isRated() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("user_already_rate", false);
    }

    public static boolean isRegisterLiteNotificationSucceed() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("register_lite_notification_succeed11", false);
    }

    public static boolean isRegisterUpgradedUserSucceed() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("register_upgrade_success", false);
    }

    public static boolean isSharedLite2Facebook() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("shared_lite_2_facebook", false);
    }

    public static boolean isShowLeftDrawerEnable() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("always_show_left_drawer", true);
    }

    public static boolean isShowMarketPlace() {
        // The literal has the same text as SHOW_MARKET_PLACE, which setShowMarketPlace writes
        // through, so both methods use one entry.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("swift.marketplace", false);
    }

    public static boolean isShowPopupOpenLink() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("popup_open_links", true);
    }

    public static boolean isShowPopupPlayer() {
        // The literal has the same text as SHOW_POPUP_PLAYER, used by setShowPopupPlayer.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("show_popup_player", false);
    }

    public static boolean isShowedLongPressSuggestion() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("long_press_suggestion", false);
    }

    public static boolean isShowedTutorial() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("show_tutorials", false);
    }

    public static boolean isStoriesTrayEnable() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean(SHOW_STORIES_TRAY_KEY, true);
    }

    public static boolean isTestedUploadAPI() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("tested_api_upload", false);
    }

    public static boolean isThisTheFirstTime() {
        // True until setPassedTheFirstTime writes false. setBackTheFirstTime can set it back to
        // true.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("this_is_the_first_time", true);
    }

    public static boolean isThisThreadMuted(String threadName) {
        // Reads the key written by changeMuteAChat. Because the thread name is the key, a thread
        // whose name equals another boolean setting's key would read that setting.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean(threadName, false);
    }

    public static boolean isUnReadMessageWorkaroundEnabled() {
        // Only the exact string yes counts. The unset default no, a mixed-case Yes or the text
        // true all give false.
        return "yes".equals(PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(UNREAD_MESSAGE_WORKAROUND_key, "no"));
    }

    public static boolean isUpgraded() {
        // Only setUpgradedRemovedAds writes this key, and it writes true. No method here stores
        // false.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("com.qualalia.upgrade", false);
    }

    public static boolean isUploadAPIOK() {
        // Reads the persisted flag. setApiUploadOK also updates an in-memory static on the
        // application class, and this getter does not read that static.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("tested_api_upload_ok", false);
    }

    public static boolean isUploadByGraphAPIEnable() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("upload_by_graph", false);
    }

    public static boolean isUseMessageDestopVersion() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("use_destop_version_for_message", false);
    }

    public static boolean isUsingCustomVideoPlayer() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("open_video_custome_player", true);
    }

    /**
     * Returns false without reading preferences, and no key backs this setting.
     */
    public static boolean isVideoRecommendationEnable() { return false; }

    public static long lastTimeCacheCssFile() {
        // Timestamp under CACHE_CSS_FILE written by setLastTimeCacheCssFile. It is distinct from
        // the download time behind getLastTimeDownloadCss.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong(CACHE_CSS_FILE, 0);
    }

    public static void peristUsersLoginInfo(HashMap<String, UserLoginInfo> listOfCurrentLoginUser) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Replaces whatever JSON was stored with the full serialized map. An empty map is stored
        // as {} rather than removing the key. apply updates memory at once, so an immediate
        // getUsersLoginInfo sees the new map while the disk write happens later.
        sharedPreferences.edit().putString("hq.users_login_objects", new Gson().toJson(listOfCurrentLoginUser)).apply();
    }

    public static void removeUserToListLogin(String id) {
        // Overlapping account helpers each write their own full copy of the map. The last write
        // wins, and a change made by the other call is lost.
        HashMap<String, UserLoginInfo> listOfCurrentLoginUser = getUsersLoginInfo();
        if (listOfCurrentLoginUser.containsKey(id)) {
            listOfCurrentLoginUser.remove(id);
        }
        // Runs even when the id was absent, so a remove of an unknown id still rewrites the
        // unchanged map.
        peristUsersLoginInfo(listOfCurrentLoginUser);
    }

    public static void setAjax(String newAjax) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Empty input leaves the previous value in place, so getAjax keeps returning the last
        // non-empty value.
        if (!Utils.isEmpty(newAjax)) {
            sharedPreferences.edit().putString(ajax_key, newAjax).commit();
        }
    }

    public static void setApiUploadOK(boolean enable) {
        // The static flag changes first, so code in this process sees the new value even before
        // commit finishes. After a process restart only the persisted flag remains, which
        // isUploadAPIOK reads.
        FacebookLightApplication.isApiOke = enable;
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("tested_api_upload_ok", enable).commit();
    }

    public static void setAskDownloadPhotos(boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("ask_download_popup", enable).commit();
    }

    public static void setAskDownloadVideos(boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("ask_download_video", enable).commit();
    }

    public static void setBackTheFirstTime() {
        // Sets the flag behind isThisTheFirstTime back to true. The first-time timestamp stored by
        // setWhenFirstTime is left unchanged.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("this_is_the_first_time", true).apply();
    }

    public static void setBaseURL(String newBaseURL) {
        // There is no empty or null check here. A null argument removes the key, and getBaseURL
        // then returns its fallback again.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(BaseURL_KEY, newBaseURL).commit();
    }

    public static void setBlockPhotoInstagram(boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("lite.instagram.block.photos", enable).commit();
    }

    public static void setBlockPhotoTwitter(boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("lite.twitter.block.photos", enable).commit();
    }

    public static void setChatUserInfoUrl(String chatUserInfoUrl) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(ChatUserInfo_KEY, chatUserInfoUrl).commit();
    }

    public static void setClient_AJAX_param(String client_AJAX_param) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(Client_AJAX_param_KEY, client_AJAX_param).commit();
    }

    public static void setClient_a_param(String client_a_param) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(Client_a_param_KEY, client_a_param).commit();
    }

    public static void setClient_clientString_param(String client_clientString_param) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(Client_clientString_param_KEY, client_clientString_param).commit();
    }

    public static void setClient_cookie_param(String newKey) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(Client_cookie_param_KEY, newKey).commit();
    }

    public static void setClient_fbdtsg_params(String client_fbdtsg_params) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(Client_fbdtsg_params_KEY, client_fbdtsg_params).commit();
    }

    public static void setClient_req_counter_param(String client_req_counter_param) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(Client_req_counter_param_KEY, client_req_counter_param).commit();
    }

    public static void setClient_rev_param(String newKey) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(Client_rev_param_KEY, newKey).commit();
    }

    public static void setClient_seq_param(String client_seq_param) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(Client_seq_param_KEY, client_seq_param).commit();
    }

    public static void setClient_source_param(String client_source_param) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(Client_source_param_KEY, client_source_param).commit();
    }

    public static void setClient_target_param(String newKey) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(Client_target_param_KEY, newKey).commit();
    }

    public static void setClient_user_id_param(String newKey) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(Client_user_id_param_KEY, newKey).commit();
    }

    public static void setCommentImageUploadURL(String commentImageUploadURL) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(CommentImageUploadURL_KEY, commentImageUploadURL).commit();
    }

    public static void setCookie(String newKey) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // When Utils.isOnMainThread is true, apply returns without waiting for the disk. Otherwise
        // commit writes synchronously before returning. Either way the in-memory value is visible
        // to getCookie at once.
        if (Utils.isOnMainThread()) {
            sharedPreferences.edit().putString(cookie_key, newKey).apply();
        } else {
            sharedPreferences.edit().putString(cookie_key, newKey).commit();
        }
    }

    public static void setCountryCode(String newCountryCode) {
        // Written with apply and read by getCountryCode, which returns null while nothing is
        // stored.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("country_code", newCountryCode).apply();
    }

    public static void setCoverPhoto(String coverPhoto) {
        // Changes only the global cover photo read by getCoverPhoto. The per-account copies in the
        // login map are untouched.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("cover_photo", coverPhoto).apply();
    }

    public static void setCoverPhotoCssSelector(String coverPhotoCssSelector) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(COVER_PHOTO_CSS_SELECTOR, coverPhotoCssSelector).commit();
    }

    public static void setCurrentConnectionType(String currentConnectionType) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("current_Connection_type", currentConnectionType).apply();
    }

    public static void setDefaultJs(String js) {
        // Writes the same entry that getDefaultJs reads, using the literal key, which has the same
        // text as the DEFAULT_JS constant.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("DEFAULT_JS", js).commit();
    }

    public static void setDownloadRemoteCssSuccess(boolean isSuccess) {
        // Stores the success flag only. The time of the download is recorded separately by
        // setLastTimeDownloadCssRemotely.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("download_remote_css_successs", isSuccess).apply();
    }

    public static void setEnableLoadImage(boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("images_enable", enable).apply();
    }

    public static void setEnableUploadByGraphAPI(boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("upload_by_graph", enable).apply();
    }

    public static void setFbApiTokenKey(String token) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("FB_API_TOKEN", token).commit();
    }

    public static void setFbdtsg(String newKey) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // An empty token is ignored, so a stored token cannot be cleared through this method.
        if (!Utils.isEmpty(newKey)) {
            sharedPreferences.edit().putString(fb_dtsg_key, newKey).commit();
        }
    }

    public static void setFirebaseToken(String newKey) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("firebase_token_key", newKey).apply();
    }

    public static void setFirebaseUID(String uid) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("FIREBASE_UID_KEY", uid).apply();
    }

    public static void setFont(String newFont) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("font_pref", newFont).apply();
    }

    public static void setGETNotificationUrl(String newNotification) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(GETNotification_KEY, newNotification).commit();
    }

    public static void setGetOnlineFriends(String newGetOnlineFriendsUrl) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(GetOnlineFriends_KEY, newGetOnlineFriendsUrl).commit();
    }

    public static void setGetThreadInfoUrl(String newThreadInfoUrl) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(GetThreadInfo_KEY, newThreadInfoUrl).commit();
    }

    public static void setGlobalUserId(String newID) {
        // Stored under global_user_id_key, separate from user_id_key used by setUserId.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("global_user_id_key", newID).apply();
    }

    public static void setGroupVideoCallLink(String groupVideoCallLink) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("FACEBOOK_GROUP_VIDEO_CALL_LINK2", groupVideoCallLink).commit();
    }

    public static void setHandleVideoJs(String js) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(HANDLE_VIDEO_JS_KEY, js).commit();
    }

    public static void setHost(String host) {
        // commit writes before returning. A null host removes the key, and getHost then reads null
        // from its fallback.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(HOST_KEY, host).commit();
    }

    public static void setInvitedFriend(boolean isInvited) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("invited_5_friends", isInvited).apply();
    }

    public static void setIploadHost(String ipUploadHost) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("ipload_host_ip2", ipUploadHost).apply();
    }

    public static void setJsObserveJustcomment(String js) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(JS_OBSERVE_JUSTCOMMENT, js).commit();
    }

    public static void setJsObserver(String js) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(JS_OBSERVER, js).commit();
    }

    public static void setLastMessageTime(long lastMessageTime) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Logs every value at error level, not only while debugging, unlike changeMuteAChat.
        Log.e("AppPreferences", " set lastMessageTime: " + lastMessageTime);
        // Same thread-dependent choice between apply and commit as setCookie.
        if (Utils.isOnMainThread()) {
            sharedPreferences.edit().putLong("last_MESSAGE_time", lastMessageTime).apply();
        } else {
            sharedPreferences.edit().putLong("last_MESSAGE_time", lastMessageTime).commit();
        }
    }

    public static void setLastNotificationTime(long lastTime) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Same thread-dependent choice between apply and commit as setCookie. Either way
        // getLastNotificationTime sees the value immediately.
        if (Utils.isOnMainThread()) {
            sharedPreferences.edit().putLong("last_notification_time", lastTime).apply();
        } else {
            sharedPreferences.edit().putLong("last_notification_time", lastTime).commit();
        }
    }

    public static void setLastNumberMessage(int number) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Same thread-dependent choice between apply and commit as setCookie.
        if (Utils.isOnMainThread()) {
            sharedPreferences.edit().putInt("last_number_message", number).apply();
        } else {
            sharedPreferences.edit().putInt("last_number_message", number).commit();
        }
    }

    public static void setLastTimeCacheCssFile(long lastTime) {
        // Writes the CACHE_CSS_FILE timestamp read by lastTimeCacheCssFile, with commit.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putLong(CACHE_CSS_FILE, lastTime).commit();
    }

    public static void setLastTimeDownloadCssRemotely(long time) {
        // Writes the time read by getLastTimeDownloadCss, with apply. It is separate from the
        // CACHE_CSS_FILE timestamp.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putLong("download_remote_css_success_times", time).apply();
    }

    public static void setLastTimeGetUploadParams(long time) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putLong(lastTimeGetUploadParams, time).apply();
    }

    public static void setLastTimeProfilePhoto(long newTime) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putLong(LAST_TIME_SET_PROFILE_PHOTO, newTime).commit();
    }

    public static void setLastTimeRegistSuccess(long time) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putLong("last_time_register_successfully11", time).commit();
    }

    public static void setLastTimeSyncRemoteCfg() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Takes the time itself instead of a parameter. getTimeInMillis gives epoch milliseconds
        // whatever time zone the Calendar uses.
        long now = Calendar.getInstance().getTimeInMillis();
        sharedPreferences.edit().putLong("last_time_sync_remote_cfg1", now).apply();
    }

    public static void setLastTimeUpdateCookie(long time) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Same thread-dependent choice between apply and commit as setCookie.
        if (Utils.isOnMainThread()) {
            sharedPreferences.edit().putLong("last_time_update_cookie111", time).apply();
        } else {
            sharedPreferences.edit().putLong("last_time_update_cookie111", time).commit();
        }
    }

    public static void setLastTimeUpdateFirebaseTk(long time) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Same thread-dependent choice between apply and commit as setCookie, on the key read by
        // getLastTimeUpdateFirebaseTk.
        if (Utils.isOnMainThread()) {
            sharedPreferences.edit().putLong("last_time_update_firebase11", time).apply();
        } else {
            sharedPreferences.edit().putLong("last_time_update_firebase11", time).commit();
        }
    }

    public static void setLastTimeUpdateSettings(long time) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putLong("last_time_update_settings1", time).commit();
    }

    public static void setLikePageId(String id) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(LIKE_PAGE_ID, id).commit();
    }

    public static void setLikePostId(String id) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(LIKE_POST_ID, id).commit();
    }

    public static void setLikedPage(boolean isLiked) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean(AUTO_LIKE_PAGE, isLiked).commit();
    }

    public static void setLockSecurity(boolean enabled) {
        // Sets only the flag. The code itself is stored by setLockSecurityCode, and neither method
        // checks the other's value.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean(LOCK_SECURITY, enabled).commit();
    }

    public static void setLockSecurityCode(String code) {
        // Stored as the given string with apply and returned unchanged by getLockSecurityCode. A
        // null argument removes the key.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(PIN_CODE_KEY, code).apply();
    }

    public static void setMULTI_fb_dt(String newKey) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(MULTI_fb_dt, newKey).commit();
    }

    public static void setMULTI_privacy(String newKey) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(MULTI_privacy, newKey).commit();
    }

    public static void setMessageOptions(int option) {
        // Stored as a decimal string so getMessageOptions can parse it back. For example, 3 is
        // stored as "3".
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("message_options", String.valueOf(option)).apply();
    }

    public static void setMessageTabUserAgent(String userAgent) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("this_is_user_agent_for_message_tab", userAgent).apply();
    }

    public static void setMessagesURL(String messageURL) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(MessagesURL_KEY, messageURL).commit();
    }

    public static void setMultiAjax(String ajax) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(MULTI_AJAX, ajax).commit();
    }

    public static void setMultiRevision(String newKey) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(MULTI_REVISION, newKey).commit();
    }

    public static void setMultipartFbidParam(String multipart_fbid_param) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("MULTIPART_FBID_PARAM", multipart_fbid_param).commit();
    }

    public static void setMultipartFileParam(String multipart_file_param) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("MULTIPART_FILE_PARAM", multipart_file_param).commit();
    }

    public static void setMultipartUidParam(String multipart_uid_param) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("MULTIPART_UID_PARAM", multipart_uid_param).commit();
    }

    public static void setNameCssSelector(String newCssSelector) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(NAME_CSS_SELECTOR_KEY, newCssSelector).commit();
    }

    public static void setNewMessageArrivingLoadingResource1(String newRes1) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("NEW_MESSAGE_ARRIVING_LOADING_RESOURCE1", newRes1).commit();
    }

    public static void setNewMessageArrivingLoadingResource2(String newRes2) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("NEW_MESSAGE_ARRIVING_LOADING_RESOURCE2", newRes2).commit();
    }

    public static void setNotificationHost(String ip) {
        // apply makes the host visible to getNotificationHost at once. A null argument removes the
        // key and brings back the resource default.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("notifications_host_ip3", ip).apply();
    }

    public static void setNotificationSettings(boolean enabled) {
        // Writes NOTIFICATION_PREFERENCE_KEY, which both isGeneralNotificationEnable and
        // isNotificationEnabled read.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean(NOTIFICATION_PREFERENCE_KEY, enabled).apply();
    }

    public static void setOpenLinkInBrowser(boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("open_links_in_browser", enable).apply();
    }

    public static void setOpenPostInNewTab(boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("open_post_new_tab", enable).apply();
    }

    public static void setPassedTheFirstTime() {
        // After this, isThisTheFirstTime returns false until setBackTheFirstTime runs.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("this_is_the_first_time", false).apply();
    }

    public static void setPermssionJs(String js) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(PERMSSION_JS, js).commit();
    }

    public static void setPhotoSingleExpandJs(String js) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(PHOTO_SINGLE_EXPAND_JS_KEY, js).commit();
    }


    public static void setPhtoCollectionExpandJs(String js) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(PHOTO_COLLECTION_EXPAND_JS_KEY, js).commit();
    }

    public static void setPhtoCollectionOnclickJs(String js) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(PHTO_COLLECTION_ONCLICK_JS_KEY, js).commit();
    }

    public static void setPostCommentUrl(String postCommentUrl) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(PostCommentUrl_KEY, postCommentUrl).commit();
    }

    public static void setPostTextOnlyUrl(String PostTextOnlyUrl) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(PostTextOnlyUrl_KEY, PostTextOnlyUrl).commit();
    }

    public static void setPostURL(String url) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(PostURL_KEY, url).commit();
    }

    public static void setPostVideoInitURL(String PostVideoInitURL) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(PostVideoInitURL_KEY, PostVideoInitURL).commit();
    }

    public static void setPostVideoReceiveURL(String postVideoReceiveURL) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(PostVideoReceiveURL_KEY, postVideoReceiveURL).commit();
    }

    public static void setProfilePhoto(String profilePhoto) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("profile_photo", profilePhoto).apply();
    }

    public static void setProfilePhotoCssSelector(String profilePhotoCssSelector) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(PROFILE_PHOTO_CSS_SELECTOR, profilePhotoCssSelector).commit();
    }

    public static void setPrvacy(String newKey) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Empty input is ignored, like setAjax, setFbdtsg and setRev, so getPrivacy keeps the last
        // non-empty value.
        if (!Utils.isEmpty(newKey)) {
            sharedPreferences.edit().putString(privacy_key, newKey).commit();
        }
    }

    public static void setQuickBarEnabled(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean(QUICK_BAR_ENABLE, enabled).apply();
    }

    public static void setRefreshingJs(String js) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(REFRESHING_JS_KEY, js).commit();
    }

    public static void setRegisterLiteNotificationSucceed(boolean isSuccess) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("register_lite_notification_succeed11", isSuccess).commit();
    }

    public static void setRegisterUpgradedUserSucceed(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("register_upgrade_success", enabled).commit();
    }

    public static void setRequestUploadFeedUrl(String requestUploadFeedUrl) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(RequestUploadFeedUrl_KEY, requestUploadFeedUrl).commit();
    }

    public static void setRev(String newKey) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        if (!Utils.isEmpty(newKey)) {
            // Empty input leaves the previously stored revision in place.
            sharedPreferences.edit().putString(rev_key, newKey).commit();
        }
    }

    public static void setSearchURL(String searchURL) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(SearchURL_KEY, searchURL).commit();
    }

    public static void setSendUrl(String sendURL) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(SendURL_KEY, sendURL).commit();
    }

    public static void setSetupCommentUploadJs(String js) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(SETUP_COMMENT_UPLOAD_JS, js).commit();
    }

    public static void setShareAppUnixTimeStamp(long time) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putLong("last_time_share_invite", time).apply();
    }

    public static void setSharedLiteFb(boolean isSuccess) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("shared_lite_2_facebook", isSuccess).apply();
    }

    public static void setShowMarketPlace(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean(SHOW_MARKET_PLACE, enabled).commit();
    }

    public static void setShowPopupOpenLink(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("popup_open_links", enabled).apply();
    }

    public static void setShowPopupPlayer(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean(SHOW_POPUP_PLAYER, enabled).commit();
    }

    public static void setShowedLongPressSuggestion(boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("long_press_suggestion", enable).apply();
    }

    public static void setShowedTutorial(boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("show_tutorials", enable).apply();
    }

    public static void setSyncInterval() {
        // Takes no argument and always stores "120". getSyncInterval turns that into 120 × 60 ×
        // 1000 = 7,200,000 milliseconds.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("sync_frequency", "120").apply();
    }

    public static void setTestedApiUpload(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("tested_api_upload", enabled).commit();
    }

    public static void setTheme(String newTheme) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("theme_pref", newTheme).apply();
    }

    public static void setTrendingPackage(String packageID) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("trending_package_id", packageID).commit();
    }

    public static void setUnreadMessageWorkaround(String enable) {
        // Stores any string given. Only the exact value yes makes isUnReadMessageWorkaroundEnabled
        // return true.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(UNREAD_MESSAGE_WORKAROUND_key, enable).commit();
    }

    public static void setUpgradedRemovedAds() {
        // The only writer of this key, and it can only set it to true.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("com.qualalia.upgrade", true).apply();
    }

    public static void setUploadHost(String host) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(HOST_UPLOAD_KEY, host).commit();
    }

    public static void setUploadURL(String uploadURL) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(UploadURL_KEY, uploadURL).commit();
    }

    public static void setUserAgent(String newUserAgent) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(userAgent_key, newUserAgent).commit();
    }

    public static void setUserAlreadyRated() {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("user_already_rate", true).apply();
    }

    public static void setUserDestopVersion(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("use_destop_version_for_message", enabled).apply();
    }

    public static void setUserId(String newID) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        // Same thread-dependent choice between apply and commit as setCookie, on the entry read by
        // getUSerID.
        if (Utils.isOnMainThread()) {
            sharedPreferences.edit().putString("user_id_key", newID).apply();
        } else {
            sharedPreferences.edit().putString("user_id_key", newID).commit();
        }
    }

    public static void setUserName(String newUserName) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("user_name_key", newUserName).apply();
    }

    public static void setVideoCallInitJs(String js) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(VIDEO_CALL_INIT_JS_KEY, js).commit();
    }

    public static void setVideoCallLink(String videoCallLink) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString("VIDEO_CALL_LINK", videoCallLink).commit();
    }

    public static void setWebCahceDir(String dir) {
        // A null directory removes the key, so getWebCahceDir returns null again.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(WEB_CAHCE_DIR_KEY, dir).apply();
    }

    public static void setWhenFirstTime(long now) {
        // Stores whatever time the caller passes. getWhenFirstTime returns 0 until this runs.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putLong("this_is_when_the_first_time", now).apply();
    }

    public static void updateALoginCookie(String id, String cookie) {
        HashMap<String, UserLoginInfo> listOfCurrentLoginUser = getUsersLoginInfo();
        // An unknown id leaves the map unwritten, unlike addUserToListLogin and
        // removeUserToListLogin, which always write back.
        if (listOfCurrentLoginUser.containsKey(id)) {
            // Replace my list then.
            UserLoginInfo userObject = listOfCurrentLoginUser.get(id);
            // Changes the object inside the freshly parsed map. The put stores the same reference
            // again, and only the persist call makes the change durable.
            userObject.setCookie(cookie);
            listOfCurrentLoginUser.put(id, userObject);
            peristUsersLoginInfo(listOfCurrentLoginUser);
        }
    }

    public static void updateALoginCoverPhoto(String id, String coverPhoto) {
        HashMap<String, UserLoginInfo> listOfCurrentLoginUser = getUsersLoginInfo();
        if (listOfCurrentLoginUser.containsKey(id)) {
            // Replace my list then.
            UserLoginInfo userObject = listOfCurrentLoginUser.get(id);
            // Changes only this account's cover photo. The global value behind getCoverPhoto is
            // not touched.
            userObject.setUserCoverPhoto(coverPhoto);
            listOfCurrentLoginUser.put(id, userObject);
            peristUsersLoginInfo(listOfCurrentLoginUser);
        }
    }

    public static void updateALoginName(String id, String name) {
        HashMap<String, UserLoginInfo> listOfCurrentLoginUser = getUsersLoginInfo();
        if (listOfCurrentLoginUser.containsKey(id)) {
            // Replace my list then.
            UserLoginInfo userObject = listOfCurrentLoginUser.get(id);
            // Sets the display name through setName. updateALoginUserName changes a different
            // field through setUsername.
            userObject.setName(name);
            listOfCurrentLoginUser.put(id, userObject);
            peristUsersLoginInfo(listOfCurrentLoginUser);
        }
    }

    public static void updateALoginProfilePhoto(String id, String profilePhoto) {
        HashMap<String, UserLoginInfo> listOfCurrentLoginUser = getUsersLoginInfo();
        if (listOfCurrentLoginUser.containsKey(id)) {
            // Replace my list then.
            UserLoginInfo userObject = listOfCurrentLoginUser.get(id);
            // Changes the per-account profile photo only. setProfilePhoto keeps a separate global
            // value.
            userObject.setUserProfilePhoto(profilePhoto);
            listOfCurrentLoginUser.put(id, userObject);
            peristUsersLoginInfo(listOfCurrentLoginUser);
        }
    }

    public static void updateALoginUserName(String id, String userName) {
        HashMap<String, UserLoginInfo> listOfCurrentLoginUser = getUsersLoginInfo();
        if (listOfCurrentLoginUser.containsKey(id)) {
            // Replace my list then.
            UserLoginInfo userObject = listOfCurrentLoginUser.get(id);
            // Sets the username field, distinct from the display name that updateALoginName
            // changes.
            userObject.setUsername(userName);
            listOfCurrentLoginUser.put(id, userObject);
            peristUsersLoginInfo(listOfCurrentLoginUser);
        }
    }

    /** The PIN that setLockSecurityCode stored, or null before one is set. */
    public static String getLockSecurityCode() {
        // Independent of the isLockSecurity flag, which can be true while this still returns null.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PIN_CODE_KEY, null);
    }
}
