package jaltezo.facebook.lite.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.util.HostMediaStore;
import jaltezo.facebook.lite.util.MediaController;
import jaltezo.facebook.lite.util.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** Issue 8, job 3: the jaltezo downloaded-media screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedActivityTest {

    /**
     * Stores the theme, registers media with one photo and one video in Lite Download, builds the
     * activity and waits for the pager adapter. The media load finishes off the main thread.
     */
    private static ActivityController<DownloadedActivity> start(String theme, Intent intent) throws Exception {
        // commit() writes synchronously, so the theme is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("theme_pref", theme).commit();
        HostMediaStore media = HostMediaStore.register();
        // The closing flag of add marks the entry as a video: one photo, one video.
        media.add("Lite Download", "p.jpg", false);
        media.add("Lite Download", "v.mp4", true);
        final ActivityController<DownloadedActivity> controller = Robolectric.buildActivity(DownloadedActivity.class, intent).setup();
        HostMediaStore.await(() -> ((ViewPager) controller.get().findViewById(R.id.myDownloadedPager)).getAdapter() != null);
        return controller;
    }

    /**
     * Assumes the view's background is a ColorDrawable. Any other background throws
     * ClassCastException.
     */
    private static int color(DownloadedActivity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void nightThemeAndTheVideosActionThroughANewIntent() throws Exception {
        ActivityController<DownloadedActivity> controller = start("night_theme", new Intent("photos"));
        DownloadedActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(1, activity.photos.size());
        assertEquals(1, activity.videos.size());
        // The night theme paints both the toolbar and the tabs 0xff303030.
        assertEquals(0xff303030, color(activity, R.id.toolbar));
        assertEquals(0xff303030, color(activity, R.id.tabs));

        // A new intent to the running activity switches tabs by its action: "videos" selects tab
        // 1.
        controller.newIntent(new Intent("videos"));
        assertEquals(1, tabs.getSelectedTabPosition());
        RuntimeEnvironment.setQualifiers("+land"); // rotated: both grids stay filled
        // After rotating to landscape the recreated pager still shows 2 grid items, the photo and
        // the video.
        controller.configurationChange();
        assertEquals(2, HostMediaStore.gridItems(controller.get().findViewById(R.id.myDownloadedPager)));
    }

    @Test
    public void themeColourOnTheActionBarAndVideosTabForItsAction() throws Exception {
        DownloadedActivity activity = start("twitter_theme", new Intent("videos")).get();
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals(0xff55acee, color(activity, R.id.toolbar));
        // Under this theme only the toolbar takes the theme colour, and the tabs stay white.
        assertEquals(0xffffffff, color(activity, R.id.tabs));
    }

    @Test
    public void aClosedScreenNoLongerTakesAlbumLoads() throws Exception {
        ActivityController<DownloadedActivity> controller = start("night_theme", new Intent("photos"));
        DownloadedActivity activity = controller.get();
        // A destroyed screen must no longer react to album loads, so the count below stays the
        // same.
        controller.pause().stop().destroy();
        int photos = activity.photos.size();
        MediaController.AlbumEntry album = new MediaController.AlbumEntry("Lite Download");
        album.photos.add(new MediaController.PhotoEntry(7, "/sdcard/Download/Lite Download/q.jpg", false, 0));
        // Posted with the activity's own guid and one extra photo. Only the registration decides
        // whether it would be added.
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.albumsDidLoaded,
                activity.notificationClassGuid, new ArrayList<>(Arrays.asList(album)), null, new ArrayList<>());
        assertEquals(photos, activity.photos.size());
    }
}
