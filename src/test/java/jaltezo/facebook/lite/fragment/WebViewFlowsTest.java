package jaltezo.facebook.lite.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.qualalia.android.AppSession;
import com.qualalia.android.LoginActivity;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.activity.FullscreenActivity;
import jaltezo.facebook.lite.activity.MainActivity;
import jaltezo.facebook.lite.activity.VideoCallActivity;
import jaltezo.facebook.lite.activity.ViewerActivity;
import jaltezo.facebook.lite.custome.SwiftWebView;
import jaltezo.facebook.lite.service.UploadService;
import jaltezo.facebook.lite.util.AppPreferences;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Scanner;

/** Issue 3, job 5: the web view's flows, each driven as the page would drive it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFlowsTest {

    private MainActivity activity;
    private WebViewFragment fragment;
    private WebView webView;
    private WebViewFragment.WebViewJavaScriptInterface page;

    /**
     * Runs everything already posted to the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup posts work of its own. Idling first lets the current fragment and its web view
        // settle before they are looked up.
        idle();
        fragment = activity.retrieveCurrentFragment();
        webView = activity.findViewById(R.id.login_webview);
        // The page's bridge object, registered on the web view under the name "adv".
        page = (WebViewFragment.WebViewJavaScriptInterface) shadowOf(webView).getJavascriptInterface("adv");
    }

    @Test
    public void linksAreRouted() {
        // A www link is loaded on the m host with the same path.
        assertTrue(fragment.handleOverridingUrl(webView, "https://www.facebook.com/groups/1"));
        idle();
        assertEquals("https://m.facebook.com/groups/1", shadowOf(webView).getLastLoadedUrl());
        // an outside link behind l.php is unwrapped and offered in the popup
        assertTrue(fragment.handleOverridingUrl(webView, "https://lm.facebook.com/l.php?u=https%3A%2F%2Fexample.org%2Fa"));
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PopupLinks"));
        // false leaves the load to the web view itself.
        assertFalse(fragment.handleOverridingUrl(webView, "https://m.facebook.com/home.php"));
    }

    @Test
    public void photoOpensTheViewer() {
        ViewerActivity.isPhotoViewerShowing = false; // statics outlive the other tests' viewers
        // An empty url opens nothing and returns false.
        assertFalse(page.openPhoto("", "none"));
        assertTrue(page.openPhoto("https://scontent.example/p.jpg", "A photo"));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("view_photo", intent.getAction());
        assertEquals("https://scontent.example/p.jpg", intent.getStringArrayListExtra("photo_url").get(0));
        ViewerActivity.isPhotoViewerShowing = false;
    }

    @Test
    public void markAllReadGoesThroughClient() throws Exception {
        MockWebServer server = new MockWebServer();
        // Served in order. Each mark-all-read first fetches a page holding the token, then posts.
        // The second post gets a 500.
        server.enqueue(new MockResponse().setBody("<input name=\"fb_dtsg\" value=\"token1\" />"));
        server.enqueue(new MockResponse().setBody("for (;;);{\"payload\":{}}"));
        server.enqueue(new MockResponse().setBody("<input name=\"fb_dtsg\" value=\"token1\" />"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("error"));
        sendAppRequestsTo(server);
        // The requests are made with a logged-in session: both cookies in the cookie manager and
        // the same pair in the preferences.
        CookieManager.getInstance().setCookie(FacebookLightApplication.FBHOST, "c_user=100");
        CookieManager.getInstance().setCookie(FacebookLightApplication.FBHOST, "xs=1");
        AppPreferences.setCookie("c_user=100; xs=1");

        page.onButtonClicked(activity.getString(R.string.hv_mark_read_all));
        waitFor("https://m.facebook.com/notifications.php");
        // The second request taken is the first post. Its body must begin with the 9 characters
        // "read=true".
        assertEquals("read=true", bodyOf(server, 2).substring(0, 9));

        page.onButtonClicked(activity.getString(R.string.hv_mark_read_all)); // the server fails
        // With null, this waits for any toast instead of a url.
        waitFor(null);
        assertEquals("Please try again later!", ShadowToast.getTextOfLatestToast());
        server.shutdown();
        // The client is a static field. Setting it back to null keeps this server's client out of
        // later tests.
        ReflectionHelpers.setStaticField(FacebookLightApplication.class, "httpClient", null);
    }

    /** Starts the server and points the app's shared HTTP client at it. */
    private static void sendAppRequestsTo(MockWebServer server) throws java.io.IOException {
        // The interceptor rewrites every request to plain http on the server's host and port,
        // keeping path and query, so the app's own urls reach the server.
        server.start();
        ReflectionHelpers.setStaticField(FacebookLightApplication.class, "httpClient",
                new OkHttpClient.Builder().addInterceptor(chain -> {
                    Request request = chain.request();
                    return chain.proceed(request.newBuilder().url(request.url().newBuilder().scheme("http")
                            .host(server.getHostName()).port(server.getPort()).build()).build());
                }).build());
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s). It returns early once the web view last
     * loaded the url, or, with null, once any toast exists. After the last try it returns without
     * failing, and the next assertion decides.
     */
    private void waitFor(String url) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            if (url != null ? url.equals(shadowOf(webView).getLastLoadedUrl()) : ShadowToast.getTextOfLatestToast() != null) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /**
     * takeRequest yields requests in arrival order, so this returns the body of the n-th one. With
     * 2 it skips the first and returns the second. Each take waits up to 5 s.
     */
    private static String bodyOf(MockWebServer server, int request) throws InterruptedException {
        String body = null;
        for (int i = 0; i < request; i++) {
            body = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS).getBody().readUtf8();
        }
        return body;
    }

    @Test
    public void messageActionsCopyTheMessage() {
        // The message arrives as HTML. The copied text keeps the words and drops the tags.
        page.onMessageClicked("Hello <b>there</b>");
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void loginPageLogsOut() {
        AppPreferences.setCookie("c_user=100; xs=1");
        AppSession.CURRENT.setCookie("c_user=100; xs=1");
        // A login page ends the session. The fragment starts LoginActivity, finishes itself and
        // clears the stored cookie.
        assertTrue(fragment.handleOverridingUrl(webView, "https://m.facebook.com/login.php?next=x"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(AppPreferences.getCookie());
        // the landing screen that the log-out opens stays there and asks to log in, not back home
        assertFalse(Robolectric.setupActivity(LoginActivity.class).isFinishing());
    }

    @Test
    public void pageFilePickerGetsThePickedFile() {
        Uri[][] picked = new Uri[1][];
        // The callback keeps the picked uris. The chooser is started for a result, and the one
        // content uri returned must reach the page.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> picked[0] = value,
                new WebChromeClient.FileChooserParams() {
                    @Override public int getMode() { return MODE_OPEN; }
                    @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    @Override public boolean isCaptureEnabled() { return false; }
                    @Override public CharSequence getTitle() { return null; }
                    @Override public String getFilenameHint() { return null; }
                    @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
                }));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://media/external/images/3");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);
    }

    @Test
    public void sharedTextReachesTheComposerWhole() {
        // Quotes, a backtick and ${...} are all in the text, so the injected script must escape
        // each of them for the composer to get it unchanged.
        String text = "It's a \"nice\" day, `code` and ${price}";
        for (int i = 0; i < 2; i++) {
            // Pass 0 shares to chat and pass 1 to the news feed. Both must deliver the same text.
            if (i == 0) fragment.chiaseToChat(text); else fragment.shareToNewsFeed(text);
            org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
            try {
                js.setLanguageVersion(org.mozilla.javascript.Context.VERSION_ES6);
                Scriptable page = js.initStandardObjects(); // a composer and the one selector the script uses
                js.evaluateString(page, "var t={focus:function(){}};var document={querySelector:function(){return t}};", "page", 1, null);
                // Runs, under Rhino, the script the fragment last evaluated in the web view,
                // against the stub page.
                js.evaluateString(page, shadowOf(webView).getLastEvaluatedJavascript(), "share", 1, null);
                assertEquals(text, org.mozilla.javascript.Context.toString(js.evaluateString(page, "t.value", "page", 1, null)));
            } finally {
                org.mozilla.javascript.Context.exit();
            }
        }
    }

    @Test
    public void sharingTheAppRemovesAds() {
        FacebookLightApplication.isShowAds = true;
        fragment.onPageStarted("https://m.facebook.com/dialog/share/submit", null); // not shared yet
        assertTrue(FacebookLightApplication.isShowAds);
        // Once the share flag is set, the share-submit page turns ads off and shows the success
        // toast.
        AppPreferences.setSharedLiteFb(true);
        fragment.onPageStarted("https://m.facebook.com/dialog/share/submit", null);
        assertFalse(FacebookLightApplication.isShowAds);
        assertEquals(activity.getString(R.string.success_remove_ads_by_invitation, 3), ShadowToast.getTextOfLatestToast());
    }

    private static final String VIDEO = "https://video.example/v.mp4";

    private void setPref(String key, boolean value) {
        // commit writes at once, so the fragment reads the new value on the next call.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(key, value).commit();
    }

    @Test
    public void interceptedCssGetsTheThemeAppended() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("body{color:red}"));
        server.start();
        // The theme picks the css that is appended. This one must bring the #55acee header
        // background.
        AppPreferences.setTheme("twitter_theme");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String css = server.url("/rsrc/app.css").toString();
        assertNull(client.shouldInterceptRequest(webView, css)); // only a page's second css is replaced
        WebResourceResponse response = client.shouldInterceptRequest(webView, css);
        // The "\A" delimiter makes the whole stream a single token.
        String styles = new Scanner(response.getData()).useDelimiter("\\A").next();
        // The served css comes first and ends with a newline. The theme and the header fix follow
        // it.
        assertTrue(styles.startsWith("body{color:red}\n"));
        assertTrue(styles.contains("#header{background-color:#55acee"));
        assertTrue(styles.contains(activity.getString(R.string.fix_header_css)));
        server.shutdown();
    }

    @Test
    public void outsideLinksGoToTheInAppOrSystemBrowser() {
        // With the popup off, an outside link opens in the in-app browser activity. Adding
        // open_links_in_browser sends it to the system browser through ACTION_VIEW.
        setPref("popup_open_links", false);
        assertTrue(fragment.handleOverridingUrl(webView, "https://example.org/a"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.org/a", intent.getStringExtra("url"));
        setPref("open_links_in_browser", true);
        assertTrue(fragment.handleOverridingUrl(webView, "https://example.org/b"));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/b", intent.getDataString());
    }

    @Test
    public void outsideLinkFromTheViewerOpensWithoutTheBridge() {
        setPref("popup_open_links", false);
        setPref("open_links_in_browser", true);
        // A viewer opened on a site page gets the bridge and never allows mixed content.
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class,
                new Intent("view_link").putExtra("photo_url", "https://m.facebook.com/story.php?id=1")).setup().get();
        idle();
        WebView site = viewer.findViewById(R.id.login_webview);
        assertNotNull(shadowOf(site).getJavascriptInterface("adv"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, site.getSettings().getMixedContentMode());
        assertTrue(viewer.retrieveCurrentFragment().handleOverridingUrl(site, "https://example.org/a"));
        // The outside link starts a second viewer from the intent the first one sent. That viewer
        // loads the link with no "adv" bridge.
        ViewerActivity outer = Robolectric.buildActivity(ViewerActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        idle();
        WebView outside = outer.findViewById(R.id.login_webview);
        assertEquals("https://example.org/a", shadowOf(outside).getLastLoadedUrl());
        assertNull(shadowOf(outside).getJavascriptInterface("adv"));
    }

    @Test
    public void fullSizePhotoShowsUrlFragmentThenTheViewer() throws Exception {
        MockWebServer server = new MockWebServer();
        // The delay keeps the url fragment shown long enough to be checked. The app must turn the
        // escaped \/ in the script's url into /.
        server.enqueue(new MockResponse().setBody("<script>document.location.href=\"https:\\/\\/scontent.example\\/full.jpg\";</script>")
                .setBodyDelay(500, java.util.concurrent.TimeUnit.MILLISECONDS)); // the fragment shows meanwhile
        sendAppRequestsTo(server);
        AppPreferences.setCookie("c_user=100; xs=1");
        // A relative full-size path returns false at once, because the real image url has to be
        // fetched first.
        assertFalse(page.openPhoto("/photo/view_full_size/?fbid=12&ref_component=x", "A photo"));
        idle();
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("urlFragment"));
        Intent viewer = null;
        // Waits up to about 5 s for the viewer that is started once the fetch ends.
        for (int i = 0; i < 100 && viewer == null; i++) {
            Thread.sleep(50);
            idle();
            viewer = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("view_photo", viewer.getAction());
        assertEquals("https://scontent.example/full.jpg", viewer.getStringArrayListExtra("photo_url").get(0));
        // "/photo/view_full_size/?fbid=12" is 30 characters long, so only that prefix of the
        // request path is checked.
        assertEquals("/photo/view_full_size/?fbid=12", server.takeRequest().getPath().substring(0, 30));
        server.shutdown();
        ReflectionHelpers.setStaticField(FacebookLightApplication.class, "httpClient", null);
    }

    @Test
    public void videoOpensFullscreenOrThePopupPlayer() {
        // Without the popup preference the video opens full screen, started for a result.
        page.openVideo(VIDEO, "7");
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(VIDEO, intent.getStringExtra(FullscreenActivity.VIDEO_URL_KEY));

        // The popup player needs both the preference and overlay permission. The fragment's
        // exoPlayer then takes the url, and the popup is added to the window manager.
        setPref("show_popup_player", true);
        ShadowSettings.setCanDrawOverlays(true);
        page.openVideo(VIDEO, "7");
        idle();
        Object source = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "exoPlayer"), "mediaSource");
        assertEquals(Uri.parse(VIDEO), ReflectionHelpers.getField(source, "uri"));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                activity.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.btn_full).performClick(); // popup to full screen
        assertEquals(VIDEO, shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(FullscreenActivity.VIDEO_URL_KEY));
    }

    @Test
    public void downloadGoesToDownloadManager() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The arguments are url, user agent, an empty content disposition, mime type and a content
        // length of 10.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://cdn.example/f.pdf", "agent", "", "application/pdf", 10);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // With the permission granted, exactly one request is queued.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("https://cdn.example/f.pdf", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }

    @Test
    public void withoutTheDownloadManagerAFailedDownloadShowsTheErrorAndOpensNothing() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).removeSystemService(Context.DOWNLOAD_SERVICE);
        // Port 1 on the loopback address accepts no connection, so the fallback download fails
        // quickly.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1:1/v.mp4", "agent", "", "video/mp4", 10);
        // Polls up to 100 times, 50 ms apart (about 5 s), idling so the background failure can
        // post its toast.
        for (int i = 0; i < 100 && !"Download error: ".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Download error: ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void chatShowsPartnerStatusAndCalls() {
        // A thread page with tid 5 starts first. The bridge's status then sets the subtitle with
        // its tags stripped, and the name sets the title.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://m.facebook.com/messages/read/?tid=5", null);
        page.setPartnerId("5");
        page.onStatusChange("Active <b>now</b>", "Bob");
        idle();
        assertEquals("Active now", activity.getSupportActionBar().getSubtitle().toString());
        assertEquals("Bob", activity.getTitle().toString());

        // Camera and microphone are both granted, so the call starts without a request and carries
        // partner id 5.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_video_call));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VideoCallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra(VideoCallActivity.PARTNER_ID_KEY));
    }

    @Test
    public void chatPartnerFromAThreadIdWithTheEncodedSeparator() {
        AppPreferences.setGlobalUserId("42");
        // %253A is a twice-encoded colon. Decoded, the thread id is cid.c.42:7, and with 42 as the
        // user the partner is 7.
        webView.loadUrl("https://m.facebook.com/messages/read/?tid=cid.c.42%253A7");
        fragment.checkChatCurrentScreen();
        // Advances the main looper's clock by 5 s so that delayed work posted by the check runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(7, fragment.returnPartnerId());
    }

    @Test
    public void gifCommentStartsTheUploadService() {
        // The stored token travels to the upload service as fbdtsg_key.
        AppPreferences.setFbdtsg("token1");
        page.commentGif("c1", "p2", "", "https://media.example/g.gif");
        // A gif comment starts UploadService with the comment_gifs action rather than an activity.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
        assertEquals("comment_gifs", intent.getAction());
        assertEquals("https://media.example/g.gif", intent.getStringExtra("file_path"));
        assertEquals("c1", intent.getStringExtra("comment_gifs_id"));
        assertEquals("", intent.getStringExtra("comment_gifs_parent_id")); // too short for an id
        assertEquals("token1", intent.getStringExtra("fbdtsg_key"));
    }
}
