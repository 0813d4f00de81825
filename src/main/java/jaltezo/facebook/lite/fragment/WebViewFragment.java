package jaltezo.facebook.lite.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.WebviewFragmentActivity;
import jaltezo.facebook.lite.activity.BaseActivity;
import jaltezo.facebook.lite.activity.FullscreenActivity;
import jaltezo.facebook.lite.activity.MainActivity;
import jaltezo.facebook.lite.activity.VideoCallActivity;
import jaltezo.facebook.lite.activity.ViewerActivity;
import jaltezo.facebook.lite.custome.CustomSwipeRefreshLayout;
import jaltezo.facebook.lite.custome.SwiftWebView;
import jaltezo.facebook.lite.custome.TapAwareRelativeLayout;
import jaltezo.facebook.lite.custome.Utils;
import com.github.clans.fab.FloatingActionMenu;
import jaltezo.facebook.lite.service.TestAPIService;
import jaltezo.facebook.lite.service.TestMessageUrlService;
import jaltezo.facebook.lite.service.UploadService;
import jaltezo.facebook.lite.util.AppPreferences;
import jaltezo.facebook.lite.util.StringUtils;

import io.hamed.floatinglayout.CallBack;
import io.hamed.floatinglayout.FloatingLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import nl.almelor.saxrssreader.Client;

import com.qualalia.android.AppSession;
import com.qualalia.android.LoginActivity;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements four callback roles: CanChildScrollUpCallback lets the refresh layout ask whether the
 * web page is scrolled, OnRefreshListener receives pull-to-refresh, SwiftWebView.Listener receives
 * page start, finish, error, resource and scroll events, and CallBack receives create and close
 * events of the floating video window.
 */
