package com.qualalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.android.model.BgrApi;
import com.qualalia.android.model.BgrPhotoItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Issue 11, jobs 6 and 7: the tag and author screens, and PhotoDetailsActivity. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperScreensTest {
    @Rule
    public WallpaperFolder folder = new WallpaperFolder();

    private static List<BgrPhotoItem> recent() throws Exception {
        // Reads the recent list straight from the server the screens use.
        return BgrApi.getBgrService().listRecentPhotos().execute().body().getBgrPhotoItems();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void tagScreenListsTheTagsWallpapersPageByPage() throws Exception {
        // The sea images are 1 to 23 minutes old and forest is 0, so recent index 1 is the newest
        // sea image and its first tag is sea.
        for (int i = 0; i < 23; i++) folder.add("ann/sea-" + i + ".png", i + 1);
        folder.add("ann/forest.png", 0);
        BgrPhotoItem item = recent().get(1);
        final TagsActivity activity = Robolectric.buildActivity(TagsActivity.class,
                intent(TagsActivity.class).putExtra("key.tags", item.getTags().get(0))).setup().get();
        assertEquals("#sea", activity.getTitle().toString());
        // 23 items are loaded as a page of 20, then 3 more after scrolling to the end.
        WallpaperFolder.await(() -> activity.bgrPhotoItems.size() == 20);
        RecyclerView grid = activity.findViewById(R.id.photos);
        grid.scrollToPosition(19);
        WallpaperFolder.await(() -> activity.bgrPhotoItems.size() == 23);
        assertEquals(23, grid.getAdapter().getItemCount());
    }

    @Test
    public void authorScreenShowsTheAuthorAndTheirWallpapers() throws Exception {
        folder.add("ann/sea.png", 1);
        folder.add("ann/avatar.png", 1);
        // The properties file supplies the profile fields. avatar.png becomes the avatar and is
        // not counted among the wallpapers.
        folder.write("ann/user.properties", "homepage=http://ann.example\ndescription=Paints the sea\nlocation=Oslo\n");
        folder.add("bob/forest.png", 2);
        // Bob's forest is older, so recent index 0 is one of ann's items.
        BgrPhotoItem item = recent().get(0);
        final UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class,
                intent(UserProfileActivity.class).putExtra("index.user", item.getUser())).setup().get();
        assertEquals("ann", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        assertEquals("http://ann.example", ((TextView) activity.findViewById(R.id.user_homepage)).getText().toString());
        assertEquals("Paints the sea", ((TextView) activity.findViewById(R.id.user_description)).getText().toString());
        assertEquals("Location: Oslo", ((TextView) activity.findViewById(R.id.user_location)).getText().toString());
        assertTrue(item.getUser().getAvatar().getUrl().endsWith("/files/ann/avatar.png"));
        WallpaperFolder.await(() -> !activity.bgrPhotoItems.isEmpty());
        assertEquals(1, activity.bgrPhotoItems.size());
        assertEquals("sea", activity.bgrPhotoItems.get(0).getTitle());
    }

    @Test
    public void detailsScreenShowsOneItemAndActsOnIt() throws Exception {
        folder.add("ann/sea-waves.png", 1);
        // license=by is shown as "Attribution (CC BY)".
        folder.write("ann/sea-waves.properties", "license=by\n");
        BgrPhotoItem item = recent().get(0);
        // The static list is cleared so the viewer opened from the header holds only this item.
        PhotoViewerActivity.bgrPhotoItems = null;
        PhotoDetailsActivity activity = Robolectric.buildActivity(PhotoDetailsActivity.class,
                intent(PhotoDetailsActivity.class).putExtra("bgr.photo.item.index", item)).setup().get();
        assertEquals("sea waves", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Attribution (CC BY)", ((TextView) activity.findViewById(R.id.license)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.playVideo).getVisibility()); // a still wallpaper

        activity.findViewById(R.id.fabFavorite).performClick();
        assertTrue(AppPreferences.getFavPhotos().contains("sea waves"));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share text is the URL of the "max" image.
        assertEquals(item.getImagesHashMap().get("max").getUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.header).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        PhotoViewerActivity viewerActivity = Robolectric.buildActivity(PhotoViewerActivity.class, viewer).setup().get();
        assertEquals(1, viewerActivity.pager.getAdapter().getCount());

        activity.findViewById(R.id.btnWallpaper).performClick();
        // The wallpaper is set in the background. The done screen starting marks the end of that
        // work.
        WallpaperFolder.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(SetWallpaperDoneActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsScreenReportsAFailedDownloadOrWallpaperAndLetsACancelledDownloadSleep() throws Exception {
        folder.add("ann/sea-waves.png", 1);
        BgrPhotoItem item = recent().get(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoDetailsActivity activity = Robolectric.buildActivity(PhotoDetailsActivity.class,
                intent(PhotoDetailsActivity.class).putExtra("bgr.photo.item.index", item)).setup().get();
        // With no DownloadManager, the download runs in the app itself, which shows the progress
        // dialog and holds the wake lock checked below.
        WallpaperFolder.removeDownloadManager(activity);
        // With the server stopped, both the download and the wallpaper fail.
        folder.server.stop();
        shadowOf(activity).clickMenuItem(R.id.action_download);
        Dialog progress = ShadowDialog.getLatestDialog();
        shadowOf(progress).getOnCancelListener().onCancel(progress); // the user cancels
        // Cancelling must release the wake lock.
        WallpaperFolder.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        shadowOf(activity).clickMenuItem(R.id.action_download);
        // The second download is not cancelled, so it fails with an error toast.
        WallpaperFolder.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error: "));
        activity.findViewById(R.id.btnWallpaper).performClick();
        WallpaperFolder.await(() -> ShadowToast.getTextOfLatestToast().equals("Set wallpaper error"));
        assertEquals("Set wallpaper error", ShadowToast.getTextOfLatestToast());
        // A failed wallpaper does not start the done screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
