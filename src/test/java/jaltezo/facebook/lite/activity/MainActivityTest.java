package jaltezo.facebook.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.fragment.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 3, job 4: the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric holds posted work on a paused main looper. Running it here lets loads and UI
     * updates posted by the activity land before any assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so that a load posted by the activity is the one recorded. The URL comes from
     * the single shared WebView.
     */
    static String lastUrl(MainActivity activity) {
        idle();
        return shadowOf((WebView) activity.findViewById(R.id.login_webview)).getLastLoadedUrl();
    }

    /**
     * setup() drives the activity through create, start and resume. A null intent gives the plain
     * launch path.
     */
    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void hostsNewsfeedAndSwitchesSections() {
        MainActivity activity = start(null);
        assertEquals(FacebookLightApplication.FB_NEWSFEED_URL, lastUrl(activity));
        // Index 3 is the notifications tab, the same one that shows the count in the next test.
        activity.setModelIndex(3);
        assertEquals(3, activity.getCurrentIndex());
        assertEquals(activity.getString(R.string.chuyensang_notif), lastUrl(activity));
        activity.setModelIndex(9); // no such section: nothing changes
        assertEquals(3, activity.getCurrentIndex());
    }

    @Test
    public void countFromThePageShowsOnItsTab() {
        MainActivity activity = start(null);
        // The page talks back through the JavaScript interface registered as "adv". Calling it
        // directly runs the same path the page's script would.
        WebViewFragment.WebViewJavaScriptInterface page = (WebViewFragment.WebViewJavaScriptInterface)
                shadowOf((WebView) activity.findViewById(R.id.login_webview)).getJavascriptInterface("adv");
        page.processNotifCount("4");
        page.processMessageCount("undefined"); // the page found no badge
        idle();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        // A count arrives as a string. A number is added in parentheses, while "undefined" leaves
        // the label bare.
        assertEquals("Notifications (4)", tabs.getTabAt(3).getText().toString());
        assertEquals("Messages", tabs.getTabAt(2).getText().toString());
        // notificationCount is static and outlives this test, so it is reset to keep 4 from
        // leaking into other tests.
        FacebookLightApplication.notificationCount = 0;
    }

    @Test
    public void notificationIntentOpensItsUrl() {
        String link = "https://m.facebook.com/story.php?story_fbid=1";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent("from_notification").putExtra("url_from_notification", link)).setup();
        // The first URL comes through onCreate. Later ones go through newIntent on the same
        // instance.
        assertEquals(link, lastUrl(controller.get()));
        String other = "https://m.facebook.com/notifications.php";
        controller.newIntent(new Intent("from_notification").putExtra("url_from_notification", other));
        assertEquals(other, lastUrl(controller.get()));
        controller.newIntent(new Intent("from_notification")); // no URL: the page stays
        assertEquals(other, lastUrl(controller.get()));
    }

    @Test
    public void sharedTextGoesToNewsfeedAndImageToChat() {
        // In the share dialog that opens, item 0 sends to the newsfeed and item 1 to chat.
        MainActivity activity = start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "hello"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(FacebookLightApplication.isSharing);
        assertEquals("hello", FacebookLightApplication.sharingTextContent);
        assertEquals(FacebookLightApplication.FB_NEWSFEED_URL, lastUrl(activity));
        // The sharing flags are static and are reset by hand so the next share starts clear.
        FacebookLightApplication.isSharing = false;

        Uri image = Uri.parse("content://media/external/images/1");
        activity.onNewIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(FacebookLightApplication.isSharingImage);
        assertEquals(image.toString(), activity.getImagePaths().get(0));
        // Index 2 is the messages tab, where a shared image lands.
        assertEquals(2, activity.getCurrentIndex());
        FacebookLightApplication.isSharingImage = false;

        activity.onNewIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg")); // no stream came with it
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertFalse(FacebookLightApplication.isSharingImage);
        assertEquals(2, activity.getCurrentIndex());

        activity.onNewIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")); // to the newsfeed, no list
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // A multiple-image share with no stream list keeps the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesThroughTheWebView() {
        MainActivity activity = start(null);
        WebView webView = activity.findViewById(R.id.login_webview);
        webView.loadUrl("https://m.facebook.com/groups/1");
        shadowOf(webView).setCanGoBack(true);
        // Back first walks the WebView history. Only when the WebView cannot go back does the
        // activity finish.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
