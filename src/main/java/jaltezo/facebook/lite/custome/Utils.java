package jaltezo.facebook.lite.custome;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.activity.MainActivity;
import jaltezo.facebook.lite.util.AppPreferences;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Static helpers for both packages (com.qualalia.android calls them here too). applicationContext
 * is set by the Application's onCreate before anything else runs.
 */
public class Utils {
    /**
     * This is null until setContext runs. dp, readCachedCss, cacheCss and deletePhotos need it.
     */
    public static Context applicationContext;

    public static void setContext(Context context) {
        applicationContext = context;
        // The size is read once, so a later rotation or resize is not reflected in displaySize.
        displaySize.set(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean hasOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Android 4.4 only (its WebView has no file chooser). */
    public static boolean isKitkat() {
        // This is equality, not a lower bound: later versions give false.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static int dp(float value) {
        // The size is rounded up. For example, density 2.75 × 10 = 27.5 gives 28.
        return (int) Math.ceil(applicationContext.getResources().getDisplayMetrics().density * value);
    }

    public static void log() {
        if (FacebookLightApplication.isDebugging) {
            Log.d("Lite", "device: " + FacebookLightApplication.getDeviceName() + ", sdk " + Build.VERSION.SDK_INT);
        }
    }

    public static String getUserAgent() {
        return AppPreferences.getUserAgent();
    }

    /** Message pages get the message-tab agent when the desktop message version is chosen. */
    public static void setUserAgent(String url, WebView webView) {
        // The message-tab agent applies only to message URLs and only when the desktop message
        // version is chosen. Every other URL gets the normal agent.
        boolean messages = url != null && (url.contains("/messages") || url.contains("messenger.com"));
        webView.getSettings().setUserAgentString(messages && AppPreferences.isUseMessageDestopVersion()
                ? AppPreferences.getMessageTabUserAgent() : AppPreferences.getUserAgent());
    }

    public static boolean isConnectToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isDownloadManagerAvailable(Context context) {
        return context.getSystemService(Context.DOWNLOAD_SERVICE) != null;
    }

    public static boolean checkVoiceCallPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkVideoCallPermission(Context context) {
        return checkVoiceCallPermission(context)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        // The task runs on the shared pool, in parallel with other tasks, not on the serial
        // default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /** Group 1 of the first match of regex in text, or "" when nothing matches. */
    public static String getTextBetween(String text, String regex) {
        // DOTALL lets "." cross newlines. The regex must contain a group, or group(1) throws.
        Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** Decoded query parameters of url (empty without a query), or null when it cannot be read. */
    public static Map<String, String> getQueryParams(String url) {
        try {
            Map<String, String> params = new HashMap<>();
            int start = url.indexOf('?');
            if (start < 0) {
                return params;
            }
            for (String pair : url.substring(start + 1).split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without "=" or with an empty name are skipped. "a=" stores an empty value,
                // and a repeated name keeps its last value.
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return params;
        } catch (Exception e) {
            return null;
        }
    }

    /** Facebook's "\3d ", "\3a ", "\26 " escapes and "&amp;" decoded; null stays null. */
    public static String unescapeFacebook(String text) {
        if (text == null)
            return null;
        // "&amp;" is replaced last, so an "&" produced by "\26 " is not touched again.
        return text.replace("\\3d ", "=").replace("\\3a ", ":").replace("\\26 ", "&").replace("&amp;", "&");
    }

    /** The extension of the url's file name with its dot (".jpg"), or "" when it has none. */
    public static String getFileExtension(String url) {
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot).toLowerCase();
    }

    public static String getMimeTypeFromExtention(String extension) {
        // MimeTypeMap wants the extension without the dot and in lower case. It gives null for an
        // unknown extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.replace(".", "").toLowerCase());
    }

    public static String getMimeType(File file, Context context) {
        return getMimeTypeFromExtention(getFileExtension(file.getName()));
    }

    /** Resized Facebook photo URLs carry a size folder such as /s720x720/ or /p480x480/. */
    public static boolean checkIfPhotoUrlIsNotFullSize(String url) {
        // This matches "/s720x720/" or "/p480x480/" anywhere in the URL.
        return Pattern.compile("/[sp]\\d+x\\d+/").matcher(url).find();
    }

    /** Facebook image file names are <n>_<photo id>_<n>_<size>.jpg. */
    public static String getPhotoIdFromImageUrl(String url) {
        String path = url.split("\\?")[0];
        // For "…/12_3456_78_n.jpg?x" this gives "3456". A name without "_" throws
        // ArrayIndexOutOfBoundsException.
        return path.substring(path.lastIndexOf('/') + 1).split("_")[1];
    }

    public static String getImageURLForIdLarge(String id) {
        return "https://graph.facebook.com/" + id + "/picture?type=large";
    }

    /** Mute key of a notification link: the link up to its first '&', as for chat links. */
    public static String getNotificationMuteKey(String link) {
        return isEmpty(link) ? "" : link.split("&")[0];
    }

    /** The image at url, or null when it cannot be fetched or decoded. */
    public static Bitmap getImage(String url) {
        // This opens a network connection on the calling thread, so it must not run on the main
        // thread.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray concatArray(List<JSONArray> arrays) {
        JSONArray result = new JSONArray();
        for (JSONArray array : arrays) {
            for (int i = 0; i < array.length(); i++) {
                // Elements keep their order, array after array.
                result.put(array.opt(i));
            }
        }
        return result;
    }

    /** Message id as the site makes it: the time in ms followed by 22 random bits. */
    public static String generateOfflineThreadingID() {
        // The shift leaves the low 22 bits for the random part, which 0x3FFFFF (22 one-bits)
        // keeps. The id stays positive only while the millisecond count is below 2^41.
        return String.valueOf((now() << 22) | (new Random().nextInt() & 0x3FFFFF));
    }

    public static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            // There are 36 possible characters and repeats are allowed. A length of 0 gives "".
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    public static String convertStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // This reads to end of stream but does not close it; the caller owns the stream.
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    /** The body without the "for (;;);" guard that the site puts before its JSON. */
    public static String formatResponse(Response response) throws IOException {
        String body = response.body().string();
        // 9 is the length of "for (;;);". string() consumes the body, so it can be read only once.
        return body.startsWith("for (;;);") ? body.substring(9) : body;
    }

    /** The file's text from the app's files folder, or null when it cannot be read. */
    public static String readCachedCss(String fileName) {
        try (InputStream in = new FileInputStream(new File(applicationContext.getFilesDir(), fileName))) {
            return convertStreamToString(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static void cacheCss(String fileName, String css) {
        try (FileOutputStream out = new FileOutputStream(new File(applicationContext.getFilesDir(), fileName))) {
            // UTF-8 matches the decoding in readCachedCss. The cache time is recorded only after a
            // successful write.
            out.write(css.getBytes("UTF-8"));
            AppPreferences.setLastTimeCacheCssFile(now());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The c_user value of a cookie string, or null. */
    public static String getUserIdFromCookie(String cookie) {
        if (cookie == null || !cookie.contains("c_user=")) {
            return null;
        }
        // 7 is the length of "c_user=".
        int start = cookie.indexOf("c_user=") + 7;
        // The last cookie in the string has no ";" after it, so the value then runs to the end.
        int end = cookie.indexOf(";", start);
        return cookie.substring(start, end < 0 ? cookie.length() : end).trim();
    }

    /** Records the signed-in user after a page load: the site's cookie and its c_user id. */
    public static void userRegit() {
        String cookie = CookieManager.getInstance().getCookie(FacebookLightApplication.FBHOST);
        String userId = getUserIdFromCookie(cookie);
        // Without a c_user value nothing is written, and the stored cookie and ids stay as they
        // were.
        if (isEmpty(userId)) {
            return;
        }
        AppPreferences.setCookie(cookie);
        AppPreferences.setUserId(userId);
        AppPreferences.setGlobalUserId(userId);
    }

    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop removal is asynchronous and flush() persists it. Before that, a
        // CookieSyncManager must exist before sync() can be used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
            cookieManager.removeAllCookie();
            syncManager.sync();
        }
    }

    /**
     * Hands a new push token, with the signed-in user's id, to the app's notification server
     * (AppPreferences.getNotificationHost()). A failed request is only printed.
     */
    public static void updateFirebaseToken(String token) {
        String userId = AppPreferences.getGlobalId();
        // With no stored id an empty user_id is sent, not the text "null".
        FormBody body = new FormBody.Builder().add("token", token).add("user_id", userId == null ? "" : userId).build();
        Request request = new Request.Builder().url(AppPreferences.getNotificationHost() + "/token").post(body).build();
        // The call is synchronous, so it must run off the main thread. try-with-resources closes
        // the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            Log.d("Lite", "token sent: " + response.code());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The screen size in px, read at the start (setContext); the media grids size their cells by it. */
    public static Point displaySize = new Point();

    /** Runs the runnable later on the main thread, also when called from it. */
    public static void runOnUIThread(Runnable runnable) {
        // This always posts, even from the main thread, so the runnable runs after the current
        // code returns.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Deletes each file and its media store row. */
    public static void deletePhotos(List<String> paths) {
        for (String path : paths) {
            new File(path).delete();
            // The media store row is matched by its file path, and it is removed even when the
            // file delete fails.
            applicationContext.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        }
    }

    /** A "javascript:" URL that adds the CSS to the page in a style element. */
    public static String injectCss(String css) {
        // Base64 with NO_WRAP keeps quotes and newlines in the CSS from breaking the script's
        // string literal. decodeURIComponent(escape(atob(...))) turns the UTF-8 bytes back into
        // text.
        String encoded = Base64.encodeToString(css.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
        return "javascript:(function(){var s=document.createElement('style');"
                + "s.innerHTML=decodeURIComponent(escape(window.atob('" + encoded + "')));"
                + "document.head.appendChild(s);})()";
    }

    /** Empties the app's cache folder. */
    public static void trimCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }

    private static void deleteRecursively(File file) {
        // listFiles() is null for a plain file, which ends the recursion. Children go first
        // because a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** The text of the named file in the app's assets, or "" when it cannot be read. */
    public static String getAssets(String assetName, Context context) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return convertStreamToString(in);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * True when the system download manager can take a download. When the user has switched it
     * off, its settings screen is opened so that it can be switched on again, and false is given.
     */
    public static boolean resolve(Context context) {
        String downloads = "com.android.providers.downloads";
        try {
            // This throws IllegalArgumentException when the package is not installed.
            int state = context.getPackageManager().getApplicationEnabledSetting(downloads);
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + downloads));
                // NEW_TASK is needed because context need not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return false;
            }
        } catch (IllegalArgumentException e) {
            // no such package: DownloadManager reports its own failure
        }
        return true;
    }

    /** The quick bar: an ongoing notification (id 1231) that opens the main screen. */
    public static void showQuickBar(Context context) {
        // The notification id doubles as the request code.
        PendingIntent open = PendingIntent.getActivity(context, FacebookLightApplication.QUICK_BAR_NOTIFICATION_ID,
                new Intent(context, MainActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "quick_bar")
                .setSmallIcon(R.drawable.ic_stat_ic_launcher_fbtext)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.quick_bar_text))
                .setContentIntent(open)
                .setOngoing(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(FacebookLightApplication.QUICK_BAR_NOTIFICATION_ID, builder.build());
        // The flag is set only after notify().
        FacebookLightApplication.isQuickBarShowing = true;
    }

    /** Intent extra of the quick-reply text that MyDialog hands to ChatHeadService. */
    public static final String EXTRA_MSG = "extra_msg";

    /** The query parameters of a URL (the wallpaper API's "next" link) as a Bundle. */
    public static Bundle decodeUrl(String url) {
        Bundle params = new Bundle();
        Uri uri = Uri.parse(url);
        // Uri.getQueryParameterNames throws UnsupportedOperationException for a non-hierarchical
        // URI. A repeated name keeps its first value.
        for (String name : uri.getQueryParameterNames()) {
            params.putString(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /** The text of a wallpaper licence type. */
    public static int getLicenseText(String type) {
        if ("cc0".equals(type)) return R.string.license_cc0;
        if ("by".equals(type)) return R.string.license_by;
        // A null or unknown type counts as reserved.
        return R.string.license_reserved;
    }

    /** The icon of a wallpaper licence type: open licences and reserved rights look apart. */
    public static int getLicenseIcon(String type) {
        return "cc0".equals(type) || "by".equals(type) ? R.drawable.ic_license_open
                : R.drawable.ic_license_reserved;
    }

    /** 999, 1.2K, 3.4M. */
    public static String formatDownloadCount(int count) {
        if (count < 1000) return String.valueOf(count);
        // Locale.US keeps "." as the decimal sign. For example, 1234 gives "1.2K" and 3400000
        // gives "3.4M".
        if (count < 1000000) return String.format(java.util.Locale.US, "%.1fK", count / 1000f);
        return String.format(java.util.Locale.US, "%.1fM", count / 1000000f);
    }
}
