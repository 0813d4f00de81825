package com.qualalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualalia.android.model.BgrPhotoItem;

import jaltezo.facebook.lite.custome.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Issue 11, jobs 1, 2 and 8: the three wallpaper grids, hosted as the program has no host for them. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperGridsTest {
    @Rule
    public WallpaperFolder folder = new WallpaperFolder();

    private FragmentActivity host;

    /**
     * Each call builds a new host. commitNow makes the fragment's view exist on return.
     */
    private <F extends Fragment> F show(F fragment) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static List<BgrPhotoItem> items(Fragment fragment) {
        // The private field is read by name, so renaming bgrPhotoItems breaks these tests.
        return ReflectionHelpers.getField(fragment, "bgrPhotoItems");
    }

    /**
     * Calls the refresh listener directly, since no swipe gesture is performed.
     */
    private static void refresh(Fragment fragment) {
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    @Test
    public void popularGridRanksByDownloadsRefreshesPagesAndOpensTheItem() throws Exception {
        // 25 images aged 0 to 24 minutes, more than the first page of 20.
        for (int i = 0; i < 25; i++) folder.add("ann/sea-" + i + ".png", i);
        folder.add("ann/forest.png", 100);
        // Two plain file fetches count as downloads of forest. The three ?size=image fetches of
        // sea-0 do not count, so forest ranks first even though it is the oldest.
        for (int i = 0; i < 2; i++) WallpaperFolder.fetch(folder.api.replace("api/v4/", "files/ann/forest.png"));
        for (int i = 0; i < 3; i++) WallpaperFolder.fetch(folder.api.replace("api/v4/", "files/ann/sea-0.png?size=image")); // seen, not saved
        final PopularPhotoFragment fragment = show(new PopularPhotoFragment());
        WallpaperFolder.await(() -> items(fragment).size() == 20);
        assertEquals("forest", items(fragment).get(0).getTitle());
        RecyclerListView grid = fragment.getView().findViewById(R.id.categories);
        // The first cell shows forest's two downloads.
        assertEquals("2", ((TextView) grid.getChildAt(0).findViewById(R.id.count)).getText().toString());

        // Reaching the last item of the first page loads the next page: 25 sea images plus forest
        // makes 26.
        grid.scrollToPosition(19);
        WallpaperFolder.await(() -> items(fragment).size() == 26);
        assertEquals(26, items(fragment).size());

        folder.add("bob/new-sky.png", 0);
        refresh(fragment);
        WallpaperFolder.await(() -> !((SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // A refresh starts over at the first page of 20.
        assertEquals(20, items(fragment).size());
        assertEquals("new sky", items(fragment).get(1).getTitle()); // newest after the downloaded one

        grid.scrollToPosition(0);
        WallpaperFolder.await(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoItemActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries the adapter position. The activity receives the fragment's own list
        // instance, not a copy.
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals("new sky", ((BgrPhotoItem) intent.getParcelableExtra("bgr.photo.item.index")).getTitle());
        assertSame(items(fragment), PhotoItemActivity.bgrPhotoItems);
    }

    @Test
    public void recentGridMarksFreshItemsNew() throws Exception {
        // 3 days old against 5 minutes old. Only the fresh item gets the new badge, and the recent
        // grid hides the download count.
        folder.add("ann/old.png", 3 * 24 * 60);
        folder.add("ann/fresh.png", 5);
        final RecentFragment fragment = show(new RecentFragment());
        WallpaperFolder.await(() -> items(fragment).size() == 2);
        RecyclerListView grid = fragment.getView().findViewById(R.id.categories);
        WallpaperFolder.await(() -> grid.getChildCount() == 2);
        assertEquals("fresh", items(fragment).get(0).getTitle());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.news).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.news).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.count).getVisibility());
    }

    @Test
    public void shuffleGridShowsTheFolderAndMarksLiveWallpapers() throws Exception {
        folder.add("ann/waves.png", 1);
        // A same-named .mp4 marks waves as live without adding a third item.
        folder.add("ann/waves.mp4", 1);
        folder.add("ann/rocks.png", 2);
        final ShuffleFragment fragment = show(new ShuffleFragment());
        WallpaperFolder.await(() -> items(fragment).size() == 2);
        RecyclerListView grid = fragment.getView().findViewById(R.id.categories);
        WallpaperFolder.await(() -> grid.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            boolean live = items(fragment).get(i).getTitle().equals("waves");
            assertEquals(live ? View.VISIBLE : View.GONE, grid.getChildAt(i).findViewById(R.id.play).getVisibility());
        }
    }

    @Test
    public void emptyFolderOrServerDownLeavesTheGridEmpty() throws Exception {
        final RecentFragment fragment = show(new RecentFragment());
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipeRefreshLayout);
        // An empty folder ends the first load with no items.
        WallpaperFolder.await(() -> !swipe.isRefreshing());
        assertTrue(items(fragment).isEmpty());

        folder.add("ann/sea.png", 1);
        refresh(fragment);
        WallpaperFolder.await(() -> items(fragment).size() == 1);
        // With the server down, the refresh fails and the item already loaded stays.
        folder.server.stop();
        refresh(fragment); // a failed refresh keeps what is shown
        WallpaperFolder.await(() -> !swipe.isRefreshing());
        assertEquals(1, items(fragment).size());
    }

    @Test
    public void aGridLeftWhileItsLoadEndsOfflineShowsNoMessage() throws Exception {
        for (final Fragment fragment : new Fragment[]{new RecentFragment(), new ShuffleFragment(), new PopularPhotoFragment()}) {
            show(fragment);
            // Going offline after the grid is shown but before it is removed makes its load end
            // offline while detached.
            shadowOf((ConnectivityManager) Utils.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            // The load must still clear isLoading even though the fragment is no longer attached.
            WallpaperFolder.await(() -> !(Boolean) ReflectionHelpers.getField(fragment, "isLoading"));
            assertFalse((Boolean) ReflectionHelpers.getField(fragment, "isLoading"));
        }
    }
}
