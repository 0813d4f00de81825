package com.qualalia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import jaltezo.facebook.lite.activity.FullscreenActivity;
import jaltezo.facebook.lite.custome.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Issue 10, jobs 1, 2, 3 and 5: the com.qualalia web view. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    /**
     * The post URL given as the "url" extra; start() loads it, and the tests compare loaded URLs
     * against it.
     */
    private static final String POST = "https://m.facebook.com/story.php?id=1";

    private WebviewActivity activity;
    private WebView webView;

    /**
     * setup() runs create, start and resume, so the web view has already loaded the post. Each
     * call replaces both fields.
     */
    private void start() {
        activity = Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("url", POST)).setup().get();
        webView = activity.findViewById(R.id.mBasicWebView);
    }

    /**
     * Advances the main looper by ms and runs only the tasks that fall due in that window. The
     * delayed scripts in the first test are read at these exact steps.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * These flags are static, so they are reset here to keep one test's ads switch or open viewer
     * out of the next test.
     */
    @After
    public void tearDown() {
        ApplicationLoader.isShowAds = false;
        ViewerActivity.isPhotoViewerShowing = false;
    }

    @Test
    public void showsThePostAndInjectsCssAndScriptsAfterLoad() throws Exception {
        AppPreferences.setCssOthers("body{color:red}");
        AppPreferences.setJsFacebook1("javascript:remoteJs1()");
        start();
        assertEquals(POST, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(activity.getSupportActionBar());

        // Finishing the page injects the CSS at once. The scripts follow later on delays.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, POST);
        String css = shadowOf(webView).getLastLoadedUrl();
        assertTrue(css.startsWith("javascript:"));
        // The CSS is carried base64-encoded inside a javascript: URL. This takes the text between
        // atob(' and the next '), and flag 0 decodes it as Base64.DEFAULT.
        String b64 = css.substring(css.indexOf("atob('") + 6, css.indexOf("')", css.indexOf("atob('")));
        assertTrue(new String(android.util.Base64.decode(b64, 0), "UTF-8").startsWith("body{color:red}"));
        idleFor(100); // the inline video hook calls the bridge's processVideo
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("adv.processVideo(data_tag.src"));
        // The delays add up: the video hook is loaded by 100 ms, the first remote script by 300 ms
        // and the second script by 800 ms. Shortening a step would read an earlier URL.
        idleFor(200);
        assertEquals("javascript:remoteJs1()", shadowOf(webView).getLastLoadedUrl());
        idleFor(500); // no js2 in the prefs: the asset
        assertEquals(Utils.getAssets("js2.js", activity).trim(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("adv.openLink("));
    }

    @Test
    public void routesLinks() {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "https://lm.facebook.com/l.php?u=https%3A%2F%2Fcdn.example%2Fp.jpg%3Fx%3D1&h=2"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList("https://cdn.example/p.jpg?x=1"), viewer.getStringArrayListExtra("photo_url"));

        client.shouldOverrideUrlLoading(webView, "https://cdn.example/v.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://cdn.example/v.mp4", video.getStringExtra(FullscreenActivity.VIDEO_URL_KEY));

        // A www link is rewritten to the m. host and loaded from a posted task, hence the idle. An
        // m. link returns false so the web view loads it itself.
        client.shouldOverrideUrlLoading(webView, "https://www.facebook.com/groups/2");
        idleFor(10);
        assertEquals("https://m.facebook.com/groups/2", shadowOf(webView).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.facebook.com/groups/3"));

        // Other hosts open in the in-app browser, which is started from the application context.
        // That is why the intent is read from the application's shadow and not the activity's.
        client.shouldOverrideUrlLoading(webView, "https://news.example/article");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), browser.getComponent().getClassName());
    }

    @Test
    public void theBridgeOpensPhotosVideosAndLinks() {
        start();
        // The object registered as "adv", the name the injected scripts call, e.g. adv.openLink
        // and adv.processVideo.
        WebviewActivity.MessengerScriptInterface page =
                (WebviewActivity.MessengerScriptInterface) shadowOf(webView).getJavascriptInterface("adv");
        // The leading "#!" is stripped from the comment link, so "#!/story.php?id=1" becomes
        // "/story.php?id=1".
        page.openPhoto("https://cdn.example/1.jpg", "Photo", "#!/story.php?id=1", "5");
        Intent one = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList("https://cdn.example/1.jpg"), one.getStringArrayListExtra("photo_url"));
        assertEquals("/story.php?id=1", one.getStringExtra("comment_link"));
        assertEquals("5", one.getStringExtra("comment_count"));
        // A single-photo open while the viewer is marked as showing starts nothing. The static
        // flag is cleared again in tearDown.
        page.openPhoto("https://cdn.example/2.jpg", "Photo"); // a viewer is already open
        assertNull(shadowOf(activity).getNextStartedActivity());

        page.openPhoto2(new String[]{"https://cdn.example/1.jpg", "https://cdn.example/2.jpg"}, 1, "Album");
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, album.getStringArrayListExtra("photo_url").size());
        assertEquals(1, album.getIntExtra("start_position", 0));

        page.processVideo("https://cdn.example/v.mp4", "7");
        assertEquals("https://cdn.example/v.mp4",
                shadowOf(activity).getNextStartedActivity().getStringExtra(FullscreenActivity.VIDEO_URL_KEY));
        // A relative path is put on the m. host and opened in a new WebviewActivity.
        page.openLink("/groups/4");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://m.facebook.com/groups/4", link.getStringExtra("url"));
        page.makeToast("hello", false);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Keeps whatever the chooser hands back in into[0], so a test can tell a null release apart
     * from a picked result.
     */
    private ValueCallback<Uri[]> capture(final Uri[][] into) {
        return new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                into[0] = value;
            }
        };
    }

    /** The system media provider's scan call, as Intent's file-to-content migration uses it. */
    private static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable("out", Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void uploadChooserOffersCameraAndGalleryAndHandsThePickedFileToThePage() {
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves and is
        // offered among the chooser's initial intents.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // the framework hands the camera's file to the media scanner before starting it
        MediaScanner scanner = new MediaScanner();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        scanner.attachInfo(RuntimeEnvironment.getApplication(), info);
        // Registered before start() so it is in place when the chooser intents are built.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
        start();
        Uri[][] picked = new Uri[1][];
        // first use: no storage permission yet, the chooser opens once it is granted
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, capture(picked), null));
        // onShowFileChooser returned true, so the callback is kept. The chooser waits on this
        // storage request.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Drops everything started so far, so the next started activity read is the chooser.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) initial[0]).getAction());

        // The picked URI comes back as the only element of the callback's array.
        Uri photo = Uri.parse("content://media/external/images/7");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }

    @Test
    public void uploadChooserIsReleasedWhenPermissionIsRefused() {
        start();
        // Preset to a non-null value, so the null below shows the callback was released with null
        // rather than never called.
        Uri[][] picked = {{Uri.EMPTY}};
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, capture(picked), null);
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(picked[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refusal starts nothing and shows the permission message.
        assertEquals(activity.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Makes the web view report a long press on an image at url and builds its context menu. Item
     * 0 saves and item 1 shares.
     */
    private ContextMenuBuilder longPressImage(String url) {
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, webView, null);
        return menu;
    }

    @Test
    public void longPressedImageIsSavedAfterPermissionOrShared() {
        start();
        String image = "https://cdn.example/p.png";
        ContextMenuBuilder menu = longPressImage(image);
        activity.onContextItemSelected(menu.getItem(0)); // save: asks for the permission first
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The message is the latest toast, so a failed save shows its reason.
        assertEquals(ShadowToast.getTextOfLatestToast(), 1, shadowOf(manager).getRequestCount());
        Uri destination = shadowOf(shadowOf(manager).getRequest(0)).getDestination();
        assertEquals(image, shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        // The image is saved under Pictures/Lite Download with a lite-saved-image- prefix and
        // keeps the URL's .png extension.
        assertTrue(destination.getPath().contains("/Pictures/Lite Download/lite-saved-image-"));
        assertTrue(destination.getPath().endsWith(".png"));

        menu = longPressImage(image);
        activity.onContextItemSelected(menu.getItem(1)); // share the link
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(image, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void longPressedImageIsNotSavedWithoutPermissionOrDownloadManager() {
        start();
        activity.onContextItemSelected(longPressImage("https://cdn.example/p.jpg").getItem(0));
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // A refused permission queues no download.
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertEquals(activity.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());

        // the system download manager switched off: its settings open instead
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).installPackage(downloads);
        // The downloads package is disabled by the user. The save then opens that package's app
        // details settings and queues nothing.
        pm.setApplicationEnabledSetting(downloads.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        // Granted here so the disabled package is the only reason the save is not queued.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onContextItemSelected(longPressImage("https://cdn.example/p.jpg").getItem(0));
        assertEquals(0, shadowOf(manager).getRequestCount());
        // The settings screen is started from the application context.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void adsOnlyWhenShown() {
        start();
        // Without the ads flag no ad view is created and the banner stays gone.
        assertNull(activity.mAdView);
        assertEquals(View.GONE, activity.layoutBanner.getVisibility());

        // The flag is read when the activity is created, so it takes a fresh start() to apply.
        ApplicationLoader.isShowAds = true;
        start();
        idleFor(10);
        assertNotNull(activity.mAdView);
        assertNotNull(activity.mInterstitial);
        assertEquals(View.GONE, activity.layoutBanner.getVisibility()); // the stand-in serves no ad
    }
}
