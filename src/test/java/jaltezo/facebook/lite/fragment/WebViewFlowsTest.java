package jaltezo.facebook.lite.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.qualalia.android.LoginActivity;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.activity.MainActivity;
import jaltezo.facebook.lite.activity.ViewerActivity;
import jaltezo.facebook.lite.util.AppPreferences;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 3, job 5: the web view's flows, each driven as the page would drive it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFlowsTest {

    private MainActivity activity;
    private WebViewFragment fragment;
    private WebView webView;
    private WebViewFragment.WebViewJavaScriptInterface page;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        fragment = activity.retrieveCurrentFragment();
        webView = activity.findViewById(R.id.login_webview);
        page = (WebViewFragment.WebViewJavaScriptInterface) shadowOf(webView).getJavascriptInterface("adv");
    }

    @Test
    public void linksAreRouted() {
        assertTrue(fragment.handleOverridingUrl(webView, "https://www.facebook.com/groups/1"));
        idle();
        assertEquals("https://m.facebook.com/groups/1", shadowOf(webView).getLastLoadedUrl());
        // an outside link behind l.php is unwrapped and offered in the popup
        assertTrue(fragment.handleOverridingUrl(webView, "https://lm.facebook.com/l.php?u=https%3A%2F%2Fexample.org%2Fa"));
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PopupLinks"));
        assertFalse(fragment.handleOverridingUrl(webView, "https://m.facebook.com/home.php"));
    }

    @Test
    public void photoOpensTheViewer() {
        ViewerActivity.isPhotoViewerShowing = false; // statics outlive the other tests' viewers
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
        server.enqueue(new MockResponse().setBody("<input name=\"fb_dtsg\" value=\"token1\" />"));
        server.enqueue(new MockResponse().setBody("for (;;);{\"payload\":{}}"));
        server.enqueue(new MockResponse().setBody("<input name=\"fb_dtsg\" value=\"token1\" />"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("error"));
        server.start();
        ReflectionHelpers.setStaticField(FacebookLightApplication.class, "httpClient",
                new OkHttpClient.Builder().addInterceptor(chain -> {
                    Request request = chain.request();
                    return chain.proceed(request.newBuilder().url(request.url().newBuilder().scheme("http")
                            .host(server.getHostName()).port(server.getPort()).build()).build());
                }).build());
        CookieManager.getInstance().setCookie(FacebookLightApplication.FBHOST, "c_user=100");
        CookieManager.getInstance().setCookie(FacebookLightApplication.FBHOST, "xs=1");
        AppPreferences.setCookie("c_user=100; xs=1");

        page.onButtonClicked(activity.getString(R.string.hv_mark_read_all));
        waitFor("https://m.facebook.com/notifications.php");
        assertEquals("read=true", bodyOf(server, 2).substring(0, 9));

        page.onButtonClicked(activity.getString(R.string.hv_mark_read_all)); // the server fails
        waitFor(null);
        assertEquals("Please try again later!", ShadowToast.getTextOfLatestToast());
        server.shutdown();
        ReflectionHelpers.setStaticField(FacebookLightApplication.class, "httpClient", null);
    }

    private void waitFor(String url) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            if (url != null ? url.equals(shadowOf(webView).getLastLoadedUrl()) : ShadowToast.getTextOfLatestToast() != null) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static String bodyOf(MockWebServer server, int request) throws InterruptedException {
        String body = null;
        for (int i = 0; i < request; i++) {
            body = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS).getBody().readUtf8();
        }
        return body;
    }

    @Test
    public void messageActionsCopyTheMessage() {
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
        assertTrue(fragment.handleOverridingUrl(webView, "https://m.facebook.com/login.php?next=x"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(AppPreferences.getCookie());
    }

    @Test
    public void sharingTheAppRemovesAds() {
        FacebookLightApplication.isShowAds = true;
        fragment.onPageStarted("https://m.facebook.com/dialog/share/submit", null); // not shared yet
        assertTrue(FacebookLightApplication.isShowAds);
        AppPreferences.setSharedLiteFb(true);
        fragment.onPageStarted("https://m.facebook.com/dialog/share/submit", null);
        assertFalse(FacebookLightApplication.isShowAds);
        assertEquals(activity.getString(R.string.success_remove_ads_by_invitation, 3), ShadowToast.getTextOfLatestToast());
    }
}
