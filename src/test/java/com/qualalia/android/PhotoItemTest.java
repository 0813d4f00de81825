package com.qualalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qualalia.android.adapter.FavoritesAdapter;
import com.qualalia.android.model.BgrApi;
import com.qualalia.android.model.BgrPhotoItem;
import com.qualalia.android.model.Tags;
import com.qualalia.android.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import jaltezo.facebook.lite.activity.FullscreenActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Issue 11, jobs 3 to 6: the wallpaper pager and what its pages do. */
@RunWith(RobolectricTestRunner.class)
public class PhotoItemTest {
    /**
     * Serves the files added below; its server is stopped in one test to make every fetch fail.
     */
    @Rule
    public WallpaperFolder folder = new WallpaperFolder();

    private ArrayList<BgrPhotoItem> items;
    private PhotoItemActivity activity;
    private ActivityController<PhotoItemActivity> controller;

    @Before
    public void serveWallpapers() throws Exception {
        folder.add("ann/sea-rocks.png", 1);
        // The markup is expected stripped ("Grey rocks"), and cc0 is expected shown as "Public
        // domain (CC0)".
        folder.write("ann/sea-rocks.properties", "description=<b>Grey</b> rocks\nlicense=cc0\n");
        folder.write("ann/user.properties", "homepage=http://ann.example\nlocation=Oslo\n");
        folder.add("ann/avatar.png", 1);
        folder.add("bob/sea-waves.png", 2);
        // The mp4 next to the png is what opensTheViewerTheVideoAndTheAuthor expects as the video
        // URL of sea waves.
        folder.add("bob/sea-waves.mp4", 2);
        folder.add("bob/forest.png", 3);
        // The tests rely on this order: index 0 is sea rocks and index 1 is sea waves.
        items = new ArrayList<>(BgrApi.getBgrService().listRecentPhotos().execute().body().getBgrPhotoItems());
    }

    private PhotoItemActivity open(int position) {
        // The activity takes its list from this static field; missingItemClosesThePager sets it to
        // null.
        PhotoItemActivity.bgrPhotoItems = items;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoItemActivity.class)
                .putExtra("bgr.photo.item.index", items.get(position)).putExtra("position", position);
        controller = Robolectric.buildActivity(PhotoItemActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    private View page() {
        ViewPager pager = activity.findViewById(R.id.pager);
        // For a position it already holds, instantiateItem returns that fragment, so this gives
        // the shown page's view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pagerShowsEachWallpapersDetails() throws Exception {
        open(0);
        ViewPager pager = activity.findViewById(R.id.pager);
        activity.findViewById(R.id.btnRight).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Idle lets the new page set up its toolbar menu before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((Toolbar) page().findViewById(R.id.toolbar)).getMenu().size()); // the menu is on the page shown
        activity.findViewById(R.id.btnLeft).performClick();
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((Toolbar) page().findViewById(R.id.toolbar)).getMenu().size());

        final View page = page();
        assertEquals("sea rocks", text(page, R.id.title));
        assertEquals("Grey rocks", text(page, R.id.description));
        assertEquals("Public domain (CC0)", text(page, R.id.license));
        // Nothing has been downloaded yet.
        assertEquals("0", text(page, R.id.download));
        assertEquals("ann", text(page, R.id.user_name));
        assertEquals("http://ann.example", text(page, R.id.user_homepage));
        assertEquals("Location: Oslo", text(page, R.id.user_location));
        ViewGroup tags = page.findViewById(R.id.tags);
        assertEquals(2, tags.getChildCount());
        assertEquals("#sea", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("#rocks", ((TextView) tags.getChildAt(1)).getText().toString());
        // The similar section appears only after its own load, so wait for it.
        WallpaperFolder.await(() -> page.findViewById(R.id.similar).getVisibility() == View.VISIBLE);
        RecyclerView similar = page.findViewById(R.id.similarRecycler);
        assertEquals(1, similar.getAdapter().getItemCount()); // sea waves shares the tag "sea"

        tags.getChildAt(0).performClick();
        Intent intent = next();
        assertEquals(TagsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("sea", ((Tags) intent.getParcelableExtra("key.tags")).getTag());
    }

    @Test
    public void favouriteButtonTogglesTheStoredFavouritesAndTheAdapterOpensThem() throws Exception {
        open(0);
        // Page 0 and page 1 are favoured; a second tap on page 1 then removes it, which leaves 1
        // of 2.
        page().findViewById(R.id.fabFavorite).performClick();
        activity.findViewById(R.id.btnRight).performClick();
        page().findViewById(R.id.fabFavorite).performClick();
        List<BgrPhotoItem> stored = new Gson().fromJson(AppPreferences.getFavPhotos(),
                new TypeToken<List<BgrPhotoItem>>() { }.getType());
        assertEquals(2, stored.size());
        page().findViewById(R.id.fabFavorite).performClick(); // a second tap removes it
        stored = new Gson().fromJson(AppPreferences.getFavPhotos(), new TypeToken<List<BgrPhotoItem>>() { }.getType());
        assertEquals(1, stored.size());
        // Adds a third item so that adapter row 1 is items.get(2).
        stored.add(items.get(2));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new FavoritesAdapter(new ArrayList<>(stored), host));
        host.setContentView(list);
        WallpaperFolder.await(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoItemActivity.class.getName(), intent.getComponent().getClassName());
        // The position is the index in the favourites list, not in the pager's list.
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(items.get(2).getId(), ((BgrPhotoItem) intent.getParcelableExtra("bgr.photo.item.index")).getId());
    }