public class WebViewFragment extends Fragment implements CustomSwipeRefreshLayout.CanChildScrollUpCallback,
        SwipeRefreshLayout.OnRefreshListener,
        SwiftWebView.Listener, CallBack {

    /**
     * Argument keys read in onCreate; instanciate sets only URL_KEY, so the other values fall back
     * to their defaults (false, or 0 for the id) for fragments built that way.
     */
    public static final String URL_KEY = "url_of_this_fragment";
    public static final String ID_KEY = "id_key";
    public static final String JUST_COMMENT_KEY = "just_comment";
    public static final String IS_GROUP_KEY = "is_group_chat";
    // an object to help us work with UI View (web view)
    protected SwiftWebView webView;
    /**
     * Set in onAttach by casting the context, so a host that is not a WebviewFragmentActivity
     * throws ClassCastException on attach; onStatusChange reassigns it from getActivity().
     */
    protected WebviewFragmentActivity hostActivity;
    /**
     * Replaced by the newsfeed URL in onViewCreated when empty and updated by loadUrl; canGoBack
     * compares it with the shown URL, and onRefresh reloads it from the bundled error page.
     */
    protected String currentUrl; // url this fragment was opened with
    protected boolean groupChat = false;
    /**
     * Reset in onPageStarted and when a message URL is rewritten in onLoadResource; set by
     * buildInterceptedResponse once extra styles were added, or by fallbackCssJs after it injected
     * its own CSS, so the fallback runs at most once per page.
     */
    protected boolean cssReplaced; // check if we have replacing css successfully
    /**
     * Counts back presses in goback; each overridden navigation and each loadUrl call resets it to
     * 0, so the hint toast needs consecutive backs without new navigation.
     */
    protected int backPressCount;
    protected CustomSwipeRefreshLayout refreshLayout;
    protected String chatUserName;
    /**
     * Debounce for the load-more-threads script: set when the script runs near the bottom of the
     * thread list and cleared 1431 ms later, so scroll events in that window do not fire it again.
     */
    protected boolean loadingMoreThreads = false;
    /**
     * Scroll offset of the newsfeed, saved by the navigation methods when leaving the newsfeed and
     * read back by chuyenSangNewsFeed; onPageStarted sets it to 0.
     */
    protected int newsfeedScrollPosition;
    /**
     * Number of .css requests seen on the current page; urlShouldBeHandledByWebView replaces only
     * the request that makes it 2, and onPageStarted resets it.
     */
    protected int cssRequestCount = 0;
    private ImageButton downloadPhotoButton;
    /**
     * Created and given its ad unit id in onCreate; onPageStarted only schedules
     * showInterstitialAd when isLoaded() reports true.
     */
    protected InterstitialAd interstitialAd;
    /**
     * Message option preference read once in onCreate; the value 2 skips the light stylesheet in
     * buildInterceptedResponse and stops the old-SDK cache clearing in onPageFinished.
     */
    protected int messageOptions;
    /**
     * Created in onCreate and bound to the looper of the thread running it, the main thread;
     * bridge methods run on a WebView background thread, so they post UI work through this handler
     * or through webView.post.
     */
    protected Handler handler;
    /**
     * Tracks onResume and onPause; VideoDownloadTask.onPostExecute returns without touching the
     * dialog or starting a viewer while this is false.
     */
    protected boolean isResumed = false;

    /**
     * Fullscreen view handed over by WebChromeClient.onShowCustomView; non-null means one is
     * showing, and a second request is refused until onHideCustomView clears it.
     */
    View customView;
    /**
     * Container that hosts customView; made visible when a custom view is shown and hidden again
     * when it is removed.
     */
    FrameLayout customViewContainer;
    /**
     * Callback saved with customView; onHideCustomView calls it so the page knows the fullscreen
     * view is gone.
     */
    protected WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * True while the last finished page was about:blank; setUpDefaultScript skips then, and
     * setUpCommentGraphAPI treats it like the preference being off.
     */
    private boolean onBlankPage = false;

    //    a flag indicate if we should clear history after loading url
    private boolean clearHistoryPending;
    /**
     * Set when a chat thread URL without last_message_timestamp loads, which keeps the polling
     * runnable in onLoadResource repeating; cleared by the onMessageThreadLoaded bridge call and
     * by onPageFinished.
     */
    protected boolean threadLoadPending = false;
    /**
     * Set by khiClickTn when it schedules its click script; onPageFinished clears it earlier than
     * it checks it.
     */
    protected boolean tnClickPending;
    /**
     * Cleared when the page reports a chat status through onStatusChange; elsewhere the value is
     * only logged.
     */
    protected boolean isGettingStatus = false;
    /**
     * Makes the progress handler schedule the DOM scripts once per page: set when progress first
     * reaches 88 and reset in onPageStarted.
     */
    private boolean domScriptScheduled = false;
    /**
     * Last zoom factor reported through onScaleChanged; doThingsWhenMessagesThreadLoaded
     * multiplies the content height by it when scrolling a chat to the bottom.
     */
    protected float pageScale = 1.0f;

    //  A flag for checking if we are on message screen and have loaded the first time
    protected long threadLoadedMarker;
    /**
     * Attachment menu for chats: shown on chat screens when the upload API is usable, hidden
     * elsewhere, and closed by goback before any page navigation.
     */
    FloatingActionMenu messageFab;
    /**
     * Id of the chat partner or group; 0 means unknown. call and uploadAttachment2MyServer need it
     * above 0, and onDestroy, goback and checkChatCurrentScreen reset it.
     */
    protected long partnerId = 0L;
    /**
     * Set once a partner id or the group flag is known; call() uses it to choose between the "not
     * available yet" toast and the "unable" dialog when partnerId is still 0.
     */
    protected boolean callReady = false;
    /**
     * Static and overwritten in onCreate with Build.VERSION.SDK_INT, so the initial 22 only
     * applies before any instance has been created; onScrollChange reads it.
     */
    protected static int sdkVersion = 22;
    /**
     * Player view found in the floating window's layout when onCreateListener runs.
     */
    private SimpleExoPlayerView playerView;
    /**
     * Player built in onCreateListener and set to null by releaseVideoPlayer, so the null check
     * there prevents a second release.
     */
    private SimpleExoPlayer exoPlayer;
    /**
     * URL the floating player plays; openVideo and onActivityResult set it before creating the
     * window, since onCreateListener reads it immediately.
     */
    String videoUrl;
    /**
     * Floating window built in onViewCreated with this fragment as its CallBack, so create and
     * close lead to onCreateListener and onCloseListener.
     */
    private FloatingLayout floatingLayout;
    /**
     * Data source factory for the floating player, built in onCreateListener with an ExoPlayer
     * user agent.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Track selector of the floating player; released together with the player.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Bandwidth meter feeding the adaptive track selection of the floating player.
     */
    private com.google.android.exoplayer2.upstream.BandwidthMeter bandwidthMeter;
    /**
     * Constant Code for audio call
     */
    public static final int PERMISSION_REUQEST_AUDIO_CALL = 344;
    /**
     * Constant code for video call
     */
    public static final int PERMISSION_REUQEST_VIDEO_CALL = 345;
    public static final int UPLOAD_IMAGES_MESSAGE_REQUEST_CODE = 1001;
    public static final int UPLOAD_VIDEOS_REQUEST_CODE = 1002;
    public static final int UPLOAD_FILES_REQUEST_CODE = 1003;
    public static final int UPLOAD_AUDIOS_REQUEST_CODE = 1004;
    public static final int POST_UPLOAD_IMAGES_REQUEST_CODE = 1006;
    public static final int POST_UPLOAD_VIDEOS_REQUEST_CODE = 1007;
    public static final int COMMENT_VIDEOS_REQUEST_CODE = 1009;
    public static final int COMMENT_IMAGES_REQUEST_CODE = 1008;
    /**
     * onCreate overwrites this from the arguments with default false, so true only holds for a
     * fragment created without arguments; onPageFinished clears it after the first scroll.
     */
    protected boolean justComment = true; // scroll down to the comments on the first page load
    /**
     * Read from the "is_opening_outer_link" argument: when true no JavaScript bridge is added,
     * onPageFinished skips page scripts, and handleOverridingUrl returns false inside a
     * ViewerActivity so the WebView follows links itself.
     */
    protected boolean isOpeningOuterLink = false;
    /**
     * Set by shareImageNewsFeed while images wait to be posted; onPageFinished then starts the
     * share instead of its normal page setup, and startShareWallProcess clears it.
     */
    protected boolean sharingToNewsfeed = false;
    /**
     * Images waiting for the newsfeed share, also handed to SwiftWebView; startShareWallProcess
     * sets it to null.
     */
    protected Queue<Uri> pendingShareUris;
    /**
     * Video URLs reported once by onVideoClicked; the first click only records the URL and the
     * second one may ask to download.
     */
    protected Set<String> seenVideoUrls;
    /**
     * Progress dialog for the AsyncTask download, rebuilt for each download by
     * downloadVideoWithProgress.
     */
    protected ProgressDialog downloadProgressDialog;
    /**
     * Time of the last accepted laySoNotif call, used to drop calls made within 3000 ms of it.
     */
    protected long lastNotifSyncTime;

    // the class is being used to handle javascript call
    public class WebViewJavaScriptInterface {
        /**
         * Reference to the enclosing fragment kept by the bridge object.
         */
        final WebViewFragment fragment = WebViewFragment.this;
        /**
         * Activity passed in onViewCreated; used for toasts, dialogs and cookie sync setup.
         */
        private Context context;

        /**
         * Created once in onViewCreated and registered as "adv", unless the fragment shows an
         * outer link.
         */
        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Called from page script; on Android M and above it asks the host for
         * read-external-storage permission when the check fails, and does nothing on older
         * versions where install-time grants apply.
         */
        @JavascriptInterface
        public void askPermission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hostActivity.checkReadExternalPermission(getActivity())) {
                    hostActivity.askReadExternalPermission();
                }
            }
        }

        /**
         * Lets page script show a toast; lengthLong picks LENGTH_LONG, otherwise LENGTH_SHORT.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void makeToast(final String message, boolean lengthLong) {
            Toast.makeText(context, message, (lengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
        }

        /*
         *     Shows the actions dialog for a clicked message
         */
        @SuppressLint("NewApi")
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onMessageClicked(String message) {
            // Null, empty and whitespace-only messages are ignored before any parsing.
            if (Utils.isEmpty(message) || Utils.isEmpty(message.trim())) {
                return;
            }
            // The page passes HTML, which is reduced to plain text so the actions work on readable
            // text.
            final String messageContent = Html.fromHtml(message).toString();

            //  Show Tutorial
            if (AppPreferences.getMainActivityCreateCount() < 3) {
                // While the main activity has been created fewer than three times, one of two hint
                // toasts is picked at random, each with chance one half.
                Random random = new Random();
                if (random.nextInt(2) == 0) {
                    Toast.makeText(context, R.string.options_settings_prompt, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.text_selection_instructions, Toast.LENGTH_LONG).show();
                }
            }

            // Action items come from the options_message_actions array; ShareChoiceListener gets
            // the bridge object and the plain text to act on the chosen item.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.message_actions);
            dialog.setItems(R.array.options_message_actions,
                    new ShareChoiceListener(this, messageContent));
            dialog.show();

        }

        /**
         * Single-URL entry from page script: relative paths get the mobile site prefix, full-size
         * photo pages open in a UrlFragment, and everything else goes to the four-argument
         * openPhoto.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean openPhoto(String url, String title) {
            // An empty URL returns false without opening anything.
            if (Utils.isEmpty(url)) {
                return false;
            }

            if (!url.startsWith("http")) {
                url = "https://m.facebook.com" + url;
            }

            if (url.startsWith("https://m.facebook.com/photo/view_full_size/")) {
                final String fullSizeUrl = url;
                WebViewFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UrlFragment.newInstance(fullSizeUrl.split("&")[0])
                                .show(getChildFragmentManager(), "urlFragment");
                    }
                });
                return false;
            }

            // Empty comment link and count are passed, so the viewer gets no comment data for this
            // path.
            return openPhoto(url, title, "", "");
        }

        /**
         * Opens one image in ViewerActivity with its comment link, count and a title; returns true
         * when the call was handled or ignored as a repeat, and starts the viewer with request
         * code 777.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean openPhoto(
                final String imagesLink,
                final String title,
                final String commentLink,
                final String commentCount) {

            // A missing title falls back to the host's action bar title; failures there are logged
            // and leave the title empty.
            String actionBarTitle = title;
            if (Utils.isEmpty(actionBarTitle) && WebViewFragment.this.webView != null) {
                try {
                    actionBarTitle = hostActivity.getActionBarTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (FacebookLightApplication.isDebugging) {
                Log.e("openPhoto", "url: " + imagesLink);
                Log.e("openPhoto", "commentLink: " + commentLink);
                Log.e("openPhoto", "title: " + actionBarTitle);
            }

            // While a viewer is marked as showing, further calls return at once, which stops
            // repeated launches from quick repeated taps.
            if (ViewerActivity.isPhotoViewerShowing) {
                return true;
            }

            // A "#!" prefix is dropped, so "#!/story.php?id=1" becomes "/story.php?id=1".
            String nCommentLink = commentLink;
            if (!Utils.isEmpty(nCommentLink) && nCommentLink.startsWith("#!")) {
                nCommentLink = nCommentLink.substring(2);
            }

            //prevent urls open again and again even if you clicked only once
            if (imagesLink == null || imagesLink.equalsIgnoreCase(PhotoViewerFragment.photoUrl)) {
                return true;
            }

            // Intent action "view_photo" with a one-item list at start position 0; the comment
            // extras travel with it.
            Intent viewerActivity = new Intent(getActivity(), ViewerActivity.class);
            viewerActivity.setAction("view_photo");
            ArrayList<String> listUrls = new ArrayList<>();
            listUrls.add(imagesLink);
            viewerActivity.putExtra("photo_url", listUrls);
            viewerActivity.putExtra("start_position", 0);
            viewerActivity.putExtra("comment_link", nCommentLink);
            viewerActivity.putExtra("comment_count", commentCount);
            viewerActivity.putExtra("title_key", actionBarTitle);

            // The flag is raised before the activity starts, so a second bridge call arriving
            // during the launch sees it and returns.
            ViewerActivity.isPhotoViewerShowing = true;

            startActivityForResult(viewerActivity, 777);

            return true;
        }

        /**
         * Badge count from page script: the text "undefined" is ignored, anything after a '+' is
         * dropped ("9+" gives 9), the static count is updated and a broadcast tells MainActivity;
         * non-numeric text throws inside the try and is only logged.
         */
        @JavascriptInterface
        public void processFriendRequestsCount(final String count) {
            try {
                if ("undefined".equals(count)) {
                    return;
                }

                // The parsed value is stored in FacebookLightApplication.friendRequestCount and
                // kept locally only for the debug log.
                int newCount = FacebookLightApplication.friendRequestCount = Integer.parseInt(count.split("\\+")[0]);

                sendFriendRequestBroadcast();

                if (FacebookLightApplication.isDebugging) {
                    Log.e("JavaScriptInterface", "FriendRequestsCount: " + newCount);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same parsing as the friend request count, for messages: "12+" stores 12 in messageCount
         * and sends the "new_message" broadcast.
         */
        @JavascriptInterface
        public void processMessageCount(final String count) {
            try {
                if ("undefined".equals(count)) {
                    return;
                }

                int newCount = FacebookLightApplication.messageCount = Integer.parseInt(count.split("\\+")[0]);

                sendMessageBroadcast();

                if (FacebookLightApplication.isDebugging) {
                    Log.e("JavaScriptInterface", "message: " + newCount);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same parsing for the newsfeed badge: the value goes to newsfeedCount and the
         * "new_newsfeed" broadcast follows.
         */
        @JavascriptInterface
        public void processNewsfeedCount(final String count) {
            try {
                if ("undefined".equals(count)) {
                    return;
                }

                int newCount = FacebookLightApplication.newsfeedCount = Integer.parseInt(count.split("\\+")[0]);

                sendNewsfeedBroadcast();

                if (FacebookLightApplication.isDebugging) {
                    Log.e("JavaScriptInterface", "NewsfeedCount: " + newCount);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The first report of a URL only records it in seenVideoUrls; a later report asks to
         * download unless the URL is already in the app-wide askedVideos set.
         */
        @JavascriptInterface
        public void onVideoClicked(final String videoUrl) {
            try {
                if (!seenVideoUrls.contains(videoUrl)) {
                    seenVideoUrls.add(videoUrl);
                    return;
                }

                if (!FacebookLightApplication.askedVideos.contains(videoUrl)) {
                    askDownloadVideo(videoUrl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies text from the page to the clipboard under the label "label" and confirms with a
         * short toast; empty text or a detached fragment is ignored.
         */
        @JavascriptInterface
        public void onTextClicked(final String text) {
            if (Utils.isEmpty(text) || getActivity() == null) {
                return;
            }

            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(getActivity(), getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
        }

        /**
         * Same parsing for the notification badge: the value goes to notificationCount and the
         * "new_notification" broadcast follows.
         */
        @JavascriptInterface
        public void processNotifCount(final String count) {
            try {
                if ("undefined".equals(count)) {
                    return;
                }

                int newCount = FacebookLightApplication.notificationCount = Integer.parseInt(count.split("\\+")[0]);

                sendNotificationBroadcast();

                if (FacebookLightApplication.isDebugging) {
                    Log.e("JavaScriptInterface", "notifCount: " + newCount);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public void openLink(final String link) {

            if (Utils.isEmpty(link)) {
                return;
            }

            if (FacebookLightApplication.isDebugging) {
                Log.e("WebViewFragment ", "openLink: " + link);
            }

            String trueLink = link;
            if (link.startsWith("#!")) {
                trueLink = link.substring(2);
            }

            if (!trueLink.startsWith("http") && !trueLink.startsWith("https")) {
                trueLink = "https://m.facebook.com" + trueLink;
            }

            // Here "photo_url" carries a single string, unlike the list used by the photo actions.
            Intent viewerActivity = new Intent(getActivity(), ViewerActivity.class);
            viewerActivity.setAction("view_link");
            viewerActivity.putExtra("photo_url", trueLink);

            getActivity().startActivity(viewerActivity);
        }


        /**
         * Opens a chat link in ViewerActivity with action "view_message_link", after the same link
         * normalization as openLink, together with the partner id, the group flag and any pending
         * share.
         */
        @JavascriptInterface
        public void openMessageLink(final String link, final String partnerId, final int isgroup) {

            if (Utils.isEmpty(link)) {
                return;
            }

            if (FacebookLightApplication.isDebugging) {
                Log.e("WebViewFragment ", "openMessageLink: " + link);
            }

            String trueLink = link;
            if (link.startsWith("#!")) {
                trueLink = link.substring(2);
            }

            if (!trueLink.startsWith("http") && !trueLink.startsWith("https")) {
                trueLink = "https://m.facebook.com" + trueLink;
            }

            // pid stays 0 unless partnerId parses to a positive long; a non-numeric value throws,
            // is logged, and the viewer gets 0.
            long pid = 0;
            try {
                long parsedId = Long.parseLong(partnerId);
                if (parsedId > 0) {
                    // A valid id also becomes the app-wide current thread id, read elsewhere as
                    // the open chat.
                    FacebookLightApplication.currentThreadId = partnerId;
                    pid = parsedId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Intent viewerActivity = new Intent(getActivity(), ViewerActivity.class);

            viewerActivity.setAction("view_message_link");

            viewerActivity.putExtra("user_id", pid);
            // Any positive isgroup value means a group chat.
            viewerActivity.putExtra("is_group", isgroup > 0);
            viewerActivity.putExtra("photo_url", trueLink);
            try {

                // A pending image share adds the action string and the image paths; a pending
                // video share writes its own values under the same keys, so when both flags are
                // set the video values replace the image ones.
                if (FacebookLightApplication.isSharingImage) {
                    if (FacebookLightApplication.isDebugging) {
                        Log.e("openMessageLink", "added images to intent");
                    }

                    viewerActivity.putExtra("iszharing", "share_multi_image_action");
                    viewerActivity.putStringArrayListExtra("share_images_key",
                            (ArrayList<String>) hostActivity.getImagePaths());
                }

                if (FacebookLightApplication.isSharingVideo) {
                    if (FacebookLightApplication.isDebugging) {
                        Log.e("openMessageLink", "added video to intent");
                    }

                    viewerActivity.putExtra("iszharing", "share_video_action");
                    viewerActivity.putExtra("share_images_key",
                            hostActivity.getVideoPath());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            getActivity().startActivity(viewerActivity);
        }

        /**
         * Plays a video from page script: empty URLs are ignored, and the rest runs on the main
         * thread through the handler, either in the floating popup player or in
         * FullscreenActivity.
         */
        @JavascriptInterface
        public void openVideo(final String videoUrl, final String videoId) {
            if (FacebookLightApplication.isDebugging) {
                Log.e("openVideo", "url: " + videoUrl);
            }
            if (Utils.isEmpty(videoUrl)) {
                return;
            }

            WebViewFragment.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // With the popup player preference on, the method returns after the popup
                    // branch even when the overlay permission check fails, so the fullscreen
                    // player is not opened in that case.
                    if (AppPreferences.isShowPopupPlayer()) {

                        WebViewFragment.this.videoUrl = videoUrl;

                        if (BaseActivity.checkSystemAlertWindowPermission(WebViewFragment.this.getActivity())) {
                            // An open window is closed and created again so onCreateListener
                            // builds a new player for the new videoUrl.
                            if (!floatingLayout.isShow()) {
                                floatingLayout.create();
                            } else {
                                floatingLayout.close();
                                floatingLayout.create();
                            }
                        }
                        return;
                    }

                    // Fullscreen playback gets both the URL and the id and uses request code
                    // 12443.
                    Intent fullscreenIntent = new Intent(getActivity(), FullscreenActivity.class);
                    fullscreenIntent.putExtra(FullscreenActivity.VIDEO_URL_KEY, videoUrl);
                    fullscreenIntent.putExtra(FullscreenActivity.VIDEO_ID_KEY, videoId);

                    startActivityForResult(fullscreenIntent, 12443);
                }
            });

        }

        /**
         * Logs the URL in debug builds and reports true to the page.
         */
        @JavascriptInterface
        public boolean setVideoUrl(String url) {
            if (FacebookLightApplication.isDebugging) {
                Log.e("JavaScriptInterface", url);
            }

            return true;
        }

        /**
         * Compares the clicked button text with the localized "mark all read" label, which
         * runAddButtons put on the injected button; only that button shows the spinner and starts
         * MarkAllNotificationsTask.
         */
        @JavascriptInterface
        public void onButtonClicked(String buttonText) {
            if (getActivity().getString(R.string.hv_mark_read_all).equals(buttonText)) {

                // Posted to the web view because refresh layout changes must run on the main
                // thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        Utils.executeAsyncTask(new MarkAllNotificationsTask());
                    }
                });
            }
        }

        /**
         * The page reports that a chat thread finished loading: clearing threadLoadPending stops
         * the polling loop started in onLoadResource, then the post-load steps run.
         */
        @JavascriptInterface
        public void onMessageThreadLoaded() {
            threadLoadPending = false;
            doThingsWhenMessagesThreadLoaded();
        }

        /**
         * Page warning that a refresh did not work: shows a long toast and stops the spinner on
         * the main thread; a detached fragment is ignored.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void warn_refresh() {
            if (getActivity() == null) {
                return;
            }

            Toast.makeText(getActivity(), R.string.refresh_warning, Toast.LENGTH_LONG).show();
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }

        }

        /**
         * Chat status from the status script started by scheduleStatusCheck: empty status or a
         * detached fragment is ignored, and the title and subtitle change only while the host is
         * on a chat screen and the isSamsung22Device flag is off.
         */
        @JavascriptInterface
        public void onStatusChange(final String status, final String name) {
            try {
                if (Utils.isEmpty(status) || !isAdded()) {
                    return;
                }
                // hostActivity is refreshed from getActivity() before use, since this call arrives
                // on a background thread at any time.
                hostActivity = (WebviewFragmentActivity) getActivity();
                isGettingStatus = false;
                if (getActivity() == null || !hostActivity.isOnMessageScreen() || FacebookLightApplication.isSamsung22Device) {
                    return;
                }

                // Toolbar changes run on the UI thread; the HTML status becomes plain text for the
                // subtitle, and the name is also kept as chatUserName.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (hostActivity != null) {
                            hostActivity.setSubtitle(Html.fromHtml(status).toString());
                            hostActivity.setTitle(name);
                        }

                        chatUserName = name;
                    }
                });
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        /*
        *
        *     Opens a list of photos in the viewer
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean openPhoto2(final String urls[], final int idx, final String title) {
            // Opens a list of photos in ViewerActivity; the title falls back to the action bar
            // title, and the call returns true in every case, including those it ignores.
            String actionBarTitle = title;
            if (Utils.isEmpty(actionBarTitle) && WebViewFragment.this.webView != null) {
                try {
                    actionBarTitle = hostActivity.getActionBarTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Without a URL for this fragment the request is ignored.
            if (WebViewFragment.this.currentUrl == null) {
                return true;
            }

            if (WebViewFragment.this.currentUrl.equalsIgnoreCase(PhotoViewerFragment.photoUrl)) {
                // do nothing, this prevents highly duplicated view
                return true;
            }


            // A null or empty list opens nothing.
            if (urls == null || urls.length <= 0) {
                return true;
            }
            int currentIndex = idx;
            // An out-of-range start index falls back to the first photo, so idx 5 with three URLs
            // starts at index 0.
            if (idx < 0 || idx >= urls.length) {
                currentIndex = 0;
            }

            // The array is copied into an ArrayList because the viewer reads "photo_url" as a
            // serializable list.
            ArrayList<String> listUrls = new ArrayList<String>();

            for (String photoUrl : urls) {
                listUrls.add(photoUrl);
            }

            Intent viewerActivity = new Intent(getActivity(), ViewerActivity.class);
            viewerActivity.putExtra("photo_url", listUrls);
            viewerActivity.putExtra("start_position", currentIndex);
            viewerActivity.putExtra("title_key", actionBarTitle);
            viewerActivity.setAction("view_photo");
            ViewerActivity.isPhotoViewerShowing = true;
            startActivityForResult(viewerActivity, 777);
            return true;
        }


        /**
         * Forwards a message attachment request from the page to the host dialog; a detached
         * fragment is ignored.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void openAttachmentDialog(final String commentLink, final String type,
                                         final String commentsNumber, final String imgUrl) {
            if (getActivity() == null) {
                return;
            }
            hostActivity.showMessageAttachmentDialog(commentLink, type, commentsNumber, imgUrl);
        }

        /**
         * The page reports that its attachment buttons appeared: on the main thread the
         * SwiftWebView file chooser is switched off and any pending files are shared through those
         * buttons.
         */
        @JavascriptInterface
        public void attachment_buttons_appear() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.setEnableShowFileChooser(false);
                    webView.shareFileWhenButtonsAppear();
                }
            });
        }

        /**
         * Stores the four upload parameters read by the page, plus a timestamp that layCacParams
         * compares with a 20-minute limit, then saves the site's cookie string for later upload
         * requests.
         */
        @JavascriptInterface
        public void update_params(String fb_dtsg, String rev, String priva, String ajax) {
            if (FacebookLightApplication.isDebugging) {
                Log.e("update_params", "HAHAHA fb_dtsg: " + (Utils.isEmpty(fb_dtsg) ? "empty" : "received")
                        + "\tpriva: " + priva + "\tajax: " + ajax + "\trev: " + rev);
            }

            // Saved before the timestamp, so a later read of the timestamp implies the parameters
            // were written.
            AppPreferences.setRev(rev);
            AppPreferences.setFbdtsg(fb_dtsg);
            AppPreferences.setPrvacy(priva);
            AppPreferences.setAjax(ajax);

            AppPreferences.setLastTimeGetUploadParams(Calendar.getInstance().getTimeInMillis());

            // Reads the cookies of the mobile site from the shared CookieManager.
            CookieManager cookieManager = CookieManager.getInstance();
            // Before Lollipop a CookieSyncManager instance has to exist before CookieManager is
            // used, so one is created from the bridge context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }

            cookieManager.setAcceptCookie(true);
            String cookie = cookieManager.getCookie("https://m.facebook.com");
            AppPreferences.setCookie(cookie);

            if (FacebookLightApplication.isDebugging) {
                Log.e("update_params",
                        AppPreferences.getUSerName() + " - username: " +
                                AppPreferences.getUSerID() + " - cookie saved: "
                                + !Utils.isEmpty(AppPreferences.getCookie()));
            }


        }

        /**
         * Reloads the page on the main thread, then clears the spinner after 2000 ms if it is
         * still showing, since the reload itself does not stop it.
         */
        @JavascriptInterface
        public void refresh() {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.reload();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        }


        /**
         * Forwards a post request from the page to the host's post dialog; the four nulls leave
         * the middle parameters empty and a detached fragment is ignored.
         */
        @JavascriptInterface
        public void openPostFacbookGraphDialog(String message, String link, String imageUrl,
                                               String title, String caption, String desc) {
            if (WebViewFragment.this.getActivity() == null) {
                return;
            }
            hostActivity.showPostFbDialog(message, link, null, null, null, null,
                    imageUrl, title, caption, desc);
        }

        @JavascriptInterface
        public void commentGraphApi(String currentUrl, String message, String link,
                                    String imageUrl, String title, String caption) {
            // Forwards a comment attachment from the page to the host dialog; currentUrl here is
            // the parameter, not the fragment field.
            hostActivity.showCommentAttachmentDialog(
                    currentUrl, message, link, imageUrl, title, caption);
        }

        @JavascriptInterface
        public void processFriendReqCount(final String count) {
        }

        /**
         * Partner id from page script: empty and "undefined" are ignored; a positive number is
         * stored in the fragment and app-wide and marks calls as ready, while non-numeric text is
         * logged and dropped.
         */
        @JavascriptInterface
        public void setPartnerId(final String pid) {

            if (Utils.isEmpty(pid) || "undefined".equalsIgnoreCase(pid)) {
                return;
            }

            try {
                if (FacebookLightApplication.isDebugging) {
                    Log.e("setPartnerId", "partnerId: " + pid);
                }

                long partnerId = Long.parseLong(pid);
                if (partnerId > 0) {
                    WebViewFragment.this.partnerId = partnerId;
                    FacebookLightApplication.currentThreadId = pid;
                    callReady = true;
                    hostActivity.setCallReady(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Any positive value marks a group chat; calls are marked ready even though call() still
         * needs a partner id to start.
         */
        @JavascriptInterface
        public void setGroupChat(final int isGroupChat) {
            try {
                if (FacebookLightApplication.isDebugging) {
                    Log.e("setPartnerId", "is group chat: " + isGroupChat);
                }

                groupChat = isGroupChat > 0;

                callReady = true;
                hostActivity.setCallReady(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts a GIF comment through UploadService: id and URL are required, a parent id shorter
         * than 5 characters counts as none, and an empty fbdtsg falls back to the stored one;
         * privacy, ajax and rev come from stored preferences.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void commentGif(final String id, final String parentId, final String fbdtsg,
                               final String url) {
            if (FacebookLightApplication.isDebugging) {
                Log.e("commentGif", "identifier: " + id + "\tparentId: " + parentId
                        + "\tgifUrl: " + url);

            }


            // Missing data is reported with a toast through the application context, which works
            // while the fragment is detached.
            if (Utils.isEmpty(id) || Utils.isEmpty(url)) {
                Toast.makeText(Utils.applicationContext, "Cannot identify comment to post gif!", Toast.LENGTH_LONG).show();
                return;
            }

            if (!isAdded() || getActivity() == null) {
                return;
            }

            Intent fileUploadIntent = new Intent(getActivity(), UploadService.class);

            String mParentId = parentId;
            // For example a parent id "123" is sent as "", while "1234567" is kept.
            if (mParentId == null || mParentId.length() < 5) {
                mParentId = "";
            }

            if (url.startsWith("http")) {
                fileUploadIntent.putExtra("http_url", true);
            } else {
                fileUploadIntent.putExtra("http_url", true);
            }

            // The service recognizes the "comment_gifs" action and reads the GIF from "file_path".
            fileUploadIntent.setAction("comment_gifs");
            fileUploadIntent.putExtra("file_path", url);
            fileUploadIntent.putExtra("comment_gifs_id", id);
            fileUploadIntent.putExtra("comment_gifs_parent_id", mParentId);
            fileUploadIntent.putExtra("priva_key", AppPreferences.getPrivacy());
            String mFbdtsg = fbdtsg;
            if (Utils.isEmpty(mFbdtsg)) {
                mFbdtsg = AppPreferences.getFbdtsg();
            }

            fileUploadIntent.putExtra("fbdtsg_key", mFbdtsg);
            fileUploadIntent.putExtra("ajax_key", AppPreferences.getAjax());
            fileUploadIntent.putExtra("rev_key", AppPreferences.getRev());

            getActivity().startService(fileUploadIntent);

        }
    }


    private void showInterstitialAd() {
    }


    /*
    *
    *     Schedules the script that reads the chat partner's status
     */
    private void scheduleStatusCheck() {

        // A detached fragment cannot read string resources, so nothing is scheduled.
        if (getActivity() == null) {

            return;
        }

        // The status script is read now, while attached, and run 1123 ms later through
        // SwiftWebView's three-argument loadUrl with the SDK level and keyboard flag; its answer
        // comes back through onStatusChange.
        final String statusJs = getString(R.string.get_status_js);


        Runnable findStatusRunnable = new Runnable() {
            @Override
            public void run() {
                if (FacebookLightApplication.isDebugging) {
                    Log.e("getStatus", "isGettingStatus: " + isGettingStatus);
                }

                // Group chats have no single partner status, and the fragment may have detached
                // during the delay.
                if (groupChat || getActivity() == null) {
                    return;
                }

                webView.loadUrl(statusJs, Build.VERSION.SDK_INT,
                        FacebookLightApplication.isKeyboardShowing);
            }
        };


        handler.postDelayed(findStatusRunnable, 1123);
    }

    /*
    *
    *     Send a broadcast to MainActivity to indicate the new bage to user
     */
    private void sendFriendRequestBroadcast() {
        // Broadcasts "new_friend_request"; the action string must match the receiver in the host.
        if (getActivity() == null) {
            return;
        }
        Intent friendRequestIntent = new Intent();
        friendRequestIntent.setAction("new_friend_request");
        // Only a MainActivity host gets the broadcast; other hosts update the static count
        // silently.
        if (hostActivity instanceof MainActivity) {
            getActivity().sendBroadcast(friendRequestIntent);
        }
    }

    /**
     * Sends "new_message" to a MainActivity host after a message count change; detached fragments
     * and other hosts send nothing.
     */
    private void sendMessageBroadcast() {
        if (getActivity() == null) {
            return;
        }

        Intent messageintent = new Intent();
        messageintent.setAction("new_message");
        if (hostActivity instanceof MainActivity) {
            getActivity().sendBroadcast(messageintent);
        }
    }

    /**
     * Sends "new_newsfeed" to a MainActivity host after a newsfeed count change.
     */
    private void sendNewsfeedBroadcast() {

        if (getActivity() == null) {
            return;
        }

        Intent newfeedIntent = new Intent();
        newfeedIntent.setAction("new_newsfeed");
        if (hostActivity instanceof MainActivity) {
            getActivity().sendBroadcast(newfeedIntent);
        }

    }

    /*
    *
    *     Send a broadcast to MainActivity that there is a new notification
     */
    private void sendNotificationBroadcast() {
        // Sends "new_notification" to a MainActivity host after a notification count change.
        if (getActivity() == null) {
            return;
        }
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("new_notification");
        if (hostActivity instanceof MainActivity) {
            getActivity().sendBroadcast(notificationIntent);
        }
    }

    /**
     * Clears the toolbar subtitle unless detached or the isSamsung22Device flag is set, the same
     * condition that keeps chat status out of the toolbar.
     */
    private void clearSubtitle() {
        if (getActivity() != null && !FacebookLightApplication.isSamsung22Device) {
            hostActivity.setSubtitle("");
        }
    }

    /**
     * Pull-to-refresh has three outcomes: on a chat screen (API above 18) it loads older messages
     * and stops the spinner after 900 ms, on the bundled error page it reloads the fragment's URL,
     * and otherwise it runs checkRefresh.
     */
    @Override
    public void onRefresh() {

        if (hostActivity.isOnMessageScreen() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            layTNold();
            refreshLayout.setRefreshing(true);


            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 900);

            return;
        }


        if (webView.getUrl() != null && webView.getUrl().contains("android_asset/error.html")) {

            loadDelayedUrl(webView, currentUrl);
            return;
        }

        checkRefresh();
    }

    /**
     * Casting here makes hostActivity available before onCreate and every view callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (WebviewFragmentActivity) context;
    }

    /**
     * Reads the arguments, then builds the shared handler and resets the per-fragment video and
     * message state; getActivity() is non-null here because onAttach already ran.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            currentUrl = getArguments().getString(URL_KEY);
            // A missing key gives false, so the comment scroll only happens when a caller asks for
            // it.
            justComment = getArguments().getBoolean(JUST_COMMENT_KEY, false);
            groupChat = getArguments().getBoolean(IS_GROUP_KEY);
            isOpeningOuterLink = getArguments().getBoolean("is_opening_outer_link", false);
            // Only a positive id replaces the default 0.
            if (getArguments().getLong(ID_KEY, 0L) > 0L) {
                partnerId = getArguments().getLong(ID_KEY, 0L);
            }
            if (FacebookLightApplication.isDebugging) {
                Log.e("onCreate", "url: " + currentUrl);
            }
        }

        // Must exist before onViewCreated, whose listeners post to it.
        handler = new Handler();
        sdkVersion = Build.VERSION.SDK_INT;
        // The app-wide set of asked videos is replaced by each new fragment, so "do not ask again"
        // choices last until the next WebViewFragment is created.
        FacebookLightApplication.askedVideos = new HashSet<>();
        seenVideoUrls = new HashSet<>();
        // Read once; a preference change takes effect for fragments created afterwards.
        messageOptions = AppPreferences.getMessageOptions();


        interstitialAd = new InterstitialAd(getActivity().getApplicationContext());
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

        });

        // The ad unit id comes from a string resource.
        interstitialAd.setAdUnitId(getString(R.string.ads_q_inter_id));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The navigation button is set up only when the isSamsung22Device flag is off, matching
        // onReceivedTitle and onPageStarted.
        if (!FacebookLightApplication.isSamsung22Device) {
            hostActivity.setUpNavigationButton();
        }
    }

    /**
     * Closing the floating window releases the player so playback and decoders stop.
     */
    @Override
    public void onCloseListener() {
        releaseVideoPlayer();
    }

    /**
     * Runs each time the floating window is created: it wires the close and fullscreen buttons,
     * builds a new ExoPlayer and starts playing videoUrl at once.
     */
    @Override
    public void onCreateListener(View contentView) {
        playerView = contentView.findViewById(R.id.root_container);
        contentView.findViewById(R.id.btn_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        floatingLayout.close();
                    }
                });

        // Fullscreen closes the popup first and uses request code 10098, which onActivityResult
        // recognizes to reopen the popup with the URL returned by FullscreenActivity.
        contentView.findViewById(R.id.btn_full)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        floatingLayout.close();
                        Intent fullscreenIntent = new Intent(Utils.applicationContext, FullscreenActivity.class);
                        fullscreenIntent.putExtra(FullscreenActivity.VIDEO_URL_KEY, videoUrl);
                        startActivityForResult(fullscreenIntent, 10098);
                    }
                });


        // Bandwidth meter, adaptive track selection and track selector are chained to build the
        // player.
        bandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(getActivity(),
                Util.getUserAgent(getActivity(), "ExoPlayer"));
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        exoPlayer = ExoPlayerFactory.newSimpleInstance(Utils.applicationContext, trackSelector);
        playerView.setPlayer(exoPlayer);
        // Playback starts as soon as prepare has buffered enough.
        exoPlayer.setPlayWhenReady(true);
        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();

        // The source is built from videoUrl, so callers set it before creating the window.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(Uri.parse(videoUrl),
                dataSourceFactory, extractorsFactory, null, null);

        // Prepare the player with the source.
        exoPlayer.prepare(videoSource);

    }

    /**
     * Releasing twice is avoided by nulling the player; trackSelector is dropped with it.
     */
    private void releaseVideoPlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
            trackSelector = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance keeps its fields across configuration changes while the view is
        // rebuilt.
        setRetainInstance(true);

        // With the isSamsung22Device flag set, a layout without a toolbar is used.
        if (FacebookLightApplication.isSamsung22Device) {
            return inflater.inflate(
                    R.layout.login_wizard_webview_notoolbar, container, false);
        }

        return inflater.inflate(
                R.layout.login_wizard_webview, container, false);
    }

    /**
     * Clears the chat ids, detaches the web view from its parent and destroys it; any exception,
     * such as a view that was never created, is swallowed so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        partnerId = 0L;
        FacebookLightApplication.currentThreadId = null;
        try {
            if (getView() != null) {
                ((ViewGroup) webView.getParent()).removeAllViews();
            }
            webView.destroy();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Wires the views and then configures the web view: listeners and bridge come before the
     * clients and settings, and the first URL is loaded after all of them are in place.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(R.id.login_webview);

        // Hardware acceleration is forced on the window only for a MainActivity host.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        downloadPhotoButton = view.findViewById(R.id.download_photo_button);
        downloadPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    final String currentUrl = webView.getUrl();

                    // Photo collections run the collection expand script after 13 ms, other pages
                    // the single-photo script; a null URL throws inside the try and is logged.
                    if (currentUrl.contains("posts/pcb.") || currentUrl.contains("2Fphotos%2Fviewer")) {
                        expandPhotoCollection(13L);
                    } else {
                        expandSinglePhoto();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The floating window is built with the application context, separate from the activity
        // lifecycle.
        floatingLayout = new FloatingLayout(Utils.applicationContext, R.layout.floating_layout, this);

        messageFab = view.findViewById(R.id.message_fab);
        messageFab.setClosedOnTouchOutside(true);
        messageFab.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the menu hides the keyboard and refreshes upload parameters through
                // layCacParams, so attachments have current values.
                try {
                    // hide the keyboard if it is open
                    View focusedView = getActivity().getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager manager
                                = (InputMethodManager) getActivity()
                                .getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        manager
                                .hideSoftInputFromWindow(
                                        focusedView.getWindowToken(), 0);
                    }

                    layCacParams();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The four menu items share fabClickListener, which switches on the view id.
        view.findViewById(R.id.fab_send_location).setOnClickListener(fabClickListener);
        view.findViewById(R.id.fab_send_audio).setOnClickListener(fabClickListener);
        view.findViewById(R.id.fab_send_files).setOnClickListener(fabClickListener);
        view.findViewById(R.id.fab_send_photos).setOnClickListener(fabClickListener);


        webView.setListener(getActivity(), this);

        // The tap container is only wired when posts do not open in sub-tabs or a crash flag
        // disabled that mode.
        final TapAwareRelativeLayout tapContainer =
                view.findViewById(R.id.webview_tap_container);

        if (FacebookLightApplication.isDebugging) {
            Log.e("webview", "isInputDispatchingTimed: " + FacebookLightApplication.isInputDispatchingTimed);
        }


        // Posts open in sub-tabs only when the preference is on, no crash flag is set and an
        // observer script is stored; otherwise the tap handler below takes over.
        if (AppPreferences.isOpenPostInNewTab()
                && !FacebookLightApplication.isTgkill5Crashed &&
                !FacebookLightApplication.isTgkillAndroid4Crashed &&
                !FacebookLightApplication.isSignal4Android56Crashed &&
                !FacebookLightApplication.isSignal11Crashed &&
                !FacebookLightApplication.isInputDispatchingTimed &&
                !Utils.isEmpty(AppPreferences.getJsObserver())) {
            // do nothing, open post with sub-tab instead
        } else {
            tapContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read 1000 ms after the tap, when a navigation started by the tap
                    // has had time to begin.
                    tapContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                final String currentUrl = webView.getUrl();

                                // Photo pages show the download button unless posts open in
                                // sub-tabs; collection pages also run the click script after 2020
                                // ms.
                                if (!AppPreferences.isOpenPostInNewTab() && (currentUrl.contains("/photos/a") || currentUrl.contains("facebook.com/photo.php") ||
                                        currentUrl.contains("photos/pcb.") || currentUrl.contains("posts/pcb.") ||
                                        currentUrl.contains("2Fphotos%2Fviewer"))) {
                                    downloadPhotoButton.setVisibility(View.VISIBLE);
                                }
                                if (currentUrl.contains("posts/pcb.") || currentUrl.contains("2Fphotos%2Fviewer")) {
                                    clickPhotoCollection(2020L);
                                }


                                // On a chat URL with no known partner the chat screen is detected
                                // again; on any other URL the thread id is cleared and the message
                                // menu closed and hidden.
                                if (currentUrl.contains("m.facebook.com/messages/thread") || currentUrl.contains("m.facebook.com/messages/read")) {
                                    if (partnerId < 1 || Utils.isEmpty(FacebookLightApplication.currentThreadId)) {
                                        checkChatCurrentScreen();
                                    }

                                } else {
                                    FacebookLightApplication.currentThreadId = null;
                                    if (messageFab.getVisibility() == View.VISIBLE) {
                                        if (messageFab.isOpened()) {
                                            messageFab.close(true);
                                        }
                                        messageFab.setVisibility(View.GONE);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);

                }
            });
        }


        customViewContainer = view.findViewById(R.id.webview_layout_container);
        // Image loading follows the preference; handleOverridingUrl applies it again on each
        // navigation.
        webView.getSettings().setLoadsImagesAutomatically(AppPreferences.isEnableLoadImage());


        // an outer link's page is no Facebook page: it gets no bridge
        if (!isOpeningOuterLink) {
            // Page scripts reach the bridge through the global name "adv".
            webView.addJavascriptInterface(new WebViewJavaScriptInterface(getActivity()), "adv");
        }


        // An empty URL falls back to the newsfeed.
        if (Utils.isEmpty(currentUrl)) {
            currentUrl = FacebookLightApplication.FB_NEWSFEED_URL;
        }

        // The user agent is chosen for the URL before the first load.
        Utils.setUserAgent(currentUrl, webView);

        fontSetting(webView);

        refreshLayout = view.findViewById(
                R.id.refresh_layout);


        // The refresh layout asks canSwipeRefreshChildScrollUp, so pulling only refreshes at the
        // top of the page.
        refreshLayout.setCanChildScrollUpCallback(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(true);


        // Downloads started by the page go through the same permission and DownloadManager path as
        // other file downloads.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {

                downloadCurrentFileUrl(url);
            }
        });


        final WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 80 % progress the spinner shows, from 80 % it is hidden, so it hides
                // before loading ends.
                if (newProgress < 80) {
                    refreshLayout.setRefreshing(true);
                }
                if (newProgress >= 80) {
                    refreshLayout.setRefreshing(false);

                }

                // At 88 % the DOM scripts are scheduled once per page, 539 ms later, then the CSS
                // fallback runs if interception did not apply styles.
                if (newProgress >= 88 && !domScriptScheduled) {
                    domScriptScheduled = true;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            xemDomChanges();
                            setUpDefaultScript();

                            if (webView.getUrl() != null) {
                                fallbackCssJs(getUrl(), webView);
                            }
                        }
                    }, 539);
                }
            }

            // Titles that contain a URL are ignored; the plain "Facebook" title becomes the
            // welcome string, and any other title becomes the toolbar title and chatUserName.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (!TextUtils.isEmpty(title)) {
                    if (getActivity() != null
                            && !title.contains("https://")
                            && !title.contains("http://")) {
                        if ("Facebook".equals(title)) {
                            hostActivity.setTitle(getString(R.string.title_activity_welcome));
                        } else {
                            hostActivity.setTitle(title);
                            chatUserName = title;
                        }
                    }
                }

                // On the notifications page the host updates its message count.
                if (getActivity() != null
                        && webView.getUrl() != null
                        && webView.getUrl().contains("facebook.com/notifications")) {
                    hostActivity.updateMessageCount();
                }

                if (hostActivity != null && !FacebookLightApplication.isSamsung22Device) {
                    hostActivity.setUpNavigationButton();
                }
            }

            // The overload with an orientation is routed to the two-argument version.
            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                onShowCustomView(view, callback);
            }

            // Puts HTML5 fullscreen content into customViewContainer and hides the host's bars and
            // system UI; exceptions are logged.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // if a view already exists then immediately terminate the new one
                try {

                    // A second request while one view is showing is ended at once through its own
                    // callback.
                    if (customView != null) {
                        callback.onCustomViewHidden();
                        return;
                    }
                    customView = view;

                    if (getActivity() == null) {
                        return;
                    }

                    customViewContainer.setVisibility(View.VISIBLE);

                    hostActivity.hideActionBar();
                    hostActivity.hideNewsfeedFAB(true);

                    hostActivity.hideSystemUI();

                    // The callback is kept so onHideCustomView can report the view as hidden.
                    customViewContainer.addView(view);
                    customViewCallback = callback;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reverses onShowCustomView: it hides and removes the custom view, restores the bars
            // and system UI, calls the saved callback and clears customView so a new one can be
            // shown.
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();

                try {
                    if (customView == null) {
                        return;
                    }

                    customView.setVisibility(View.GONE);

                    // Hide the custom view.
                    customViewContainer.setVisibility(View.GONE);

                    // Show the content view.
                    hostActivity.showActionBar();

                    hostActivity.hideNewsfeedFAB(false);
                    hostActivity.showSystemUI();

                    // Remove the custom view from its container.
                    customViewContainer.removeView(customView);
                    customViewCallback.onCustomViewHidden();

                    customView = null;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Console messages are logged only in debug builds; returning true marks them as
            // handled.
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                if (FacebookLightApplication.isDebugging) {
                    Log.e("MyApplication", cm.message() + " -- From line "
                            + cm.lineNumber() + " of "
                            + cm.sourceId());
                }
                return true;
            }

            // Location is allowed only for https Facebook or Messenger origins, and the third
            // argument false keeps the answer from being remembered.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                boolean allowed = origin != null && isFacebookOrigin(Uri.parse(origin));
                callback.invoke(origin, allowed, false);
            }

            // On Lollipop and above, camera and microphone requests are denied for other origins;
            // for Facebook or Messenger origins both audio and video capture are granted together,
            // on the UI thread.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                Log.d("WebviewFragment", "onPermissionRequest");

                getActivity().runOnUiThread(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() {
                        if (!isFacebookOrigin(request.getOrigin())) {
                            request.deny();
                            return;
                        }
                        request.grant(new String[]{
                                PermissionRequest.RESOURCE_AUDIO_CAPTURE,
                                PermissionRequest.RESOURCE_VIDEO_CAPTURE
                        });
                    }
                });
            }

        };
        webView.setWebChromeClient(webChromeClient);

        // Remote debugging of web contents is enabled only in debug builds on API above 18.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && FacebookLightApplication.isDebugging) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //  Set up WebViewClient for intercept webview behaviour
        webView.setWebViewClient(new WebViewClient() {

            // This client only logs resources; resource handling is in the fragment's own
            // onLoadResource listener method.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                if (FacebookLightApplication.isDebugging) {
                    Log.e("onLoadResource", url);
                }
            }

            // Both shouldInterceptRequest overloads ask urlShouldBeHandledByWebView; a null from
            // buildInterceptedResponse lets the WebView load the resource from the network.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                if (urlShouldBeHandledByWebView(request.getUrl().toString())) {
                    return buildInterceptedResponse(request.getUrl().toString());
                }
                return super.shouldInterceptRequest(view, request);
            }

            // Both overloads go through handleOverridingUrl; true means the fragment handled the
            // URL and the WebView does not load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleOverridingUrl(view, url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleOverridingUrl(view, request.getUrl().toString());
            }

            // Pre-Lollipop overload with the same routing as the request-based version.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (urlShouldBeHandledByWebView(url)) {
                    return WebViewFragment.this.buildInterceptedResponse(url);
                }
                return super.shouldInterceptRequest(view, url);
            }
        });


        webView.setGeolocationEnabled(true);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is required by every injected script and by the bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Pinch zoom stays on with the on-screen zoom buttons hidden.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // On API above 16 file URLs may read any origin, needed when the bundled error page or
        // injected code mixes file and web content.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        // On Lollipop and above mixed content is blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // Before API 18 plugins are enabled and render priority is raised.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // On Lollipop and above third-party cookies are accepted for this web view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }


        // On API above 16 media may play without a gesture, and DOM storage, databases and the app
        // cache in the app's cache directory are enabled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setSaveFormData(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // Night and AMOLED modes paint the view black, matching their dark stylesheets.
        if (AppPreferences.isNightMode() || AppPreferences.isAmoledMode()) {
            webView.setBackgroundColor(Color.BLACK);
        }

        // The first load is posted to the web view's queue.
        loadDelayedUrl(webView, currentUrl);

        // Swipes move the MainActivity tab index within 0 to 4: a left swipe on tab 4 or a right
        // swipe on tab 0 does nothing.
        if (AppPreferences.isEnableTabsSwipe()) {
            webView.setOnSwipeListner(new SwiftWebView.onSwipeListner() {
                @Override
                public void onSwipeLeft() {
                    if (AppPreferences.isEnableTabsSwipe() && hostActivity != null && hostActivity instanceof MainActivity) {

                        if (((MainActivity) hostActivity).getCurrentIndex() < 4) {
                            ((MainActivity) hostActivity).setModelIndex(((MainActivity) hostActivity).getCurrentIndex() + 1);
                        }
                    }
                }

                @Override
                public void onSwipeRight() {
                    if (AppPreferences.isEnableTabsSwipe() && hostActivity != null && hostActivity instanceof MainActivity) {
                        if (((MainActivity) hostActivity).getCurrentIndex() >= 1) {
                            ((MainActivity) hostActivity).setModelIndex(((MainActivity) hostActivity).getCurrentIndex() - 1);
                        }
                    }

                }
            });
        }

    }

    /**
     * Reacts to each loaded resource: message URLs are normalized or mark the chat screen, some
     * markers trigger the notification count script, some trigger video scripts, full-size photos
     * open in a dialog, and place pages send the location.
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        if (!TextUtils.isEmpty(url) && url.contains("/messages")) {
            // For example ".../messages/thread/123/?refid=11" reloads as
            // ".../messages/thread/123/", and cssReplaced is cleared so styles are applied again.
            if (url.startsWith("https://m.facebook.com/messages/thread")
                    && (url.contains("?refid=") || url.contains("&__user="))) {
                Utils.setUserAgent(url, view);
                loadDelayedUrl(webView, url.split("\\?")[0]);
                cssReplaced = false;
                return;
            }

            // For example ".../messages/?pageID=5&x=1" reloads as ".../messages/?pageID=5".
            if (url.startsWith("https://m.facebook.com/messages/?pageID=") && url.contains("&")) {
                Utils.setUserAgent(url, view);
                loadDelayedUrl(webView, url.split("&")[0]);
                cssReplaced = false;
                return;
            }

            // The first page of the thread list means the user left a chat.
            if (getActivity() != null && url.startsWith("https://m.facebook.com/messages/?pageNum=1")) {
                hostActivity.setOnMessageScreen(false);
                getActivity().supportInvalidateOptionsMenu();
                return;
            }

            // Other message resources that are not read or thread pages are ignored.
            if (!url.startsWith("https://m.facebook.com/messages/read/")
                    && !url.startsWith("https://m.facebook.com/messages/thread/")) {
                return;
            }

            // A chat load without last_message_timestamp starts polling, cancels the notification
            // whose id is the hashCode of the URL up to the first '&', refreshes the menu and the
            // badge counts.
            if (!url.contains("last_message_timestamp=")) {
                threadLoadPending = true;
                // keep polling for the loaded thread until it reports back
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass runs the thread-loaded script; an open keyboard stops the
                        // loop, otherwise it repeats every 757 ms while a thread is pending, the
                        // host is on a chat screen and the fragment is attached.
                        TNLoaed();
                        if (FacebookLightApplication.isKeyboardShowing) {
                            return;
                        }
                        if (threadLoadPending && hostActivity.isOnMessageScreen() && isAdded()) {
                            handler.postDelayed(this, 757);
                        }
                    }
                }, 13);

                ((NotificationManager) Utils.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(url.split("&")[0].hashCode());

                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }

                laySoNotif((SwiftWebView) view);
            }

            // Any read or thread URL puts the host on the chat screen with this URL as the current
            // link.
            hostActivity.setOnMessageScreen(true);
            hostActivity.setCurrentChatLink(url);
            return;
        }

        // Message-arrival markers refresh badge counts only while MainActivity is running;
        // callServiceToReadNotification runs in both branches.
        if (!TextUtils.isEmpty(url) && hostActivity instanceof MainActivity
                && (url.contains(FacebookLightApplication.getMessageArrivingString1())
                || url.contains(FacebookLightApplication.getMessageArrivingString2()))) {
            if (FacebookLightApplication.mainActivityIsRunning) {
                laySoNotif((SwiftWebView) view);
                callServiceToReadNotification();
            } else {
                callServiceToReadNotification();
            }
        }

        // A specific static script resource triggers the same refresh as the message-arrival
        // markers.
        if (!TextUtils.isEmpty(url) && url.contains("static.xx.fbcdn.net/rsrc.php/v2/y3/r/nXYpRVp452M.js")
                && hostActivity instanceof MainActivity) {
            if (FacebookLightApplication.mainActivityIsRunning) {
                laySoNotif((SwiftWebView) view);
                callServiceToReadNotification();
            } else {
                callServiceToReadNotification();
            }
        }

        // Newsfeed badge requests refresh the counts while MainActivity is running.
        if (!TextUtils.isEmpty(url) && url.contains("facebook.com/feed/badge/") && hostActivity instanceof MainActivity
                && FacebookLightApplication.mainActivityIsRunning) {
            laySoNotif((SwiftWebView) view);
        }

        // Video handling script is set up with delays of 233 ms for story pages, 13 ms for video
        // resources and 237 ms for top-level posts.
        if (!TextUtils.isEmpty(url) && url.contains("stories.php?aftercursor")) {
            setupVideoDownloadJs(233L);
        }

        if (!TextUtils.isEmpty(url) && url.startsWith("https://video")) {
            setupVideoDownloadJs(13L);
        }

        if (!TextUtils.isEmpty(url) && url.startsWith("https://m.facebook.com/xti.php?xt=2.top_level_post")) {
            setupVideoDownloadJs(237L);
        }

        // A full-size photo loaded in the page opens in UrlFragment after 30 ms, cut at the first
        // '&', and the web view goes back so the full-size page does not stay shown.
        if (!TextUtils.isEmpty(url) && url.startsWith("https://m.facebook.com/photo/view_full_size/?fbid=")) {
            final String fullSizeUrl = url;
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UrlFragment.newInstance(fullSizeUrl.split("&")[0])
                            .show(getChildFragmentManager(), "urlFragment");
                    webView.goBack();
                }
            }, 30);
        }

        // Place picker pages make the host send a location after 300 ms, if still attached.
        if (url != null && (url.contains("/choose_place/") || url.contains("places/addform/"))) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).sendLocation(true);
                    }
                }
            }, 300);
        }
    }

    /**
     * Stops the failing load and the spinner; offline shows the bundled error page, online reloads
     * the page.
     */
    @Override
    public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
        webView.stopLoading();

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (!Utils.isConnectToInternet(getActivity())) {

            webView.loadUrl("file:///android_asset/error.html");

        } else {
            webView.reload();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onPageFinished(final WebView view, String url) {
        // Called for every finished page before the detachment check.
        Utils.userRegit();

        // Cleared before anything else so scroll handlers see the page as loaded.
        FacebookLightApplication.isLoading = false;

        if (getActivity() == null) {
            return;
        }

        onPageFinishedHook();
        Log.e("onPageFinished", "isSharingMedia2Newsfeed: " + sharingToNewsfeed + "\t currentListSharingUris: " + (pendingShareUris != null));

        // A pending newsfeed share runs instead of the rest of this method.
        if (sharingToNewsfeed) {

            if (pendingShareUris != null && pendingShareUris.size() > 0) {
                startShareWallProcess();
                return;
            }
        }


        // Custom buttons are added 100 ms after the page finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runAddButtons();
            }
        }, 100);


        if (FacebookLightApplication.isDebugging) {
            Log.e("Webview", "isHardware: " + getView().isHardwareAccelerated());
        }

        // Any pending thread poll stops once a whole page has finished.
        threadLoadPending = false;
        tnClickPending = false;

        if (FacebookLightApplication.isDebugging) {
            Log.e("onPageFinished", url);
        }


        // The in-memory cache is cleared (false keeps disk files) on API 19 and below when
        // messageOptions is not 2, and otherwise with chance 1 in 10, since only nextInt(10) == 9
        // passes.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && messageOptions != 2 || new Random().nextInt(10) > 8) {
            view.clearCache(false);
        }

        // The buddy list page gets the messages user agent.
        if (url != null && url.startsWith("https://m.facebook.com/buddylist.php")) {
            Utils.setUserAgent("https://m.facebook.com/messages", view);
        }

        if (FacebookLightApplication.isDebugging) {
            Log.e("onPageFinished", "isReplaceCssSuccessful: " + cssReplaced);
        }

        // fall back to the locally stored css if the intercepted one was not applied
        fallbackCssJs(url, view);

        // Message pages clear the message badge and its notifications, detect the chat partner,
        // send paged lists back to the inbox, schedule thread setup, and run the permission
        // script.
        if (url != null && url.startsWith("https://m.facebook.com/messages")) {
            FacebookLightApplication.messageCount = 0;

            FacebookLightApplication.cancelAllMessagesNotifications();

            // The click script is scheduled only when the message click preference is on.
            if (AppPreferences.isMessageClickEnable()) {
                if (!tnClickPending) {
                    khiClickTn();
                }
            }

            if (partnerId < 1 || Utils.isEmpty(FacebookLightApplication.currentThreadId)) {
                checkChatCurrentScreen();
            }

            // Paged inbox URLs are replaced by the plain inbox.
            if (url.contains("?pageNum=")) {
                loadDelayedUrl(view, "https://m.facebook.com/messages");
            }
            // Read pages get the thread setup 345 ms later, in addition to the bridge call from
            // the page.
            if (url.startsWith("https://m.facebook.com/messages/read") && getActivity() != null) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doThingsWhenMessagesThreadLoaded();
                    }
                }, 345);

            }


            // With the unread workaround on, the inbox page runs the tab switch script.
            if (AppPreferences.isUnReadMessageWorkaroundEnabled()
                    && ("https://m.facebook.com/messages/?more".equals(url)
                    || "https://m.facebook.com/messages".equals(url))) {

                chuyenSangTinNhan(view);
            }

            evaluatePermissionJs();

            // The upload API test is queued once a fbdtsg is known and until it is marked as
            // tested.
            if (!AppPreferences.isTestedUploadAPI())
                if (!Utils.isEmpty(AppPreferences.getFbdtsg())) {
                    Intent uploadIntentData = new Intent(Utils.applicationContext, TestAPIService.class);
                    TestAPIService.enqueueWork(Utils.applicationContext, uploadIntentData);
                }


        }


        // Profile data is refreshed when no cover photo is stored or the last profile photo time
        // is more than a day old.
        if (Utils.isEmpty(AppPreferences.getCoverPhoto())
                || (AppPreferences.getLastTimeProfilePhoto() < Calendar.getInstance().getTimeInMillis() - DateUtils.DAY_IN_MILLIS)) {
            Intent photoIntentData = new Intent(Utils.applicationContext, TestMessageUrlService.class);
            TestMessageUrlService.enqueueWork(Utils.applicationContext, photoIntentData);
        }


        // Comment and default scripts run on every page except photo collection posts and outer
        // links.
        if (!Utils.isEmpty(url) && !url.contains("/posts/pcb") && !isOpeningOuterLink) {
            setUpCommentGraphAPI();
            setUpDefaultScript();

            if (AppPreferences.isOpenPostInNewTab()) {
                xemDomChanges();
            }
        }

        // Upload parameters are refreshed if missing or older than 20 minutes.
        layCacParams();

        // A fragment opened to show comments scrolls to Utils.dp(500) once, then the flag is
        // cleared.
        if (justComment) {
            //  Automatically go to the comments
            webView.scrollTo(Utils.dp(2), Utils.dp(500));
            justComment = false;
        }

        // Notification pages clear the notification badge and notifications.
        if (url != null && url.startsWith("https://m.facebook.com/notifications")) {
            FacebookLightApplication.notificationCount = 0;
            FacebookLightApplication.cancelAllNotifNotifications();

        }


        // A pending text share fills the newsfeed composer 337 ms later, and the flag is cleared
        // so it runs once.
        if (FacebookLightApplication.FB_NEWSFEED_URL.equals(url)) {
            if (FacebookLightApplication.isSharing) {
                FacebookLightApplication.isSharing = false;
                shareToNewsFeedEditText();
            }
        }

        // While sharing into a chat, the inbox shows a hint, and for videos a second warning 500
        // ms later.
        if ("https://m.facebook.com/messages".equals(url) &&
                (FacebookLightApplication.isSharing
                        || FacebookLightApplication.isSharingImage
                        || FacebookLightApplication.isSharingVideo)) {
            Toast.makeText(getActivity(), R.string.select_or_search_a_message_toshare,
                    Toast.LENGTH_LONG).show();

            if (FacebookLightApplication.isSharingVideo) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string.file_too_big_warning,
                                Toast.LENGTH_LONG).show();
                    }
                }, 500);


            }
        }

        // History requested to be cleared by clearHistory() is dropped here, after the new page
        // finished, so the new page stays as the only entry.
        if (clearHistoryPending) {
            clearHistoryPending = false;
            view.clearHistory();
        }

        // Surrounding spaces are ignored when recognizing about:blank.
        if (url != null && "about:blank".equals(url.trim())) {
            onBlankPage = true;
        } else {
            onBlankPage = false;
        }

        // A MainActivity host updates the drawer profile image from the web session.
        if (hostActivity != null && hostActivity instanceof MainActivity) {
            ((MainActivity) hostActivity).setUpDrawerFacebookImageByWeb();
        }


        // sync the remote config at most once an hour
        if (Calendar.getInstance().getTimeInMillis() - AppPreferences.getLastTimeSyncRemoteCfg() > DateUtils.HOUR_IN_MILLIS) {
            // getActivity() is known non-null here from the check at the start of the method.
            LoginActivity.fetchRemoteConfig(
                    getActivity().getApplicationContext());

        }

        // The video script is set up 21 ms after each page finish.
        setupVideoDownloadJs(21L);

        // Opening this sharer.php link records that the app was shared; onPageStarted uses the
        // flag when the share dialog completes.
        if (url != null && url.startsWith("https://m.facebook.com/sharer.php?u=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.qh.facebook.lite")) {
            AppPreferences.setSharedLiteFb(true);
        }

        // Badge counts are refreshed after each page, subject to the 3-second throttle.
        laySoNotif(webView);

        // The download button follows the page type only when posts do not open in sub-tabs or a
        // crash flag disabled that mode.
        if (!AppPreferences.isOpenPostInNewTab()
                || FacebookLightApplication.isTgkillAndroid4Crashed
                || FacebookLightApplication.isTgkill5Crashed
                || FacebookLightApplication.isSignal4Android56Crashed
                || FacebookLightApplication.isSignal11Crashed
                || FacebookLightApplication.isInputDispatchingTimed
                ) {
            if (url != null && url.contains("/photos/a") || url.contains("facebook.com/photo.php") ||
                    url.contains("photos/pcb.") || url.contains("posts/pcb.") ||
                    url.contains("2Fphotos%2Fviewer")) {
                downloadPhotoButton.setVisibility(View.VISIBLE);
            } else {
                downloadPhotoButton.setVisibility(View.GONE);
            }
        }

        if (FacebookLightApplication.isDebugging) {
            Log.e("onPageFinished", "agent: " + webView.getSettings().getUserAgentString());
        }
    }

    /**
     * Resets per-page state, updates the host's section flags from the URL, and handles the
     * share-reward and ad counters before the page loads.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        FacebookLightApplication.isLoading = true;

        // Per-page flags are reset so the progress scripts, CSS counter and fallback run again for
        // the new page.
        domScriptScheduled = false;
        newsfeedScrollPosition = 0;
        FacebookLightApplication.currentThreadId = null;

        if (FacebookLightApplication.isDebugging) {
            Log.e("onPageStarted", url);
        }

        cssRequestCount = 0;

        threadLoadedMarker = 0;

        cssReplaced = false;

        // This counter rises on each page start; the ad check reads it.
        AppPreferences.increasePageFinishedTimes();

        if (FacebookLightApplication.isDebugging) {
            Log.e("onPageStarted", "isShowAds" + FacebookLightApplication.isShowAds);
        }
        // The ad is scheduled when the count is above 15 and leaves remainder 1 modulo 63, for
        // example at 64, 127 and 190, and only once it is loaded.
        int time = AppPreferences.getPageFinishedTimes();
        if (time > 15 && time % 63 == 1) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAd();
                    }
                }, 200);
            }
        }


        // A closed dialog returns to the newsfeed.
        if (url != null && url.contains("facebook.com/dialog/return/close")) {
            loadUrl(FacebookLightApplication.FB_NEWSFEED_URL);
        }


        // Each section flag is set from the URL and cleared for any other page.
        if (url != null && url.contains("facebook.com/messages")) {
            hostActivity.setOnMessageSections(true);
        } else {
            hostActivity.setOnMessageSections(false);
        }

        if (url != null && url.contains("facebook.com/friends/")) {
            hostActivity.setOnFriendsRequestSections(true);
        } else {
            hostActivity.setOnFriendsRequestSections(false);
        }

        if (url != null && url.contains("facebook.com/notifications.php")) {
            hostActivity.setOnNotificationSections(true);
        } else {
            hostActivity.setOnNotificationSections(false);
        }

        // When the activity was opened from a notification, the page whose URL contains the
        // notification link also counts as the notification section.
        if (url != null && getActivity() != null
                && getActivity().getIntent() != null
                && "from_notification".equals(getActivity().getIntent().getAction())) {
            final String link = getActivity().getIntent().getStringExtra("url_from_notification");
            if (link != null && url.contains(link)) {
                hostActivity.setOnNotificationSections(true);
            }
        }


        // Only read URLs with a query set the chat screen here; any other non-null URL clears it
        // and the subtitle.
        if (url != null && url.contains("facebook.com/messages/read/?")) {
            hostActivity.setOnMessageScreen(true);
            hostActivity.setCurrentChatLink(url);
        } else if (url != null) {
            hostActivity.setOnMessageScreen(false);
            clearSubtitle();
        }

        FacebookLightApplication.isChatScreenOpening = false;
        if (!FacebookLightApplication.isSamsung22Device) {
            if (getActivity() != null) {
                hostActivity.setUpNavigationButton();
            }
        }

        // Only the home page or the site root shows the newsfeed FAB, ignoring the query.
        if (url != null && isAdded()) {
            String oUrl = url.split("\\?")[0];
            if (oUrl.endsWith("facebook.com/home.php")
                    || oUrl.endsWith("m.facebook.com/")) {
                hostActivity.hideNewsfeedFAB(false);
                hostActivity.setOnNewsfeedSections(true);
            } else {
                hostActivity.hideNewsfeedFAB(true);
                hostActivity.setOnNewsfeedSections(false);
            }
        }


        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }

        /*
        *
        *     Remove ads for users who shared the app on Facebook
         */
        if (url != null && AppPreferences.isSharedLite2Facebook()
                && (url.contains("dialog/share/submit")
                || url.contains("dialog/return/close") || url.contains("dialog/close_window"))) {
            // After the sharer flag, a share submit or close URL records the time, turns ads off,
            // shows a toast with the number 3, clears the flag and asks the host to remove ads.
            AppPreferences.setShareAppUnixTimeStamp(Calendar.getInstance().getTimeInMillis());
            FacebookLightApplication.isShowAds = false;
            Toast.makeText(getActivity(),
                    getString(R.string.success_remove_ads_by_invitation,
                            Integer.valueOf(3)),
                    Toast.LENGTH_LONG).show();
            AppPreferences.setSharedLiteFb(false);
            if (hostActivity != null) {
                hostActivity.removeAds();
            }
        }

        if (url != null && url.startsWith("https://m.facebook.com/sharer.php?u=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.qh.facebook.lite")) {
            AppPreferences.setSharedLiteFb(true);
        }


        // Same download button rule as at the end of onPageFinished, applied when a page starts.
        if (!AppPreferences.isOpenPostInNewTab()
                || FacebookLightApplication.isTgkillAndroid4Crashed
                || FacebookLightApplication.isTgkill5Crashed
                || FacebookLightApplication.isSignal4Android56Crashed
                || FacebookLightApplication.isSignal11Crashed
                || FacebookLightApplication.isInputDispatchingTimed) {
            if (url != null && url.contains("/photos/a") || url.contains("facebook.com/photo.php") ||
                    url.contains("photos/pcb.") || url.contains("posts/pcb.") ||
                    url.contains("2Fphotos%2Fviewer")) {
                downloadPhotoButton.setVisibility(View.VISIBLE);
            } else {
                downloadPhotoButton.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    /**
     * Stores the new zoom factor for chat scrolling.
     */
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        pageScale = newScale;
    }

    /**
     * Loads older messages at the top of a chat, shows or hides the message menu by scroll
     * direction, and loads more threads near the bottom of the thread list; below KitKat nothing
     * happens.
     */
    @Override
    public void onScrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            return;
        }

        // reached the top of a chat: load older messages
        if (hostActivity.isOnMessageScreen() && !loadingMoreThreads && !FacebookLightApplication.isLoading && scrollY == 0) {
            // Top-of-chat loading waits until doThingsWhenMessagesThreadLoaded has set the marker,
            // so the first scroll of a loading chat does not fire it.
            if (threadLoadedMarker == 0L) {
                return;
            }
            layTNold();
            refreshLayout.setRefreshing(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 2000);
            return;
        }

        if (hostActivity.isOnMessageScreen()) {
            // Scrolling down shows the menu when the API is usable; scrolling up by more than 15
            // dp but less than 160 dp hides it, while bigger jumps leave it.
            int delta = scrollY - oldScrollY;
            if (delta > 0 && messageFab.getVisibility() != View.VISIBLE && FacebookLightApplication.isApiOke) {
                messageFab.setVisibility(View.VISIBLE);
            } else if (delta < -Utils.dp(15) && delta > -Utils.dp(160) && messageFab.getVisibility() == View.VISIBLE) {
                if (messageFab.isOpened()) {
                    messageFab.close(true);
                }
                messageFab.setVisibility(View.INVISIBLE);
            }
        }

        // reached the bottom of the threads list: load more threads
        if (hostActivity.isOnMessageSections() && !hostActivity.isOnMessageScreen() && !loadingMoreThreads
                && !FacebookLightApplication.isLoading && !MainActivity.isOnNewsfeedSections
                && scrollY >= (int) Math.floor(webView.getContentHeight() + 1000) - webView.getHeight() - Utils.dp(50)) {
            if (FacebookLightApplication.isDebugging) {
                Log.e("onScroll", "is on bottom now");
            }
            // Fires when scrollY is at least contentHeight + 1000 − viewHeight − Utils.dp(50);
            // with content 3000, height 1000 and Utils.dp(50) returning 100 the limit is 2900.
            loadMoreThread();
            loadingMoreThreads = true;
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (FacebookLightApplication.isDebugging) {
                        Log.e("onScroll", "loading more thread stopped");
                    }
                    loadingMoreThreads = false;
                }
            }, 1431);
        }
    }

    /**
     * Reloads the current page if the web view exists.
     */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Decides whether the app handles a navigation: it unwraps redirect links, logs out on the
     * login page, opens media in viewers, sends message links to the inbox, rewrites desktop links
     * and opens other sites outside; true means handled.
     */
    public boolean handleOverridingUrl(WebView view, final String myUrl) {

        if (getActivity() == null) {
            return false;
        }

        String url = myUrl;

        if (FacebookLightApplication.isDebugging) {
            Log.e("handleOverridingUrl", url);
        }

        // Redirect links carry the target in the "u" parameter, which replaces the URL when
        // present.
        if (url != null &&
                (url.startsWith("https://lm.facebook.com/l.php")
                        || url.startsWith("http://lm.facebook.com/l.php?u=")
                        || url.startsWith("https://m.facebook.com/l.php?u="))) {
            Map<String, String> pair = Utils.getQueryParams(url);
            if (pair != null && pair.containsKey("u")) {
                url = pair.get("u");
            }
        }

        if (FacebookLightApplication.isDebugging) {
            Log.e("handleOverridingUrl", isOpeningOuterLink + ": " + url);
        }

        // Reaching the login page ends the session: stored ids, cookies and timestamps are
        // cleared, the session logs out, cache and cookies are wiped and LoginActivity replaces
        // the host.
        if (url != null && url.contains("facebook.com/login.php")) {

            AppPreferences.setGlobalUserId(null);
            AppPreferences.setCookie(null);
            AppPreferences.setLastTimeUpdateCookie(0L);
            AppPreferences.setLastTimeRegistSuccess(0L);
            AppPreferences.setLastTimeUpdateFirebaseTk(0L);
            AppPreferences.setLastTimeUpdateSettings(0L);
            AppSession.CURRENT.logout();

            clearCache();
            clearCookies(getActivity().getApplicationContext());

            if (getActivity() == null) {
                return false;
            }
            Intent logoutIntent = new Intent(getActivity(), LoginActivity.class);
            logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            logoutIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppPreferences.setBackTheFirstTime();
            startActivity(logoutIntent);
            getActivity().finish();
            return true;

        }


        // Any handled navigation restarts the back-press hint count.
        backPressCount = 0;

        view.getSettings().setLoadsImagesAutomatically(AppPreferences.isEnableLoadImage());

        // for many media links, I open them in outer View
        if (getActivity() != null && url.split("\\?")[0].endsWith(".jpg") || url.split("\\?")[0].endsWith(".gif")) {
            // Image links are judged by the path before the query, so "a.jpg?x=1" opens in
            // ViewerActivity with code 777.
            Intent viewerIntent = new Intent(getActivity(), ViewerActivity.class);
            ArrayList<String> images = new ArrayList<>();
            images.add(url);
            viewerIntent.putExtra("photo_url", images);
            viewerIntent.putExtra("title_key", getActivity().getTitle());
            viewerIntent.setAction("view_photo");
            startActivityForResult(viewerIntent, 777);
            return true;
        } else if (getActivity() != null && url.split("\\?")[0].endsWith(".mp4")
                || url.split("\\?")[0].endsWith(".mp3")) {

            // Media files go to FullscreenActivity with request code 12443.
            Intent fullIntent = new Intent(getActivity(), FullscreenActivity.class);
            fullIntent.putExtra(FullscreenActivity.VIDEO_URL_KEY, url);
            startActivityForResult(fullIntent, 12443);
            return true;
        }

        Utils.setUserAgent(url, view);

        String messagesUrl = "https://m.facebook.com/messages";

        // we always going to handle messenger url differently
        if (url != null && url.contains("m.facebook.com/messenger/install/")
                || url.startsWith("http://lm.facebook.com/l.php?u=market")) {

            // Messenger install and market links force a messages user agent for the SDK level and
            // load the inbox instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                webView.getSettings().setUserAgentString(AppPreferences.getMessageTabUserAgent());

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.0.4; " +
                        "Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 " +
                        "(KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19");

            } else {
                webView.getSettings()
                        .setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:44.0) Gecko/20100101 Firefox/44.0");
            }

            Utils.setUserAgent("https://m.facebook.com/messages", view);


            loadDelayedUrl(webView, "https://m.facebook.com/messages");

            return true;

        }

        // Paged inbox links are replaced by the plain inbox.
        if (url != null && url.contains("https://m.facebook.com/messages/?pageNum=")) {


            loadDelayedUrl(webView, "https://m.facebook.com/messages");

            return true;

        }

        // Read links are loaded only outside the message sections, and reported as handled either
        // way.
        if (url.contains("https://m.facebook.com/messages/read/?")) {
            if (!hostActivity.isOnMessageSections()) {
                loadDelayedUrl(webView, url);
            }

            return true;
        }

        // we only open link on external tool if and only if what we have on determined prefixes
        if (!url.startsWith("https://m.facebook.com") &&
                !url.contains("http://m.facebook.com") &&
                !url.contains("l.facebook.com") &&
                !url.contains("0.facebook.com") &&
                !url.contains("mobile.facebook.com") &&
                !url.startsWith("https://mobile.facebook.com") &&
                !url.startsWith("http://h.facebook.com") &&
                !url.contains("messenger.com") &&
                !url.startsWith("https://free.facebook.com") &&
                !url.startsWith("https://0.facebook.com")
                ) {

            // desktop facebook links are redirected to the mobile site
            if ((url.startsWith("https://www.facebook.com/") || url.startsWith("http://www.facebook.com/")) && !url.startsWith("https://www.facebook.com/dialog/send")) {

                // Desktop links load on the mobile site, except the sharer, which loads unchanged;
                // dialog/send links skip this and go the external route.
                if (!url.startsWith("https://www.facebook.com/sharer.php")) {
                    url = url.replace("www.facebook.com", "m.facebook.com");

                }

                loadDelayedUrl(webView, url);

                return true;
            }


            // For http and https sites outside the list, the user agent is restored for the
            // current page, then the link goes to a popup, the in-app browser, a ViewerActivity or
            // an external browser.
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {

                if (FacebookLightApplication.isDebugging) {
                    Log.e("handleOverridingUrl", isOpeningOuterLink + ": " + url);
                }

                String loadedUrl = webView.getUrl();
                Utils.setUserAgent(!Utils.isEmpty(loadedUrl) ? loadedUrl : messagesUrl, webView);

                if (!TextUtils.isEmpty(url) && AppPreferences.isShowPopupOpenLink()) {
                    BottomSheetFragment.instanciate(url).show(getFragmentManager(), "PopupLinks");
                    return true;
                }


                // Unless links open in the browser, FinestWebView shows the link with the theme
                // colors: index 1 of getThemeColor for the status bar, index 0 for the toolbar.
                if (!AppPreferences.isOpenLinkInBrowser()) {
                    com.thefinestartist.finestwebview.FinestWebView.Builder finestBuilder =
                            new com.thefinestartist.finestwebview.FinestWebView.Builder(getActivity().getApplicationContext());
                    finestBuilder.showSwipeRefreshLayout(false);
                    finestBuilder.gradientDivider(true);
                    finestBuilder.updateTitleFromHtml(true);
                    finestBuilder.dividerColorRes(R.color.black_10_percent);
                    finestBuilder.iconDisabledColorRes(R.color.secondary_text);
                    finestBuilder.iconPressedColorRes(R.color.black_30_percent);
                    finestBuilder.statusBarColor(getResources().getColor(getThemeColor(getActivity())[1]));
                    finestBuilder.toolbarColor(getResources().getColor(getThemeColor(getActivity())[0]));
                    finestBuilder.progressBarHeight(Utils.dp(3));
                    finestBuilder.backPressToClose(false);
                    finestBuilder.setCustomAnimations(
                            R.anim.activity_open_enter,
                            R.anim.activity_open_exit,
                            R.anim.activity_close_enter,
                            R.anim.activity_close_exit);
                    finestBuilder.show(url);
                    return true;
                }

                if (url.startsWith("#!")) {
                    url = url.substring(2);
                }

                if (!url.startsWith("http")) {
                    url = "https://m.facebook.com" + url;
                }

                // Inside a ViewerActivity the viewer opens the link itself, unless it already
                // shows an outer link, where false lets the WebView load it.
                if (hostActivity instanceof ViewerActivity) {
                    // use current viewer activity
                    if (isOpeningOuterLink) {
                        return false;
                    }
                    (((ViewerActivity) hostActivity))
                            .openOuterLink(url);

                } else {
                    // If no app handles the view intent, the exception path opens the link in
                    // ViewerActivity as an outer link.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception ex) {
                        Intent viewerActivity = new Intent(getActivity(), ViewerActivity.class);
                        viewerActivity.setAction("view_link");
                        viewerActivity.putExtra("is_opening_outer_link", true);
                        viewerActivity.putExtra("photo_url", url);
                        getActivity().startActivity(viewerActivity);
                    }

                }

                return true;
            }

            // Non-http URLs outside the list are consumed without opening anything.
            return true;
        }

        // The closed-dialog URL with a fragment returns to the newsfeed.
        if (url.startsWith("https://m.facebook.com/dialog/return/close?#")) {
            loadDelayedUrl(webView, FacebookLightApplication.FB_NEWSFEED_URL);
            return true;
        }

        // Mobile site URLs that reach this point load in the WebView.
        return false;

    }

    /**
     * Pauses the web view and marks the fragment as not resumed for the download task.
     */
    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        isResumed = false;
        webView.onPause();
        super.onPause();
    }


    /**
     * Resumes the web view, resets the toolbar color and checks again whether a chat is open when
     * no partner is known.
     */
    @SuppressLint("NewApi")
    @Override
    public void onResume() {

        super.onResume();
        isResumed = true;

        if (webView != null) {
            webView.onResume();
        }

        if (isAdded() && hostActivity != null) {
            hostActivity.setToolbarColor(R.color.colorPrimary);
        }


        if (partnerId < 1 || Utils.isEmpty(FacebookLightApplication.currentThreadId)) {
            checkChatCurrentScreen();
        }

    }

    /**
     * Call permission codes 344 and 345 start the call on grant; code 2435 only reports the
     * storage result with a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REUQEST_AUDIO_CALL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call(true);
            } else {
                Toast.makeText(getActivity(), R.string.video_call_permission, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PERMISSION_REUQEST_VIDEO_CALL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call(false);
            } else {
                Toast.makeText(getActivity(), R.string.video_call_permission, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 2435) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), R.string.message_write_storage_satisfy, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "No permission to write on storage!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Pull-to-refresh is allowed only when the page is at its top.
     */
    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return webView.getScrollY() > 0;
    }

    /**
     * Removes every WebView cookie: Lollipop MR1 and above uses removeAllCookies and flush, older
     * versions go through CookieSyncManager and sync.
     */
    @SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
    public static void clearCookies(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("Logout", "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d("Logout", "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

    }

    /**
     * Creates a fragment for a URL; other argument keys are not set.
     */
    public static WebViewFragment instanciate(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    // ///////////////////////////////////////
    //  our methods

    public void loadUrl(String url) {

        // Empty URLs and about:blank are ignored; dialog/send links get the messages user agent,
        // and the URL becomes the fragment's current URL before the posted load.
        if (Utils.isEmpty(url) || "about:blank".equals(url)) {
            return;
        }

        try {

            backPressCount = 0;

            if (url != null && url.startsWith("https://www.facebook.com/dialog/send")) {
                Utils.setUserAgent("https://m.facebook.com/messages", webView);
            } else {

                Utils.setUserAgent(url, webView);
            }

            if (webView != null && url != null) {
                currentUrl = url;
                loadDelayedUrl(webView, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A back press closes an open message menu and stops there; otherwise the web view goes back,
     * the fifth consecutive back shows a hint on MainActivity, and the chat state is checked
     * again.
     */
    public void goback() {

        if (downloadPhotoButton != null) {
            downloadPhotoButton.setVisibility(View.GONE);
        }

        if (messageFab.getVisibility() == View.VISIBLE && messageFab.isOpened()) {
            messageFab.close(true);

            return;
        }

        if (webView.canGoBack()) {
            // The post-increment compares the old value, so presses 1 to 4 raise the count to 4
            // and the fifth sees 4, shows the toast and resets to 0.
            if (backPressCount++ == 4) {
                if (hostActivity instanceof MainActivity) {
                    Toast.makeText(getActivity(),
                            R.string.left_navigation_suggestion, Toast.LENGTH_LONG).show();
                }

                backPressCount = 0;
            }
            webView.goBack();

            hostActivity.setOnMessageScreen(false);
            // Leaving into the messages area on MainActivity forgets the partner id.
            if (getActivity() != null && getUrl() != null
                    && getUrl().contains("https://m.facebook.com/messages")) {
                if (getActivity() instanceof MainActivity) {
                    this.partnerId = 0;
                }
            }
            clearSubtitle();
            checkChatCurrentScreen();

        }

    }

    /**
     * After 273 ms reads the shown URL: a chat URL sets the chat screen, parses the partner and
     * shows the menu, while any other URL clears the chat state and hides the menu.
     */
    public void checkChatCurrentScreen() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    String url = getUrl();
                    if (Utils.isEmpty(url)) {
                        return;
                    }

                    if (url.contains("https://m.facebook.com/messages/read") ||
                            url.contains("https://m.facebook.com/messages/thread")) {
                        WebViewFragment.this.hostActivity.setOnMessageScreen(true);

                        WebViewFragment.this.partnerId = parseThreadId(getUrl());

                        // A parsed id marks calls ready; otherwise, on KitKat and above, both
                        // partner scripts run to find the id in the page.
                        if (WebViewFragment.this.partnerId > 0) {
                            WebViewFragment.this.hostActivity.setCallReady(true);
                            FacebookLightApplication.currentThreadId = String.valueOf(WebViewFragment.this.partnerId);

                        } else if (partnerId <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            getPartnerId();
                            getPartnerIdFromMessage();
                        }

                        ((BaseActivity) WebViewFragment.this.hostActivity).supportInvalidateOptionsMenu();
                        if (View.GONE == messageFab.getVisibility() && FacebookLightApplication.isApiOke) {
                            messageFab.setVisibility(View.VISIBLE);
                        }

                    } else {
                        WebViewFragment.this.hostActivity.setOnMessageScreen(false);
                        WebViewFragment.this.hostActivity.setCallReady(false);
                        ((BaseActivity) WebViewFragment.this.hostActivity).supportInvalidateOptionsMenu();
                        partnerId = 0;
                        FacebookLightApplication.currentThreadId = null;
                        if (FacebookLightApplication.isDebugging) {
                            Log.e("goback", "set current id null");
                        }
                        clearSubtitle();

                        if (messageFab.getVisibility() == View.VISIBLE) {
                            if (messageFab.isOpened()) {
                                messageFab.close(true);
                            }
                            messageFab.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 273);

    }

    /**
     * Runs the stored permission script 25 ms later on API above 22, if one is stored.
     */
    public void evaluatePermissionJs() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!Utils.isEmpty(AppPreferences.getPermissionJs())) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(AppPreferences.getPermissionJs(), null);
                        }

                    }
                }, 25);
            }
        }
    }

    /**
     * Asks the page for the partner id through a script URL built with the user name, or
     * "profile.php" when none is stored; only while no partner is known.
     */
    public void getPartnerIdFromMessage() {
        String username = Utils.isEmpty(AppPreferences.getUSerName()) ? "profile.php" : AppPreferences.getUSerName().trim();
        if (partnerId < 1 && getActivity() != null) {
            loadDelayedUrl(webView, getActivity().getString(R.string.get_partner_id_from_messages, username));
        }
    }

    /**
     * Decides which requests buildInterceptedResponse answers: .m4a files when the like sound is
     * off, custom resource URLs, and on Lollipop and above the second .css request of the page.
     */
    public boolean urlShouldBeHandledByWebView(String url) {
        if (url != null && !AppPreferences.isLikeSound() && url.contains(".m4a")) {
            return true;
        }
        if (url != null && url.startsWith(FacebookLightApplication.CUSTOME_RESOURCE_PREFIX)) {
            return true;
        }
        // Before Lollipop CSS is not intercepted here and the counter does not change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // only the second css request of a page is replaced
        return url != null && url.contains(".css") && ++cssRequestCount == 2;
    }

    /**
     * Builds replacement responses: a short silent body for .m4a, a composed stylesheet for .css,
     * and a PNG for custom resource URLs; null means the WebView loads the original.
     */
    private WebResourceResponse buildInterceptedResponse(String url) {

        if (FacebookLightApplication.isDebugging) {
            Log.e("ViaOkHttp", url);
        }

        if (url.contains(".m4a")) {
            // Five zero bytes replace the sound file.
            return new WebResourceResponse("text/css; charset=utf-8", "utf-8", new ByteArrayInputStream(new byte[5]));
        }

        if (url.contains(".css")) {

            Response response = null;

            try {

                boolean isNightMode = AppPreferences.isNightMode();

                Uri uri = Uri.parse(url);
                // The stylesheet is cached under its last path segment in the app's files
                // directory.
                String filename = uri.getLastPathSegment();


                String cached = "";

                File file = new File(Utils.applicationContext.getFilesDir(), filename);

                boolean exists = file.exists();


                if (exists) {
                    cached = Utils.readCachedCss(filename);
                }


                // The cached copy is refetched when missing, empty, or older than 43,400,000 ms,
                // which is 12 h 3 min 20 s.
                if (!exists || Utils.isEmpty(cached) || AppPreferences.lastTimeCacheCssFile() < Calendar.getInstance().getTimeInMillis() - 43400000L) {

                    if (FacebookLightApplication.isDebugging) {
                        Log.e("handleViaOkHttp", "download css via okhttp");
                    }


                    // Timeouts of 3 s keep the blocking request short, since the WebView waits for
                    // this response.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(3, TimeUnit.SECONDS)
                            .writeTimeout(3, TimeUnit.SECONDS)
                            .readTimeout(3, TimeUnit.SECONDS)
                            .build();

                    Request request = new Request.Builder().url(url).build();
                    Call call = okHttpClient.newCall(request);


                    // A failed first attempt is retried once with a cloned call; a second failure
                    // falls to the outer catch and returns null.
                    try {
                        response = call.execute();
                    } catch (Exception ex) {
                        response = call.clone().execute();
                    }

                    String copy = convertStreamToString(response.body().byteStream());

                    // Only bodies longer than 100 characters are cached, but the downloaded text
                    // is used either way.
                    if (copy != null && copy.length() > 100) {
                        Utils.cacheCss(filename, copy);
                    }

                    cached = copy;

                }


                String all_other_styles;
                // Light mode reads the stored style file, then the raw default; night mode uses
                // night styles; AMOLED runs last, so with both modes on the AMOLED styles win.
                if (messageOptions != 2 && !isNightMode && !AppPreferences.isAmoledMode()) {
                    try {
                        all_other_styles = StringUtils.readInternalFile("all_style_css.css", getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                        all_other_styles = null;
                    }
                } else {
                    all_other_styles = null;
                }

                if (Utils.isEmpty(all_other_styles) && !isNightMode && !AppPreferences.isAmoledMode()) {
                    all_other_styles = StringUtils.readRawFile(R.raw.all_others_style_notop,
                            getActivity());
                }

                if (isNightMode) {
                    all_other_styles = StringUtils.readInternalFile("night_mode.css", getActivity());

                    if (Utils.isEmpty(all_other_styles)) {
                        all_other_styles = StringUtils.readRawFile(R.raw.night_mode,
                                getActivity());
                    }
                }
                if (AppPreferences.isAmoledMode()) {
                    all_other_styles = StringUtils.readInternalFile("amoled.css", getActivity());
                    if (Utils.isEmpty(all_other_styles)) {
                        all_other_styles = StringUtils.readRawFile(R.raw.amoled,
                                getActivity());
                    }
                }

                // Order of the result: downloaded CSS, the chosen styles, the header fix, optional
                // theme colors, the copy CSS, the chosen styles again, and the stories rule.
                String styles = cached + "\n";
                styles = styles + all_other_styles;
                styles = styles + getString(R.string.fix_header_css);

                // Both the dark and base placeholders get index 0 of getThemeRaw, and the light
                // one gets index 1.
                if (!isNightMode && !isDefaultTheme() && !(AppPreferences.isAmoledMode())) {
                    styles = styles + "\n" + StringUtils.readRawFile(R.raw.facebook_theme_styles,
                            getActivity()).replace("{darkColor}", getThemeRaw()[0])
                            .replace("{baseColor}", getThemeRaw()[0])
                            .replace("{lightColor}", getThemeRaw()[1]);
                }

                styles = styles + " " + getString(R.string.copy_css);

                // Only a non-empty style set marks CSS as replaced; otherwise fallbackCssJs
                // injects styles after the page loads.
                if (!Utils.isEmpty(all_other_styles)) {
                    cssReplaced = true;
                }

                styles = styles + "\n" + all_other_styles;

                if (!AppPreferences.isStoriesTrayEnable()) {
                    styles = styles + " #MStoriesTray{display:none !important}";
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return new WebResourceResponse(
                            getString(R.string.content_type_utf8),
                            getString(R.string.encoding_utf8),
                            new ByteArrayInputStream(styles.getBytes("UTF-8"))
                    );
                }

                Map<String, String> headers = new HashMap<>();

                // Header names and values come from two resource arrays paired by index, so the
                // names array needs at least as many entries as the values array.
                String[] keys = getResources().getStringArray(R.array.okhttp_response_headers);
                String[] vals = getResources().getStringArray(R.array.okhttp_response_values);

                for (int i = 0; i < vals.length; i++) {
                    headers.put(keys[i], vals[i]);
                }


                // new gen for android-api > 21
                return new WebResourceResponse(
                        getString(R.string.content_type_utf8),
                        getString(R.string.encoding_utf8),
                        200,
                        "OK",
                        headers,
                        new ByteArrayInputStream(styles.getBytes("UTF-8")));
            } catch (Exception e) {
                e.printStackTrace();
                // Returning null lets the WebView load the original stylesheet.
                return null;
            } finally {
                if (response != null) {
                    response.close();
                }
            }

        }

        if (url.startsWith(FacebookLightApplication.CUSTOME_RESOURCE_PREFIX) && url != null && getActivity() != null) {
            try {

                // The first 18 characters are dropped and the first path segment names a drawable,
                // which is returned as PNG bytes; a missing drawable makes decoding fail and the
                // catch returns null.
                url = url.substring(18);

                String[] parts = url.split("/");

                String resName = parts[0];

                Log.e("ViaOkHttp", resName);

                int imageResource = getResources().getIdentifier(resName, "drawable",
                        getActivity().getPackageName());
                Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), imageResource);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);

                return new WebResourceResponse("text/html", "UTF-8", bais);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Runs the stored single-photo expand script on the main thread, with evaluateJavascript on
     * KitKat and above; an empty script does nothing.
     */
    private void expandSinglePhoto() {
        final String jsExpandPhoto = AppPreferences.getPhotoSingleExpandJs();

        if (Utils.isEmpty(jsExpandPhoto)) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(jsExpandPhoto, null);
                } else {
                    webView.loadUrl(jsExpandPhoto, Build.VERSION.SDK_INT,
                            FacebookLightApplication.isKeyboardShowing);
                }
            }
        });
    }

    /**
     * Runs the stored photo collection expand script after the given delay; an empty script does
     * nothing.
     */
    private void expandPhotoCollection(long delay) {

        final String jsExpandPhoto = AppPreferences.getPhtoCollectionExpandJs();

        if (Utils.isEmpty(jsExpandPhoto)) {
            return;
        }

        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(jsExpandPhoto, Build.VERSION.SDK_INT, FacebookLightApplication.isKeyboardShowing);
            }
        }, delay);
    }

    /**
     * Runs the stored collection click script after the given delay; an empty script does nothing.
     */
    private void clickPhotoCollection(long delay) {
        final String jsDowloadPhoto = AppPreferences.getPhtoCollectionOnclickJs();
        if (Utils.isEmpty(jsDowloadPhoto)) {
            return;
        }
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(jsDowloadPhoto, Build.VERSION.SDK_INT,
                        FacebookLightApplication.isKeyboardShowing);
            }
        }, delay);
    }

    /**
     * Injects the stored DOM observer script 127 ms later when posts open in sub-tabs; above
     * KitKat it is evaluated, otherwise loaded as a URL.
     */
    public void xemDomChanges() {
        if (!AppPreferences.isOpenPostInNewTab()) {
            return;
        }
        final String jsObserver = AppPreferences.getJsObserver();
        if (Utils.isEmpty(jsObserver)) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(jsObserver, null);
                } else {
                    loadDelayedUrl(webView, jsObserver);
                }
            }
        }, 127);
    }

    public void xemDomChangesJustComment() {
    }

    public void changeEmoButton() {
    }

    /**
     * Post-load chat steps on two timers: after 313 ms it scrolls to the bottom, checks status,
     * resizes input, parses the partner and sends pending shares; after 523 ms it refreshes badge
     * counts.
     */
    public void doThingsWhenMessagesThreadLoaded() {
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeEmoButton();
                    laySoNotif(webView);
                }
            }, 523);


            if (getActivity() != null) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The marker lets onScrollChange load older messages from now on.
                        threadLoadedMarker = 1;

                        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // The target is three times the scaled content height: 2000 × 1.5 × 3
                            // gives 9000.
                            webView.scrollTo(0, (int) ((webView.getContentHeight()) * pageScale) * 3);
                        }

                        if (!groupChat) {
                            scheduleStatusCheck();
                        }

                        resizeInputBoxMessage();

                        partnerId = parseThreadId(getUrl());

                        // The thread id is stored even when parsing gave 0, as "0".
                        FacebookLightApplication.currentThreadId = String.valueOf(partnerId);
                        if (partnerId > 0) {
                            hostActivity.setCallReady(true);
                            callReady = true;
                        }

                        if (getUrl() != null && getUrl().startsWith("https://m.facebook.com/messages/read")) {
                            if (partnerId <= 0) {
                                getPartnerId();
                                getPartnerIdFromMessage();
                            }
                        }

                        // Only one pending share is sent, in the order text, images, video, and
                        // its flag is cleared.
                        if (FacebookLightApplication.isSharing) {
                            chiaseToChat(FacebookLightApplication.sharingTextContent);
                            FacebookLightApplication.isSharing = false;
                        } else if (FacebookLightApplication.isSharingImage) {
                            FacebookLightApplication.isSharingImage = false;
                            uploadAttachment2MyServer("send_images");
                        } else if (FacebookLightApplication.isSharingVideo) {
                            FacebookLightApplication.isSharingVideo = false;
                            uploadAttachment2MyServer("send_videos");
                        }


                        // A muted thread, keyed by its link up to the first '&', gets a reminder
                        // toast.
                        if (hostActivity != null && hostActivity.getCurrentChatLink() != null &&
                                AppPreferences.isThisThreadMuted(hostActivity.getCurrentChatLink().split("&")[0])) {
                            Toast.makeText(getActivity(),
                                    R.string.mute_notification_notice, Toast.LENGTH_SHORT).show();
                        }

                    }
                }, 313);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends shared files for the open chat through the host, labelled "group" or "user"; without a
     * partner id an error dialog is shown.
     */
    public void uploadAttachment2MyServer(String uploadAction) {
        if (FacebookLightApplication.isDebugging) {
            Log.e("uploadAttachment2", "started in webview");
        }

        if (partnerId < 1) {
            hostActivity.displayDialogMessage(getString(R.string.cannot_send_attachment_error));
            return;
        }

        hostActivity.sendImages2MyServer(uploadAction, groupChat ? "group" : "user", String.valueOf(partnerId));
    }

    /**
     * Runs the load-more-threads script through SwiftWebView's three-argument loadUrl.
     */
    public void loadMoreThread() {

        if (getActivity() == null) {
            return;
        }
        webView.loadUrl(getActivity().getString(R.string.load_more_threads_js),
                Build.VERSION.SDK_INT, FacebookLightApplication.isKeyboardShowing);
    }

    //************************************************************
    //******************| HANDLE NEWSFEED POSTING APPROACH | *****
    //************************************************************

    /*
    Handle file sharing
     */
    public void shareImageNewsFeed(Intent intent) {

        // When the newsfeed home page is not shown it is loaded first; onPageFinished then starts
        // the share.
        if (Utils.isEmpty(webView.getUrl()) || !webView.getUrl().startsWith("https://m.facebook.com/home.php")) {
            webView.stopLoading();
            loadDelayedUrl(webView, FacebookLightApplication.FB_NEWSFEED_URL);
        }

        // A PriorityQueue orders the URIs by Uri's own comparison, not by the order they were
        // added.
        pendingShareUris = new PriorityQueue<>();
        if (Intent.ACTION_SEND.equalsIgnoreCase(intent.getAction())) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            pendingShareUris.add(imageUri);
        } else if (Intent.ACTION_SEND_MULTIPLE.equalsIgnoreCase(intent.getAction())) {
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            pendingShareUris.addAll(imageUris);
        }

        // SwiftWebView gets the same queue to hand files to the page.
        webView.setCurrentListSharingUris(pendingShareUris);
        sharingToNewsfeed = true;

        // If the home page is already loaded and idle, the share starts now.
        if (!FacebookLightApplication.isLoading && !Utils.isEmpty(webView.getUrl()) &&
                webView.getUrl().startsWith("https://m.facebook.com/home.php")) {
            startShareWallProcess();

        }

    }

    /**
     * Start file post process: observe the attachment buttons, then click the upload button
     */
    public void startShareWallProcess() {

        // Loads the observe script, then the upload click 57 ms later, and clears the share state
        // at once so onPageFinished does not start it again.
        webView.loadUrl(getActivity().getString(R.string.observe_attachment_btns));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                webView.loadUrl(getString(R.string.click_upload_btn_newsfeed), null);

            }
        }, 57);

        sharingToNewsfeed = false;
        pendingShareUris = null;

    }

    /**
     * JSONObject.quote turns the text into a quoted, escaped JavaScript string before it is
     * formatted into the share script.
     */
    public void chiaseToChat(String content) {
        if(getActivity() != null) {
            webView.loadUrl(getActivity().getString(R.string.share_to_chat, JSONObject.quote(content)), Build.VERSION.SDK_INT,
                    FacebookLightApplication.isKeyboardShowing);
        }
    }

    /**
     * Fills the newsfeed composer with the shared text 337 ms later.
     */
    public void shareToNewsFeedEditText() {

        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
               shareToNewsFeed(FacebookLightApplication.sharingTextContent);
            }
        }, 337);
    }

    /**
     * Runs the newsfeed share script with the text quoted as a JavaScript string; a detached
     * fragment is ignored.
     */
    public void shareToNewsFeed(String content) {
        if(getActivity() == null){
            return;
        }
        webView.loadUrl(getActivity().getString(R.string.share_newsfeed, JSONObject.quote(content)),
                Build.VERSION.SDK_INT, FacebookLightApplication.isKeyboardShowing);
    }

    /**
     * Runs the stored refresh script on the main thread, or reloads the page when none is stored.
     */
    public void checkRefresh() {

        final String refreshingJs = AppPreferences.getRefreshingJs();

        if (Utils.isEmpty(refreshingJs)) {
            webView.reload();
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(refreshingJs, null);
                } else {
                    webView.loadUrl(refreshingJs, Build.VERSION.SDK_INT,
                            FacebookLightApplication.isKeyboardShowing);
                }
            }
        });
    }

    /**
     * Runs the message options script.
     */
    public void viewMessageOptions() {
        messageOption();
    }

    /**
     * Fallback download with a progress dialog: the dialog starts indeterminate, the task starts
     * at once, and cancelling the dialog cancels the task with interruption.
     */
    private void downloadVideoWithProgress(String downloadUrl) {

        downloadProgressDialog = new ProgressDialog(getActivity());
        downloadProgressDialog.setMessage("Downloading");
        downloadProgressDialog.setIndeterminate(true);
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgressDialog.setCancelable(true);

        final VideoDownloadTask downloadTask = new VideoDownloadTask(getActivity().getApplicationContext());
        downloadTask.execute(downloadUrl);

        downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });
    }

    /**
     * Downloads one URL into the public Downloads/Video folder, publishes progress to the
     * fragment's dialog and opens the file when done.
     */
    private class VideoDownloadTask extends AsyncTask<String, Integer, String> {
        private String sourceUrl;
        private Context appContext;

        public VideoDownloadTask(Context context) {
            this.appContext = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // The URL is kept so onPostExecute can derive the MIME type from its extension.
            sourceUrl = sUrl[0];
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {

                // The name is year-month-date-hour-minute-second with no zero padding and a
                // zero-based month, so the third month and 5 minutes are written as "-2" and "-5";
                // the extension follows.
                Calendar calendar = Calendar.getInstance();
                StringBuilder filenamePath = new StringBuilder();

                int year = calendar.get(Calendar.YEAR);

                filenamePath.append(year);

                int month = calendar.get(Calendar.MONTH);

                filenamePath.append("-" + month);

                int date = calendar.get(Calendar.DATE);

                filenamePath.append("-" + date); // getting time of download

                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                filenamePath.append("-" + hour);

                int minute = calendar.get(Calendar.MINUTE);

                filenamePath.append("-" + minute);

                int second = calendar.get(Calendar.SECOND);

                filenamePath.append("-" + second);

                String extension = Utils.getFileExtension(sUrl[0]);

                filenamePath.append(extension); // build the complete filepath;

                // Only the last folder is created, since mkdir does not create parents.
                String fullPath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +
                        File.separator + "Video";

                File fullPathFile = new File(fullPath);
                fullPathFile.mkdir();

                URL url = new URL(sUrl[0]);

                String mUserAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_4) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36";

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", mUserAgent);
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();

                // might be -1: server did not report the length
                int fileLength = connection.getContentLength() + 1; // avoid dividing by 0

                // Data is read in 5048-byte chunks.
                byte data[] = new byte[5048];

                output = new FileOutputStream(new File(fullPathFile, filenamePath.toString()));

                // download the file
                input = connection.getInputStream();
                long total = 0;
                int count, tick = 0;

                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);

                    // Progress is published on chunks 1, 4, 7 and so on; with an unknown length
                    // fileLength is 0 and the dialog stays indeterminate, otherwise 500 of 1001
                    // bytes shows 49.
                    total += count;
                    // publish the progress on every third chunk
                    if (fileLength > 0 && tick++ % 3 == 0) {
                        publishProgress((int) (total * 100 / fileLength));
                    }
                }

                // The returned path is the one onPostExecute opens; null means failure.
                return fullPathFile.getAbsolutePath() + File.separator + filenamePath.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception ignored) {

                }
            }
        }

        /**
         * Shows the dialog on the main thread before the download begins.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            WebViewFragment.this.downloadProgressDialog.show();
        }

        /**
         * The first update switches the dialog to a 0–100 bar.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            try {
                // if we get here, length is known, now set indeterminate to false
                WebViewFragment.this.downloadProgressDialog.setIndeterminate(false);
                WebViewFragment.this.downloadProgressDialog.setMax(100);
                WebViewFragment.this.downloadProgressDialog.setProgress(progress[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Does nothing unless the fragment is resumed; otherwise dismisses the dialog and opens
         * the file, or shows an error toast when the result is empty.
         */
        @Override
        protected void onPostExecute(String result) {
            if (!isResumed) {
                return;
            }

            WebViewFragment.this.downloadProgressDialog.dismiss();
            if (!Utils.isEmpty(result)) {

                try {

                    // The file is opened with a MIME type taken from the source URL's extension
                    // and then passed to the media scanner; failures here are swallowed.
                    Uri path = Uri.fromFile(new File(result));
                    Intent intent = new Intent(Intent.ACTION_VIEW, path);
                    String extension = Utils.getFileExtension(sourceUrl);
                    intent.setDataAndType(path, Utils.getMimeTypeFromExtention(extension));
                    startActivity(intent);
                    MediaScannerConnection.scanFile(getActivity(), new String[]{result}, null, null);

                } catch (Exception ex) {
                }

            } else {
                Toast.makeText(appContext, "Download error: ", Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Downloads a page file: without storage permission it asks (or explains first, then asks,
     * with code 2435) and returns; with permission it uses DownloadManager, or the AsyncTask
     * fallback when that is unavailable.
     */
    public void downloadCurrentFileUrl(String downloadUrl) {

        if (!checkWriteExternalPermission(getActivity())) {

            // Before Android M permissions cannot be requested at runtime, so only a toast is
            // shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Toast.makeText(getActivity(), "No permission to write on storage!", Toast.LENGTH_LONG).show();
                return;
            }

            String[] permisions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // When a rationale should be shown, the explanation dialog requests the permission on
            // confirmation.
            boolean displayedBefore = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (displayedBefore) {
                hostActivity.displayDialogMessageWithCallback(
                        getString(R.string.storage_permission_explanation),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(
                                            new String[]
                                                    {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            2435);
                                }
                            }
                        });


            } else {
                requestPermissions(permisions, 2435);
            }

            return;
        }


        if (!Utils.isDownloadManagerAvailable(getActivity())) {
            downloadVideoWithProgress(downloadUrl);
            return;
        }

        // The file is saved in public Downloads under the timestamp name plus the URL's extension,
        // with a completion notification.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setDescription("Facebook file");
        request.setTitle("Downloading by Light");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        }

        Calendar calendar = Calendar.getInstance();
        StringBuilder filenamePath = new StringBuilder();

        int year = calendar.get(Calendar.YEAR);

        filenamePath.append(year);

        int month = calendar.get(Calendar.MONTH);

        filenamePath.append("-" + month);

        int date = calendar.get(Calendar.DATE);

        filenamePath.append("-" + date); // getting time of download

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        filenamePath.append("-" + hour);

        int minute = calendar.get(Calendar.MINUTE);

        filenamePath.append("-" + minute);

        int second = calendar.get(Calendar.SECOND);

        filenamePath.append("-" + second);

        String extension = Utils.getFileExtension(downloadUrl);

        filenamePath.append(extension); // build the complete filepath

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filenamePath.toString());

        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);

    }

    /**
     * Asks whether to download a video, with a "don't ask" checkbox; Yes downloads and marks the
     * URL as asked, and dismissing with the box checked also marks it.
     */
    public void askDownloadVideo(final String videoUrl) {
        if (!AppPreferences.isDownloadVideoEnabled()) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // A one-element array holds the checkbox state so the anonymous listeners can change it.
        final boolean[] checked = {false};

        boolean[] booleans = new boolean[1];

        // The single checkbox starts unchecked.
        Arrays.fill(booleans, Boolean.FALSE);


        dialogBuilder.setTitle(R.string.ask_download_video);
        dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                downloadCurrentVIDEOUrl(videoUrl);
                FacebookLightApplication.askedVideos.add(videoUrl);
                dialogInterface.dismiss();
            }
        });

        dialogBuilder.setMultiChoiceItems(R.array.dont_ask_video_items, booleans,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                        Log.e("setMultiChoiceItems", "which: " + i + "\t\t" + b);
                        checked[0] = b;
                    }
                });

        dialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.e("setOnDismissListener", "checked: " + checked[0]);

                if (checked[0]) {
                    FacebookLightApplication.askedVideos.add(videoUrl);
                }
            }
        });

        dialogBuilder.show();

    }

    /**
     * Like downloadCurrentFileUrl, but the file name always ends in ".mp4" and a failing enqueue
     * falls back to the AsyncTask download.
     */
    public void downloadCurrentVIDEOUrl(String downloadUrl) {

        if (Utils.isEmpty(downloadUrl)) {
            return;
        }

        if (!checkWriteExternalPermission(getActivity())) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Toast.makeText(getActivity(), "No permission to write on storage!", Toast.LENGTH_LONG).show();
                return;
            }

            String[] permisions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            boolean displayedBefore = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (displayedBefore) {
                hostActivity.displayDialogMessageWithCallback(
                        getString(R.string.storage_permission_explanation), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2435);

                                }
                            }
                        });

            } else {
                requestPermissions(permisions, 2435);

            }

            return;
        }


        if (!Utils.isDownloadManagerAvailable(getActivity())) {
            downloadVideoWithProgress(downloadUrl);
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setDescription("Facebook image");
        request.setTitle("Downloading by Light");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        }

        Calendar calendar = Calendar.getInstance();
        StringBuilder filenamePath = new StringBuilder();

        int year = calendar.get(Calendar.YEAR);

        filenamePath.append(year);

        int month = calendar.get(Calendar.MONTH);

        filenamePath.append("-" + month);

        int date = calendar.get(Calendar.DATE);

        filenamePath.append("-" + date); // getting time of download

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        filenamePath.append("-" + hour);

        int minute = calendar.get(Calendar.MINUTE);

        filenamePath.append("-" + minute);

        int second = calendar.get(Calendar.SECOND);

        filenamePath.append("-" + second);

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filenamePath.toString() + ".mp4");

        try {
            DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (Exception ex) {
            downloadVideoWithProgress(downloadUrl);
        }

    }

    /**
     * Refreshes badge counts through a script 237 ms later, only for MainActivity hosts; calls
     * within 3000 ms of the last accepted one are dropped, so calls at 0, 2500 and 3100 ms run
     * only the first and the third.
     */
    public void laySoNotif(SwiftWebView view) {
        if (Calendar.getInstance().getTimeInMillis() < lastNotifSyncTime + 3000) {
            return;
        }

        if (!(hostActivity instanceof MainActivity)) {
            return;
        }

        // The time is stored before the null checks, so a call with no web view still starts a new
        // 3-second window.
        lastNotifSyncTime = Calendar.getInstance().getTimeInMillis();

        if (view == null) {
            view = webView;
            if (webView == null) {
                return;
            }
        }
        final SwiftWebView webViewRef = view;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                webViewRef.loadUrl(getActivity().getString(R.string.lay_so_notif_js),
                        Build.VERSION.SDK_INT, FacebookLightApplication.isKeyboardShowing);

            }
        }, 237);
    }

    /**
     * Loads the partner id script only while no partner is known and the fragment is attached.
     */
    public void getPartnerId() {
        if (partnerId < 1 && getActivity() != null) {
            loadDelayedUrl(webView, getActivity().getString(R.string.get_partner_id));
        }
    }

    /**
     * Returns the current partner id, 0 when unknown.
     */
    public long returnPartnerId() {
        return partnerId;
    }

    /**
     * Loads a URL or javascript: URL through the web view's message queue, and skips it if the
     * fragment has detached by then.
     */
    public void loadDelayedUrl(final WebView webView, final String link) {

        if (webView == null) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView == null || getActivity() == null) {
                    return;
                }
                webView.loadUrl(link);
            }
        });
    }

    /**
     * Posts the load to the handler without checking for detachment.
     */
    public void loadDelayedUrlHandler(final WebView webView, final String link) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(link);
            }
        });
    }

    /**
     * Injects the stored comment upload script after 157 ms; with the preference off or on a blank
     * page it continues only when Utils.isKitkat() is true.
     */
    public void setUpCommentGraphAPI() {
        if (!AppPreferences.isUploadByGraphAPIEnable() || onBlankPage) {
            if (!Utils.isKitkat()) {
                return;
            }
        }
        final String script = AppPreferences.getSetupCommentUploadJs();

        if (this.webView == null) {
            return;
        }

        if (Utils.isEmpty(script)) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        }, 157);

    }

    /**
     * Injects the stored default script twice, at 13 and 133 ms, when posts open in sub-tabs and
     * the page is not blank.
     */
    public void setUpDefaultScript() {
        if (this.webView == null || this.onBlankPage) {
            return;
        }

        if (!AppPreferences.isOpenPostInNewTab()) {
            return;
        }

        final String script = AppPreferences.getDefaultJs();

        if (Utils.isEmpty(script)) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        }, 13);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        }, 133);


    }

    /**
     * Runs the stored video script after the given delay when the custom video player is enabled.
     */
    public void setupVideoDownloadJs(long delay) {
        final String script = AppPreferences.getHandleVideoJs();

        if (Utils.isEmpty(script) || !AppPreferences.isUsingCustomVideoPlayer()) {
            return;
        }

        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script, Build.VERSION.SDK_INT, FacebookLightApplication.isKeyboardShowing);
            }
        }, delay);

    }

    /**
     * Only marks the request; onPageFinished clears the history after the next page.
     */
    public void clearHistory() {
        clearHistoryPending = true;
    }

    /**
     * Clears the WebView cache including disk files.
     */
    public void clearCache() {
        if (webView != null) {
            webView.clearCache(true);
        }
    }

    /**
     * Formats the GIF URL into the comment script and loads it through loadDelayedUrl.
     */
    public void commentGif(String url) {
        if (getActivity() == null) {
            return;
        }

        loadDelayedUrl(webView, getString(R.string.comment_gif_js, url));

    }

    /**
     * Marks the click as pending and loads the stored click script with a "javascript:" prefix
     * after 731 ms.
     */
    public void khiClickTn() {
        tnClickPending = true;
        final String tnclick = getString(R.string.khi_click_tn_js);

        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + tnclick, Build.VERSION.SDK_INT, FacebookLightApplication.isKeyboardShowing);
            }
        }, 731);

    }

    /**
     * Tab navigation: uses the given web view or the fragment's own, loads the target through
     * loadDelayedUrl, remembers the newsfeed scroll when leaving it, clears the static newsfeed
     * flag and adds custom buttons 300 ms later.
     */
    public void chuyenSangNotification(final WebView webView) {

        WebView currentWebView = webView;

        if (currentWebView == null) {
            currentWebView = this.webView;
        }

        if (currentWebView == null) {
            return;
        }
        loadDelayedUrl(currentWebView, getString(R.string.chuyensang_notif));
        if (hostActivity != null && hostActivity instanceof MainActivity) {
            if (MainActivity.isOnNewsfeedSections) {
                newsfeedScrollPosition = currentWebView.getScrollY();
            }
            MainActivity.isOnNewsfeedSections = false;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                runAddButtons();
            }
        }, 300);

    }


    /**
     * Same navigation pattern as the notification tab, for the settings menu, without the button
     * step.
     */
    public void chuyenSangMenuSetings(final WebView webView) {

        WebView currentWebView = webView;
        if (currentWebView == null) {
            currentWebView = this.webView;
        }

        if (currentWebView == null) {
            return;
        }
        loadDelayedUrl(currentWebView, getString(R.string.chuyensang_menu_settings));

        if (hostActivity != null && hostActivity instanceof MainActivity) {
            if (MainActivity.isOnNewsfeedSections) {
                newsfeedScrollPosition = currentWebView.getScrollY();
            }
            MainActivity.isOnNewsfeedSections = false;
        }

    }

    /**
     * Same navigation pattern for the marketplace page.
     */
    public void chuyenSangMarketPlace(final WebView webView) {

        WebView currentWebView = webView;
        if (currentWebView == null) {
            currentWebView = this.webView;
        }

        if (currentWebView == null) {
            return;
        }
        loadDelayedUrl(currentWebView, "https://m.facebook.com/marketplace");

        if (hostActivity != null && hostActivity instanceof MainActivity) {
            if (MainActivity.isOnNewsfeedSections) {
                newsfeedScrollPosition = currentWebView.getScrollY();
            }
            MainActivity.isOnNewsfeedSections = false;
        }
    }

    /**
     * Same navigation pattern for friend requests.
     */
    public void chuyenSangFriendRequest(final WebView webView) {

        WebView currentWebView = webView;

        if (currentWebView == null) {
            currentWebView = this.webView;
        }

        if (currentWebView == null) {
            return;
        }
        loadDelayedUrl(currentWebView, getString(R.string.chuyensang_friendrequest));

        if (hostActivity != null && hostActivity instanceof MainActivity) {
            if (MainActivity.isOnNewsfeedSections) {
                newsfeedScrollPosition = currentWebView.getScrollY();
            }
            MainActivity.isOnNewsfeedSections = false;
        }
    }

    /**
     * Same navigation pattern for the video page.
     */
    public void chuyenSangWatchVideo(final WebView webView) {

        WebView currentWebView = webView;

        if (currentWebView == null) {
            currentWebView = this.webView;
        }

        if (currentWebView == null) {
            return;
        }
        loadDelayedUrl(currentWebView, "https://m.facebook.com/watch");
        if (hostActivity != null && hostActivity instanceof MainActivity) {
            if (MainActivity.isOnNewsfeedSections) {
                newsfeedScrollPosition = currentWebView.getScrollY();
            }
            MainActivity.isOnNewsfeedSections = false;
        }
    }

    /*
    Load older messages of the current chat
     */
    public void layTNold() {

        // Runs the older-messages script for the open chat.
        if (getActivity() == null) {
            return;
        }

        webView.loadUrl(getActivity().getString(R.string.lay_tinnhan_old_js), Build.VERSION.SDK_INT,
                FacebookLightApplication.isKeyboardShowing);

    }

    /**
     * Runs the thread-loaded script used by the polling loop in onLoadResource.
     */
    public void TNLoaed() {
        if (getActivity() == null) {
            return;
        }

        webView.loadUrl(getActivity().getString(R.string.tn_loaded_js), Build.VERSION.SDK_INT,
                FacebookLightApplication.isKeyboardShowing);
    }

    /**
     * The desktop preference picks the base link that is formatted into the message tab script.
     */
    public void chuyenSangTinNhan(final WebView webView) {

        String tinnhanlink = AppPreferences.isUseMessageDestopVersion() ?
                "https://www.messenger.com" : "https://m.facebook.com/messages";

        WebView currentWebView = webView;
        if (currentWebView == null) {
            currentWebView = this.webView;
        }

        if (currentWebView == null) {
            return;
        }
        loadDelayedUrl(currentWebView, getString(R.string.chuyensang_tinhan, tinnhanlink));

    }

    /**
     * Loads the search script directly, not posted, and does not save the newsfeed scroll.
     */
    public void chuyenSangTimKiem(final WebView webView) {

        WebView currentWebView = webView;
        if (currentWebView == null) {
            currentWebView = this.webView;
        }

        if (currentWebView == null) {
            return;
        }

        currentWebView.loadUrl(getString(R.string.chuyensang_timkiem));

        if (hostActivity != null && hostActivity instanceof MainActivity) {
            MainActivity.isOnNewsfeedSections = false;
        }
    }

    /**
     * Returns false while the page is still the one the fragment opened with, so the host handles
     * back itself; otherwise defers to the web view.
     */
    public boolean canGoBack() {

        if (webView == null) {
            return false;
        }

        try {
            if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(webView.getUrl())
                    && currentUrl.equals(webView.getUrl())) {
                return false;
            }
        } catch (Exception e) {

        }
        return webView.canGoBack();
    }

    /**
     * Loads the newsfeed and, when a scroll position was saved, scrolls back to it 537 ms later;
     * the static newsfeed flag is set for MainActivity hosts.
     */
    public void chuyenSangNewsFeed(final WebView webView) {

        WebView currentWebView = webView;
        if (currentWebView == null) {
            currentWebView = this.webView;
        }

        if (currentWebView == null) {
            return;
        }

        loadDelayedUrl(currentWebView, getString(R.string.chuyensang_newsfeed));

        if (FacebookLightApplication.isDebugging) {
            Log.e("NewsFeed", "newsfeedPreviousPosition: " + newsfeedScrollPosition);
        }

        if (newsfeedScrollPosition > 0) {
            final WebView scrollView = currentWebView;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, newsfeedScrollPosition);
                }
            }, 537);

        }
        if (hostActivity != null && hostActivity instanceof MainActivity) {
            MainActivity.isOnNewsfeedSections = true;
        }

    }

    /**
     * The web view's URL, or null when no web view exists.
     */
    public String getUrl() {
        if (webView != null) {
            return webView.getUrl();
        }

        return null;
    }

    public void add_mark_all_as_read() {
    }


    /**
     * Name from the last page title or status report.
     */
    public String getChatUserName() {
        return chatUserName;
    }

    /*
    * Extracts the chat partner or group id from a messages url
     */
    private long parseThreadId(String link) {

        // A null link gives 0, the value that means no partner.
        if (link == null) {
            return 0;
        }

        try {

            // Read links carry the id in "tid"; a missing tid gives 0.
            if (link.contains("m.facebook.com/messages/read/")) {

                Map<String, String> listVars = Utils.getQueryParams(link);

                String partnerString = listVars.get("tid");

                if (partnerString == null) {
                    return 0;
                }

                // "cid.c.A:B" names two people; the one that is not the user's global id is
                // returned, so "cid.c.100:200" or "cid.c.100%3A200" with global id 100 gives 200.
                if (partnerString.startsWith("cid.c.")) {
                    groupChat = false;
                    int p;
                    if (partnerString.contains(":")) {
                        p = partnerString.indexOf(':');
                    } else {
                        p = partnerString.indexOf("%3A");
                    }


                    // With neither separator, p is −1, substring throws, and the catch returns 0.
                    String partner1 = partnerString.substring(6, p);
                    String partner2 = partnerString.substring(partnerString.startsWith("%3A", p) ? p + 3 : p + 1);

                    if (partner1.trim().equals(AppPreferences.getGlobalId().trim())) {
                        return Long.parseLong(partner2);
                    } else {
                        return Long.parseLong(partner1);
                    }


                } else if (partnerString.startsWith("cid.g.")) {
                    //  Start with cid.g. the means that they are groupchat
                    groupChat = true;
                    // "cid.g.555" marks a group chat and returns 555; a plain numeric tid is
                    // returned as is.
                    return Long.parseLong(partnerString.substring(6));
                } else {
                    return Long.parseLong(partnerString);
                }


            }

            // Thread links take the segment after "messages/thread/", whose length is 16:
            // ".../messages/thread/123/?x=1" gives 123.
            if (link.contains("m.facebook.com/messages/thread/")) {

                String tempLink = link.split("\\?")[0];

                if (tempLink.endsWith("/")) {
                    tempLink = tempLink.substring(0, tempLink.length() - 1);
                }
                int p = tempLink.indexOf("messages/thread/");

                return Long.parseLong(tempLink.substring(p + 16));
            }

            //m.me
            if (link.contains("//m.me/")) {
                if (link.endsWith("/")) {
                    link = link.substring(0, link.length() - 1);
                }
                int p = link.indexOf("m.me/");
                return Long.parseLong(link.substring(p + 5));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // if we can't parse it, it should return 0
        return 0;
    }

    /**
     * Runs the parameter script when the cookie, fbdtsg, privacy, rev or ajax value is empty or
     * the last fetch is older than 1,200,000 ms (20 minutes); the page replies through
     * update_params.
     */
    public void layCacParams() {
        if (getActivity() == null) {
            return;
        }

        final String lay_parameter = getActivity().getString(R.string.lay_params_js);

        if (Utils.isEmpty(AppPreferences.getCookie())
                || Utils.isEmpty(AppPreferences.getFbdtsg())
                || Utils.isEmpty(AppPreferences.getPrivacy())
                || Utils.isEmpty(AppPreferences.getRev())
                || Utils.isEmpty(AppPreferences.getAjax())
                || Calendar.getInstance().getTimeInMillis() - AppPreferences.getLastTimeGetUploadParams() > 1200000L) {

            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(lay_parameter, null);
                    } else {
                        webView.loadUrl(lay_parameter, Build.VERSION.SDK_INT, FacebookLightApplication.isKeyboardShowing);
                    }

                }
            });

        }
    }

    /**
     * Runs the message options script.
     */
    public void messageOption() {
        webView.loadUrl(getString(R.string.message_options_js), Build.VERSION.SDK_INT, FacebookLightApplication.isKeyboardShowing);
    }

    /**
     * Checks storage write permission for the calling process or this app.
     */
    public boolean checkWriteExternalPermission(Context ctx) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = ctx.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Runs the input box resize script on the main thread; on KitKat and above it is evaluated and
     * errors are logged.
     */
    public void resizeInputBoxMessage() {
        if (getActivity() == null) {
            return;
        }

        if (FacebookLightApplication.isDebugging) {
            Log.e("WebViewFragment", "resizeInputBoxMessage");
        }

        final String script = getActivity().getString(R.string.input_box_resize);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        webView.evaluateJavascript(script, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    webView.loadUrl(script, Build.VERSION.SDK_INT, FacebookLightApplication.isKeyboardShowing);
                }
            }
        });

    }

    private void onPageFinishedHook() {
    }

    /**
     * Injects stored or bundled CSS through a script when interception did not apply styles, then
     * marks CSS as replaced so it runs once per page; read errors are ignored and may leave the
     * CSS partial or empty.
     */
    public void fallbackCssJs(String url, WebView view) {
        /*skip if we already replaced css successfully */
        if (cssReplaced) {
            return;
        }

        String fallback = "";

        // Dark modes use only their own file, night before AMOLED; light mode adds theme colors
        // and the header fix.
        if (AppPreferences.isNightMode() || AppPreferences.isAmoledMode()) {
            try {

                fallback = AppPreferences.isNightMode() ? "night_mode.css" : "amoled.css";

                fallback = StringUtils.readInternalFile(fallback, getActivity());

                if (Utils.isEmpty(fallback)) {
                    fallback = StringUtils.readRawFile(AppPreferences.isNightMode() ? R.raw.night_mode : R.raw.amoled, getActivity());
                }

            } catch (Exception ignored) {
            }
        } else {
            String fileName = "all_style_css.css";
            try {
                fallback = StringUtils.readInternalFile(fileName, getActivity());

                if (Utils.isEmpty(fallback)) {
                    fallback = StringUtils.readRawFile(R.raw.all_others_style_notop,
                            getActivity());
                }

                if (!isDefaultTheme()) {
                    fallback = fallback + "\n" + StringUtils.readRawFile(R.raw.facebook_theme_styles,
                            getActivity()).replace("{darkColor}", getThemeRaw()[0])
                            .replace("{baseColor}", getThemeRaw()[0])
                            .replace("{lightColor}", getThemeRaw()[1]);

                }

                fallback = fallback + getString(R.string.fix_header_css);
            } catch (Exception ignored) {
            }
        }

        loadDelayedUrl(view,
                getActivity().getString(R.string.fallback_css_js_wrapper, fallback));
        cssReplaced = true;

    }

    /*
            Adds the custom buttons to the page
         */
    public void runAddButtons() {
        // Builds the button script off the main thread: the localized label is escaped for
        // JavaScript and formatted in, then onPostExecute evaluates it; clicks on that button come
        // back through onButtonClicked.
        AsyncTask asyncTask = new AsyncTask() {

            String buttonText = null;

            @Override
            protected Object doInBackground(Object[] params) {
                if (!isAdded()) {
                    return null;
                }

                try {

                    if (getActivity() == null) {
                        return null;
                    }

                    buttonText = getActivity().getString(R.string.add_btn_str,
                            org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(getActivity().getString(R.string.read_all_notif_btn)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                if (buttonText != null) {
                    Log.e("runAddButtons", buttonText);
                    evaluateScript(buttonText);
                }

            }
        };

        Utils.executeAsyncTask(asyncTask);

    }

    /**
     * True when the current chat is a group, as set by the page or by parseThreadId.
     */
    public boolean isGroupChat() {
        return groupChat;
    }

    /**
     * Closes and hides the message menu when it is visible.
     */
    public void hideMessageFab() {
        if (messageFab != null && messageFab.getVisibility() == View.VISIBLE) {
            if (messageFab.isOpened()) {
                messageFab.close(true);
            }
            messageFab.setVisibility(View.GONE);
        }
    }

    public void callServiceToReadNotification() {
    }

    /**
     * Maps the font preference to text zoom: small 90, default 100, medium 115, large 135, xl 185;
     * an unknown key leaves the zoom unchanged.
     */
    public static void fontSetting(WebView webView) {
        boolean defaultFont = AppPreferences.getFont().equals("default_font");
        boolean mediumFont = AppPreferences.getFont().equals("medium_font");
        boolean largeFont = AppPreferences.getFont().equals("large_font");
        boolean xlFont = AppPreferences.getFont().equals("xl_font");
        boolean smallFont = AppPreferences.getFont().equals("small_font");

        if (defaultFont) {
            webView.getSettings().setTextZoom(100);
        }
        if (smallFont) {
            webView.getSettings().setTextZoom(90);
        }
        if (mediumFont) {
            webView.getSettings().setTextZoom(115);
        }
        if (largeFont) {
            webView.getSettings().setTextZoom(135);
        }
        if (xlFont) {
            webView.getSettings().setTextZoom(185);
        }
    }

    /**
     * Returns the dark and light hex colors for the theme key, used for the theme placeholders in
     * CSS; unknown keys get the default blue pair.
     */
    public static String[] getThemeRaw() {
        boolean youtubes = AppPreferences.getTheme().equals("youtube_theme");
        boolean whatsapps = AppPreferences.getTheme().equals("whatsapp_theme");
        boolean lines = AppPreferences.getTheme().equals("line_theme");
        boolean keepwallets = AppPreferences.getTheme().equals("keep_theme");
        boolean twitters = AppPreferences.getTheme().equals("twitter_theme");
        boolean reddits = AppPreferences.getTheme().equals("reddit_theme");

        if (youtubes) {
            return new String[]{"#e62118", "#efe6e5"};
        }
        if (whatsapps) {
            return new String[]{"#065f55", "#ceeeea"};
        }
        if (lines) {
            return new String[]{"#8bc34a", "#eaefe6"};
        }
        if (keepwallets) {
            return new String[]{"#edc927", "#efece1"};
        }
        if (twitters) {
            return new String[]{"#55acee", "#ccdfed"};
        }
        if (reddits) {
            return new String[]{"#697c8f", "#d8dfe6"};
        }
        //lightblue
        return new String[]{"#415F9D", "#b8cbf3"};
    }

    /**
     * Returns color resource ids as [toolbar, status bar]; night and AMOLED are checked first, and
     * unknown or default themes get the primary colors.
     */
    public static int[] getThemeColor(Context context) {
        boolean defaultTheme = AppPreferences.getTheme().equals("default_theme");
        boolean night = AppPreferences.getTheme().equals("night_theme");

        boolean amoled = AppPreferences.getTheme().equals("amoled_theme");

        boolean youtubes = AppPreferences.getTheme().equals("youtube_theme");
        boolean whatsapps = AppPreferences.getTheme().equals("whatsapp_theme");
        boolean lines = AppPreferences.getTheme().equals("line_theme");
        boolean keepwallets = AppPreferences.getTheme().equals("keep_theme");
        boolean twitters = AppPreferences.getTheme().equals("twitter_theme");
        boolean reddits = AppPreferences.getTheme().equals("reddit_theme");

        if (night) {
            return new int[]{R.color.colorGrayDark, R.color.colorGrayDark};
        }

        if (amoled) {
            return new int[]{R.color.black, R.color.black};
        }

        if (youtubes) {
            return new int[]{R.color.youtube_red, R.color.youtube_red};
        }
        if (whatsapps) {
            return new int[]{R.color.whatsapp_green, R.color.whatsapp_green};
        }
        if (lines) {
            return new int[]{R.color.line_lime, R.color.line_lime};
        }
        if (keepwallets) {
            return new int[]{R.color.keep_yellow, R.color.keep_yellow};
        }
        if (twitters) {
            return new int[]{R.color.twitter_cyan, R.color.twitter_cyan};
        }
        if (reddits) {
            return new int[]{R.color.reddit_slate, R.color.reddit_slate};
        }
        return new int[]{R.color.colorPrimary, R.color.colorPrimaryDark};
    }

    /**
     * Evaluates a script on the main thread, checking again after posting because the web view may
     * be gone by then; KitKat and below use loadUrl.
     */
    private void evaluateScript(final String script) {
        if (this.webView == null || Utils.isEmpty(script)) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (WebViewFragment.this.webView == null || Utils.isEmpty(script)) {
                    return;
                }

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    WebViewFragment.this.webView.evaluateJavascript(script, null);
                } else {
                    WebViewFragment.this.webView.loadUrl(script, Build.VERSION.SDK_INT, FacebookLightApplication.isKeyboardShowing);
                }

            }
        });

    }

    /**
     * True only for the "default_theme" key; other themes add theme styles.
     */
    public static boolean isDefaultTheme() {
        return AppPreferences.getTheme().equals("default_theme");
    }

    private static boolean isFacebookOrigin(Uri origin) {
        if (origin == null || !"https".equalsIgnoreCase(origin.getScheme()) || origin.getHost() == null) {
            return false;
        }
        String host = origin.getHost().toLowerCase(Locale.US);
        return host.equals("facebook.com") || host.endsWith(".facebook.com")
                || host.equals("messenger.com") || host.endsWith(".messenger.com");
    }

    /**
     * The "\A" delimiter makes the whole stream one token; an empty stream gives "".
     */
    static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Marks all notifications as read through the API client in the background, then reloads the
     * notifications page on success or shows a toast on failure; exceptions count as failure.
     */
    private class MarkAllNotificationsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Client fbApiClient = FacebookLightApplication.getFbApiClient(Utils.applicationContext);

                fbApiClient.setDebugging(FacebookLightApplication.isDebugging);
                return fbApiClient.markAllNotificationAsRead();
            } catch (Exception e) {
                if (FacebookLightApplication.isDebugging) {
                    e.printStackTrace();
                }

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            if (isAdded() && getActivity() != null) {

                refreshLayout.setRefreshing(false);
                if (isSuccess) {

                    webView.loadUrl("https://m.facebook.com/notifications.php");
                    return;

                }

                Toast.makeText(Utils.applicationContext, "Please try again later!", Toast.LENGTH_LONG).show();


            }
        }
    }

    /**
     * Dispatches the four message menu items to the host activity, then closes the menu.
     */
    private final View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.fab_send_audio:

                    try {
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).recordAudio();
                        }
                    } catch (Exception e) {
                        if (FacebookLightApplication.isDebugging) {
                            e.printStackTrace();
                        }

                        // Audio recording errors are reported as a busy microphone.
                        Toast.makeText(getActivity().getApplicationContext(), "Microphone is in used", Toast.LENGTH_LONG).show();
                    }

                    break;

                case R.id.fab_send_location:

                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).sendLocation(false);
                    }

                    break;

                case R.id.fab_send_files:

                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).uploadMessageAttachment("send_files");
                    }


                    break;

                case R.id.fab_send_photos:

                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).uploadMessageAttachment("send_images");
                    }

                    break;

                default:
                    break;

            }

            messageFab.close(true);
        }
    };


    public void callVoice() {
    }

    /**
     * Starts a voice or video call for the open chat: without a partner id it explains why,
     * without permissions it requests camera, microphone and audio settings, and otherwise it
     * starts VideoCallActivity.
     */
    public void call(final boolean voiceCall) {

        final int requestCode = voiceCall ? PERMISSION_REUQEST_AUDIO_CALL : PERMISSION_REUQEST_VIDEO_CALL;

        final String permission = Manifest.permission.CAMERA;
        final String[] permissonsRequest = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS
        };

        // With no partner id, a call not yet ready shows a toast, and a ready one shows the
        // "unable" dialog.
        if (partnerId == 0) {
            if (!callReady) {
                Toast.makeText(getActivity(), R.string.video_call_not_available_yet, Toast.LENGTH_LONG).show();
                return;
            }
            if (!isAdded()) {
                return;
            }
            hostActivity.displayDialogMessage(getString(R.string.unable_video_call));
        } else if ((voiceCall && !Utils.checkVoiceCallPermission(getActivity())) || !voiceCall && !Utils.checkVideoCallPermission(getActivity())) {

            // Before Android M permissions cannot be requested at runtime.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Toast.makeText(getActivity(), R.string.video_call_permission, Toast.LENGTH_LONG).show();
                return;
            }


            // The rationale is checked for the microphone on voice calls and for the camera on
            // video calls; the grant comes back through onRequestPermissionsResult, which calls
            // this method again.
            String rationalePermission = voiceCall ? Manifest.permission.RECORD_AUDIO : permission;
            boolean displayedBefore = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), rationalePermission);

            if (displayedBefore) {
                hostActivity.displayDialogMessageWithCallback(
                        getString(R.string.permission_video_call_explaination), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissonsRequest, requestCode);

                            }
                        });

            } else {
                requestPermissions(permissonsRequest, requestCode);
            }

        } else if (hostActivity.isOnMessageScreen()) {

            if (FacebookLightApplication.isDebugging) {
                Log.e("call", "id: " + partnerId);
            }

            // The call activity gets the title, the partner id, the group flag and the voice-only
            // flag, with request code 55341.
            final Intent intent = new Intent(getActivity(), VideoCallActivity.class);
            intent.putExtra(VideoCallActivity.TITLE_KEY, getActivity().getTitle());
            intent.putExtra(VideoCallActivity.PARTNER_ID_KEY, String.valueOf(partnerId));
            intent.putExtra(VideoCallActivity.IS_GROUP_CALL, groupChat);
            intent.putExtra(VideoCallActivity.IS_VoiceOnly, voiceCall);
            startActivityForResult(intent, 55341);

        }
    }

    /**
     * Forwards every result to SwiftWebView first, then reopens the popup player when
     * FullscreenActivity returns OK for code 10098.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        webView.onActivityResult(requestCode, resultCode, data);

        // returning from the fullscreen player: reopen the popup player
        if (resultCode == Activity.RESULT_OK && requestCode == 10098) {
            videoUrl = data.getStringExtra(FullscreenActivity.VIDEO_URL_KEY);

            if (!floatingLayout.isShow()) {
                floatingLayout.create();
            } else {
                floatingLayout.close();
                floatingLayout.create();
            }

        }

    }

    @Override
    public void onClickListener(int which) {
    }
}
