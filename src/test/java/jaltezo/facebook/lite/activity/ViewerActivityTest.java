package jaltezo.facebook.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.fragment.PhotoViewerFragment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Issue 3, job 6: the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {

    /**
     * Idling after setup lets fragment transactions and pager pages settle before checks.
     */
    private static ViewerActivity start(Intent intent) {
        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void viewPhotoShowsThePhotos() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("https://scontent.example/1.jpg", "https://scontent.example/2.jpg"));
        // "photo_url" holds a list for view_photo and a single string for the link actions.
        // start_position picks the first page shown.
        ViewerActivity activity = start(new Intent("view_photo").putExtra("photo_url", urls)
                .putExtra("start_position", 1).putExtra("title_key", "Album"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.viewer_container) instanceof PhotoViewerFragment);
        ViewPager pager = activity.findViewById(R.id.photo_viewer_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Album", activity.getTitle().toString());

        // The first call hides the bar. After the second call and a second of looper time, the bar
        // is shown again.
        activity.hideToolBar();
        assertFalse(activity.getSupportActionBar().isShowing());
        activity.hideToolBar();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(activity.getSupportActionBar().isShowing());

        // no storage permission yet: saving asks for it
        activity.findViewById(R.id.save_image).performClick();
        // Without the permission, saving asks for it instead of downloading.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void swipingPublishesThePhotoShownNotItsNeighbours() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("https://scontent.example/1.jpg",
                "https://scontent.example/2.jpg", "https://scontent.example/3.jpg", "https://scontent.example/4.jpg"));
        ViewerActivity activity = start(new Intent("view_photo").putExtra("photo_url", urls));
        // photoUrl is static and follows the page shown, not the neighbours the pager builds
        // beside it.
        assertEquals(urls.get(0), PhotoViewerFragment.photoUrl);
        ((ViewPager) activity.findViewById(R.id.photo_viewer_view_pager)).setCurrentItem(2, false);
        // Jumps without smooth scrolling. Idling delivers the page change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(urls.get(2), PhotoViewerFragment.photoUrl);
        assertTrue(ViewerActivity.isPhotoViewerShowing);
    }

    @Test
    public void viewLinkAndMessageLinkShowTheWebView() {
        ViewerActivity activity = start(new Intent("view_link").putExtra("photo_url", "https://m.facebook.com/story.php?id=1"));
        WebView webView = activity.findViewById(R.id.login_webview);
        assertEquals("https://m.facebook.com/story.php?id=1", shadowOf(webView).getLastLoadedUrl());

        ArrayList<String> shared = new ArrayList<>(Arrays.asList("content://media/external/images/1"));
        // For view_message_link, user_id becomes the partner id. The share_images_key list reaches
        // getImagePaths when iszharing names the multi-image share.
        activity = start(new Intent("view_message_link").putExtra("photo_url", "https://m.facebook.com/messages/read/?tid=5")
                .putExtra("user_id", 5L).putExtra("iszharing", "share_multi_image_action").putExtra("share_images_key", shared));
        webView = activity.findViewById(R.id.login_webview);
        assertEquals("https://m.facebook.com/messages/read/?tid=5", shadowOf(webView).getLastLoadedUrl());
        assertEquals(shared, activity.getImagePaths());
        assertEquals(5L, activity.retrieveCurrentFragment().returnPartnerId());
    }

    @Test
    public void viewPhotoDownloadsAndSharesTheCurrentPhoto() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("jpeg bytes")); // the pager's image loader
        // This reply serves the share download. The save through DownloadManager is only recorded
        // by the shadow and fetches nothing.
        server.enqueue(new MockResponse().setBody("jpeg bytes"));
        server.start();
        String photo = server.url("/p.jpg").toString();
        ViewerActivity activity = start(new Intent("view_photo")
                .putExtra("photo_url", new ArrayList<>(Arrays.asList("https://scontent.example/1.jpg", photo))).putExtra("start_position", 1));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.save_image).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(photo, shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());

        activity.findViewById(R.id.share_image).performClick(); // downloaded first, then shared
        Intent chooser = null;
        // The share download finishes off the main thread, so the looper is polled for up to 100 ×
        // 50 ms = 5 s.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI opens through the content resolver and holds the downloaded bytes.
        assertEquals("jpeg bytes", new java.util.Scanner(activity.getContentResolver().openInputStream(shared)).nextLine());
        server.shutdown();
    }

    @Test
    public void aFailedShareDownloadShowsTheErrorAndSharesNothing() throws Exception {
        ViewerActivity activity = start(new Intent("view_photo")
                .putExtra("photo_url", new ArrayList<>(Arrays.asList("http://127.0.0.1:1/p.jpg"))));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_image).performClick();
        for (int i = 0; i < 100 && !"Download error: ".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast must match this text exactly, and no chooser may start.
        assertEquals("Download error: ", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
