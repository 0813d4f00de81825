package com.qualalia.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jaltezo.facebook.lite.util.HostMediaStore;
import jaltezo.facebook.lite.util.MediaController;
import jaltezo.facebook.lite.util.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Issue 8, job 2: the com.qualalia downloaded-media screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedActivityTest {

    @Test
    public void listsTheLiteDownloadMediaAndOpensVideosForItsAction() throws Exception {
        HostMediaStore media = HostMediaStore.register();
        File video = media.add("Lite Download", "v.mp4", true);
        media.add("Camera", "c.mp4", true);
        media.add("Lite Download", "p.jpg", false);
        // Camera items are left out. Below, one video is expected, and two photos: p.jpg and the
        // subfolder's a.jpg.
        media.add("Lite Download/Ann", "a.jpg", false); // an owner's folder inside the download folder
        media.add("Camera", "c.jpg", false);

        ActivityController<DownloadedActivity> controller = Robolectric.buildActivity(DownloadedActivity.class, new Intent("videos")).setup();
        final DownloadedActivity activity = controller.get();
        // The albums load on a background thread; wait for the pager's adapter before rotating.
        HostMediaStore.await(() -> ((ViewPager) activity.findViewById(R.id.myDownloadedPager)).getAdapter() != null);
        RuntimeEnvironment.setQualifiers("+land"); // rotated: both grids stay filled
        controller.configurationChange();
        // 3 = one video plus two photos across both grids of the recreated activity.
        assertEquals(3, HostMediaStore.gridItems(controller.get().findViewById(R.id.myDownloadedPager)));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The "videos" action selects tab 1.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("All Videos", tabs.getTabAt(1).getText().toString());
        assertEquals(1, activity.videos.size());
        assertEquals(video.getPath(), activity.videos.get(0).path);
        assertEquals(2, activity.photos.size());
    }

    @Test
    public void videosAskedForWhileTheAlbumsLoadWaitForTheTabs() throws Exception {
        HostMediaStore.register();
        final DownloadedActivity activity = Robolectric.buildActivity(DownloadedActivity.class, new Intent("photos")).create().get();
        // The request comes in before any tab exists; the test passes only once both tabs appear.
        activity.onNewIntent(new Intent("videos")); // the load has not answered: no tabs yet
        HostMediaStore.await(() -> ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount() == 2);
    }

    @Test
    public void aClosedScreenNoLongerTakesAlbumLoads() {
        ActivityController<DownloadedActivity> controller = Robolectric.buildActivity(DownloadedActivity.class, new Intent("photos")).setup();
        DownloadedActivity activity = controller.get();
        // After destroy the screen must no longer observe, so the post below leaves its photos
        // unchanged.
        controller.pause().stop().destroy();
        int photos = activity.photos.size();
        MediaController.AlbumEntry album = new MediaController.AlbumEntry("Lite Download");
        album.photos.add(new MediaController.PhotoEntry(7, "/sdcard/Download/Lite Download/q.jpg", false, 0));
        // Posted with the screen's own guid, so only the removed observer keeps the photo out.
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.albumsDidLoaded,
                activity.classGuid, new ArrayList<>(Arrays.asList(album)), null, new ArrayList<>());
        assertEquals(photos, activity.photos.size());
    }
}
