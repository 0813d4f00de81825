package com.qualalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.qualalia.android.service.DownloadService;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** Issue 10, job 4: the com.qualalia photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {

    /**
     * Kept so a test can recreate or destroy the same activity it started.
     */
    private ActivityController<ViewerActivity> controller;
    private ViewerActivity activity;
    private PhotoViewerFragment fragment;

    /**
     * Every test passes at least two URLs because the viewer always opens at start_position 1, the
     * second URL.
     */
    private void start(String... urls) {
        Intent intent = new Intent("view_photo").putExtra("photo_url", new ArrayList<>(Arrays.asList(urls)))
                .putExtra("start_position", 1).putExtra("title_key", "Album")
                .putExtra("comment_link", "/story.php?id=9").putExtra("comment_count", "3");
        controller = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
        activity = controller.get();
        // Runs the work the activity posted during setup, so the fragment is attached before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PhotoViewerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.viewer_fragment_container);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time because
     * background results are posted there. On timeout it returns quietly and the assertion that
     * follows reports the failure.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        // The flag is static and outlives the activity, so it is reset to keep one test's viewer
        // from leaking into the next.
        ViewerActivity.isPhotoViewerShowing = false;
    }

    @Test
    public void swipesFromTheStartPositionAndTapTogglesTheBars() {
        start("https://cdn.example/1.jpg", "https://cdn.example/2.jpg");
        ViewPager pager = activity.findViewById(R.id.photo_viewer_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Position 1 is the second of the two photos.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Album", activity.getTitle().toString());

        // The first tap hides the action bar and the save button, and the second tap shows them
        // again.
        fragment.onPhotoClick();
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.save_image).getVisibility());
        fragment.onPhotoClick();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save_image).getVisibility());
    }

    @Test
    public void rotationKeepsOneViewer() {
        start("https://cdn.example/1.jpg", "https://cdn.example/2.jpg");
        // Recreating stands in for a rotation. Exactly one fragment afterwards means the restored
        // fragment is reused and no second viewer is added.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void saveQueuesTheCurrentPhotoForDownload() {
        start("https://cdn.example/1.jpg", "https://cdn.example/2.jpg");
        activity.findViewById(R.id.save_image).performClick(); // no permission yet: asked for
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Until permission is granted, a save click only asks for it.
        assertNull(shadowOf(activity).getNextStartedService());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.save_image).performClick();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("download_photos_by_urls", service.getAction());
        // Only the photo on screen, at position 1, is queued, not the whole album.
        assertEquals(Arrays.asList("https://cdn.example/2.jpg"), service.getStringArrayListExtra("download_ids"));
    }

    @Test
    public void nothingIsSavedWithoutNetwork() {
        start("https://cdn.example/1.jpg", "https://cdn.example/2.jpg");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.save_image).performClick();
        activity.findViewById(R.id.share_image).performClick();
        assertNull(shadowOf(activity).getNextStartedService());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareDownloadsThenSharesThroughTheFileProvider() throws Exception {
        MockWebServer server = new MockWebServer();
        // Two responses are queued because the pager loads the photo once and the share downloads
        // it again. Both bodies are the same, so their order does not matter.
        server.enqueue(new MockResponse().setBody("jpeg bytes")); // the pager's image loader
        server.enqueue(new MockResponse().setBody("jpeg bytes"));
        server.start();
        start("https://cdn.example/1.jpg", server.url("/p.jpg").toString());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_image).performClick();
        final Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The chooser wraps the real send intent in EXTRA_INTENT, and that intent carries the
        // content Uri in EXTRA_STREAM.
        Uri shared = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading through the content resolver shows the downloaded bytes can be reached through
        // the provider Uri.
        assertEquals("jpeg bytes", new Scanner(activity.getContentResolver().openInputStream(shared)).nextLine());
        server.shutdown();
    }

    @Test
    public void aShareEndingAfterTheViewerClosedStartsNothing() throws Exception {
        MockWebServer server = new MockWebServer();
        // The 300 ms body delay keeps the download running after the activity is destroyed below.
        server.enqueue(new MockResponse().setBody("jpeg bytes").setBodyDelay(300, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody("jpeg bytes").setBodyDelay(300, TimeUnit.MILLISECONDS));
        server.start();
        start("https://cdn.example/1.jpg", server.url("/p.jpg").toString());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_image).performClick();
        controller.pause().stop().destroy(); // the user leaves while the photo downloads
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Video");
        // Waits until the share's file exists in Downloads/Video and has content, meaning the
        // download has finished.
        waitFor(() -> saved.list() != null && saved.list().length == 1 && saved.listFiles()[0].length() > 0);
        // Gives the finished share time to post its result, which must not start a chooser for a
        // destroyed activity.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        server.shutdown();
    }

    @Test
    public void swipingPublishesThePhotoShownNotItsNeighbours() {
        start("https://cdn.example/1.jpg", "https://cdn.example/2.jpg", "https://cdn.example/3.jpg", "https://cdn.example/4.jpg");
        assertEquals("https://cdn.example/2.jpg", PhotoViewerFragment.photoUrl);
        ((ViewPager) activity.findViewById(R.id.photo_viewer_view_pager)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Jumping to page 3 without smooth scrolling also builds the neighbouring pages, yet the
        // static URL must match the page shown.
        assertEquals("https://cdn.example/4.jpg", PhotoViewerFragment.photoUrl);
        assertTrue(ViewerActivity.isPhotoViewerShowing);
    }

    @Test
    public void menuCopiesTheUrlAndAsksBeforeSettingTheWallpaper() {
        start("https://cdn.example/1.jpg", "https://cdn.example/2.jpg");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_copy_url));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://cdn.example/2.jpg", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // WallpaperManager itself cannot run here (Robolectric's shadow needs a newer framework)
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_set_wallpapers));
        // The wallpaper menu item only shows the instructions dialog at this point.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.wallpapers_instructions),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void commentsOpenTheWebViewOnTheCommentLink() {
        start("https://cdn.example/1.jpg", "https://cdn.example/2.jpg");
        View comments = activity.findViewById(R.id.comment_image);
        assertEquals(View.VISIBLE, comments.getVisibility());
        comments.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        // The relative comment_link is resolved to this absolute URL, and just_comment is set.
        assertEquals("https://m.facebook.com/story.php?id=9", intent.getStringExtra("url"));
        assertTrue(intent.getBooleanExtra("just_comment", false));
    }
}