    @Test
    public void downloadSharesAndSetsTheWallpaper() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(0);
        // The download is expected to request the "max" image URL.
        String max = items.get(0).getImagesHashMap().get("max").getUrl();
        shadowOf(activity).clickMenuItem(R.id.action_download);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(max), shadowOf(shadowOf(manager).getRequest(0)).getUri());
        // The file is placed directly in Downloads/Lite Download.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Lite Download"),
                new File(shadowOf(shadowOf(manager).getRequest(0)).getDestination().getPath()).getParentFile());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        WallpaperFolder.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The share goes through a chooser; its EXTRA_INTENT holds the ACTION_SEND.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        page().findViewById(R.id.btnWallpaper).performClick();
        WallpaperFolder.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        Intent done = next();
        assertEquals(SetWallpaperDoneActivity.class.getName(), done.getComponent().getClassName());
        SetWallpaperDoneActivity doneActivity = Robolectric.buildActivity(SetWallpaperDoneActivity.class, done).setup().get();
        assertEquals("sea rocks", doneActivity.collapsing.getTitle().toString());
        doneActivity.findViewById(R.id.doneButton).performClick();
        assertTrue(doneActivity.isFinishing());
        doneActivity = Robolectric.buildActivity(SetWallpaperDoneActivity.class, done).setup().get();
        // Clicks every ImageButton in the toolbar; the back arrow is one of them.
        for (int i = 0; i < doneActivity.toolbar.getChildCount(); i++) {
            if (doneActivity.toolbar.getChildAt(i) instanceof ImageButton) doneActivity.toolbar.getChildAt(i).performClick(); // back arrow
        }
        assertTrue(doneActivity.isFinishing());
    }

    @Test
    public void withoutTheDownloadManagerTheFileIsSavedInTheSubfolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(0);
        // Without the download manager, the app fetches the file itself; exactly one file must
        // land in the subfolder.
        WallpaperFolder.removeDownloadManager(activity);
        shadowOf(activity).clickMenuItem(R.id.action_download);
        WallpaperFolder.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("File saved in Download folder", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Lite Download").list().length);
    }

    @Test
    public void failedDownloadOrWallpaperIsReportedAndACancelledDownloadLetsTheDeviceSleep() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(0);
        WallpaperFolder.removeDownloadManager(activity);
        // From here every fetch fails.
        folder.server.stop();
        shadowOf(activity).clickMenuItem(R.id.action_download);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancelling the progress dialog must release the wake lock.
        shadowOf(progress).getOnCancelListener().onCancel(progress); // the user cancels
        WallpaperFolder.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        shadowOf(activity).clickMenuItem(R.id.action_download);
        WallpaperFolder.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error: "));
        page().findViewById(R.id.btnWallpaper).performClick();
        WallpaperFolder.await(() -> ShadowToast.getTextOfLatestToast().equals("Set wallpaper error"));
        assertEquals("Set wallpaper error", ShadowToast.getTextOfLatestToast());
        // A failed wallpaper must not start the done screen.
        assertNull(next());
    }

    @Test
    public void downloadWaitsForTheStoragePermission() {
        open(0);
        page().findViewById(R.id.btnDownload).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without the permission, no download is queued.
        assertEquals(0, shadowOf(manager).getRequestCount());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow grant comes before the callback, so the retried download sees the permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void opensTheViewerTheVideoAndTheAuthor() {
        open(1); // sea waves: a live wallpaper
        page().findViewById(R.id.header).performClick();
        Intent video = next();
        assertEquals(FullscreenActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra(FullscreenActivity.VIDEO_URL_KEY).endsWith("/files/bob/sea-waves.mp4"));

        page().findViewById(R.id.btnPreview).performClick();
        Intent viewer = next();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        PhotoViewerActivity viewerActivity = Robolectric.buildActivity(PhotoViewerActivity.class, viewer).setup().get();
        assertEquals(1, viewerActivity.pager.getCurrentItem());
        // The viewer gets all three items, opened at the pager's position 1.
        assertEquals(3, viewerActivity.pager.getAdapter().getCount());

        page().findViewById(R.id.user_name).performClick();
        Intent profile = next();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("bob", ((User) profile.getParcelableExtra("index.user")).getName());
    }

    @Test
    public void backFromASimilarWallpaperKeepsThePagersList() throws Exception {
        open(0);
        RecyclerView similar = page().findViewById(R.id.similarRecycler);
        WallpaperFolder.await(() -> similar.getChildCount() == 1);
        similar.getChildAt(0).performClick();
        // The similar wallpaper's screen is fully destroyed before returning to the first pager.
        Robolectric.buildActivity(PhotoItemActivity.class, next()).setup().pause().stop().destroy();
        // After the restart the pager must still hold all three items: two right taps reach index
        // 2.
        controller.pause().stop().restart().start().resume();
        activity.findViewById(R.id.btnRight).performClick();
        activity.findViewById(R.id.btnRight).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void missingItemClosesThePager() {
        // With a null list and no extras, the activity finishes and leaves the field null.
        PhotoItemActivity.bgrPhotoItems = null;
        activity = Robolectric.buildActivity(PhotoItemActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(PhotoItemActivity.bgrPhotoItems);
    }
}
