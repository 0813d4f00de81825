package jaltezo.facebook.lite.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.activity.DownloadedActivity;
import jaltezo.facebook.lite.activity.FullscreenActivity;
import jaltezo.facebook.lite.activity.ViewerActivity;
import jaltezo.facebook.lite.util.HostMediaStore;
import jaltezo.facebook.lite.util.MediaController;
import jaltezo.facebook.lite.util.PhotoPickerPhotoCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Issue 8, jobs 4 and 5: the photo and video grids of the downloaded-media screen. */
@RunWith(RobolectricTestRunner.class)
public class PickerFragmentsTest {
    /**
     * A fresh media store for each test. The files added to it are what the grids list.
     */
    private HostMediaStore media;
    private DownloadedActivity activity;

    @Before
    public void setUp() throws Exception {
        // The selections are static lists, so they would carry over from one test to the next
        // unless cleared here.
        media = HostMediaStore.register();
        PhotoPickerFragment.selectedPhotos.clear();
        VideoPickerFragment.selectedVideos.clear();
    }

    /** Opens the screen on the tab and returns that tab's grid once its cells are laid out. */
    private <T extends Fragment> T grid(final Class<T> type, String action, final int cells) throws Exception {
        // The intent action, "photos" or "videos", picks the tab the screen opens on.
        activity = Robolectric.buildActivity(DownloadedActivity.class, new Intent(action)).setup().get();
        final Fragment[] found = new Fragment[1];
        // The grids load on another thread. This polls until a fragment of the type has a view and
        // its recycler holds exactly the given number of children. With 0 cells it waits only for
        // the view.
        HostMediaStore.await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null && recycler(found[0]).getChildCount() == cells;
        });
        return type.cast(found[0]);
    }

    private static ViewGroup recycler(Fragment f) {
        // Any fragment that is not a PhotoPickerFragment is cast as a VideoPickerFragment.
        return f instanceof PhotoPickerFragment ? ((PhotoPickerFragment) f).recyclerView : ((VideoPickerFragment) f).recyclerView;
    }

    private static PhotoPickerPhotoCell cell(Fragment f, int position) {
        // The position is an index among laid-out children. It matches the list position only
        // while every cell is on screen, as with these small grids.
        return (PhotoPickerPhotoCell) recycler(f).getChildAt(position);
    }

    /** A copy of a grid's list that notes the thread that clears it. */
    private static ArrayList<MediaController.PhotoEntry> noting(List<MediaController.PhotoEntry> entries, final Thread[] clearedOn) {
        // An anonymous subclass whose clear records the calling thread. The grid must empty its
        // list on the main thread, where its adapter reads it.
        return new ArrayList<MediaController.PhotoEntry>(entries) {
            @Override
            public void clear() {
                clearedOn[0] = Thread.currentThread();
                super.clear();
            }
        };
    }

    /**
     * Presses the latest dialog's positive button, then idles the main looper so the posted delete
     * work runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void photoTapOpensTheViewerOnTheWholeListAndItsResultRemovesTheDeleted() throws Exception {
        // Two photos, a then b. Tapping the second must open the viewer on the whole list at
        // position 1.
        File a = media.add("Lite Download", "a.jpg", false);
        File b = media.add("Lite Download", "b.jpg", false);
        PhotoPickerFragment photos = grid(PhotoPickerFragment.class, "photos", 2);
        assertTrue(cell(photos, 0).photoImage.getDrawable() != null); // thumbnail (or its placeholder)

        cell(photos, 1).photoImage.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("view_photo", viewer.getAction());
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), viewer.getStringArrayListExtra("photo_url"));
        assertEquals(1, viewer.getIntExtra("start_position", -1));

        // The viewer returns the deleted paths under "urls". The grid drops those entries, which
        // leaves only b.
        shadowOf(activity).receiveResult(viewer, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(a.getPath()))));
        assertEquals(1, photos.photos.size());
        assertEquals(b.getPath(), photos.photos.get(0).path);
    }

    @Test
    public void photoSelectionSharesThroughTheFileProviderAndDeletesAfterItsConfirm() throws Exception {
        File a = media.add("Lite Download", "a.jpg", false);
        File b = media.add("Lite Download", "b.jpg", false);
        File c = media.add("Lite Download", "c.jpg", false);
        PhotoPickerFragment photos = grid(PhotoPickerFragment.class, "photos", 3);
        // Share stays disabled while nothing is selected.
        assertFalse(photos.bottomLayout.shareButton.isEnabled());
        // Cells 0 and 2 are selected, so the second shared uri is c's.
        cell(photos, 0).checkFrame.performClick();
        cell(photos, 2).checkFrame.performClick();
        assertTrue(cell(photos, 2).checkBox.isSelected());

        photos.bottomLayout.shareButton.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("jaltezo.facebook.lite.fileprovider", uris.get(1).getAuthority());
        // The stored file's first line is its name, so reading "c.jpg" shows the provider uri
        // resolves to that file.
        assertEquals("c.jpg", new Scanner(activity.getContentResolver().openInputStream(uris.get(1))).nextLine());

        photos.bottomLayout.deleteButton.performClick();
        confirm();
        assertEquals(1, photos.photos.size());
        // Only the selected files leave the disk and the store. The unselected b stays.
        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists());
        assertEquals(1, media.size());
    }

    @Test
    public void deleteAllFromTheMenuEmptiesEachGridOnTheMainThreadAndShowsTheEmptyText() throws Exception {
        File a = media.add("Lite Download", "a.jpg", false);
        final PhotoPickerFragment photos = grid(PhotoPickerFragment.class, "photos", 1);
        assertEquals(View.GONE, photos.emptyView.getVisibility());
        Thread[] clearedOn = new Thread[1];
        // The noting list is swapped in before Delete all, so the thread that clears it is
        // captured.
        photos.photos = noting(photos.photos, clearedOn);
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        confirm();
        HostMediaStore.await(() -> photos.emptyView.getVisibility() == View.VISIBLE);
        assertFalse(a.exists());
        assertEquals(0, media.size());
        assertEquals(Looper.getMainLooper().getThread(), clearedOn[0]); // the thread the grid reads it on

        File v = media.add("Lite Download", "v.mp4", true);
        final VideoPickerFragment videos = grid(VideoPickerFragment.class, "videos", 1);
        videos.videos = noting(videos.videos, clearedOn);
        // Reset so this check sees only the video grid's clear.
        clearedOn[0] = null;
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        confirm();
        HostMediaStore.await(() -> videos.emptyView.getVisibility() == View.VISIBLE);
        assertFalse(v.exists());
        assertEquals(Looper.getMainLooper().getThread(), clearedOn[0]);
    }

    @Test
    public void anEntryWhoseOnlyFileIsItsThumbnailKeepsItAfterADeselect() throws Exception {
        File a = media.add("Lite Download", "a.jpg", false);
        PhotoPickerFragment photos = grid(PhotoPickerFragment.class, "photos", 1);
        // Leaves the entry with a thumbnail path and no path. Selecting and then deselecting must
        // keep that file, and the viewer must receive it as the photo.
        photos.photos.get(0).thumbPath = a.getPath();
        photos.photos.get(0).path = null;
        cell(photos, 0).checkFrame.performClick();
        cell(photos, 0).checkFrame.performClick();
        cell(photos, 0).photoImage.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(a.getPath()), viewer.getStringArrayListExtra("photo_url"));

        File v = media.add("Lite Download", "v.mp4", true);
        VideoPickerFragment videos = grid(VideoPickerFragment.class, "videos", 1);
        videos.videos.get(0).thumbPath = v.getPath();
        videos.videos.get(0).path = null;
        cell(videos, 0).checkFrame.performClick();
        cell(videos, 0).checkFrame.performClick();
        cell(videos, 0).photoImage.performClick();
        viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(v.getPath()), viewer.getStringArrayListExtra("photo_url"));
    }

    @Test
    public void anEmptyAlbumShowsItsEmptyText() throws Exception {
        // With an empty album the grid waits for zero cells, that is, only for its view.
        VideoPickerFragment videos = grid(VideoPickerFragment.class, "videos", 0);
        assertEquals(View.VISIBLE, videos.emptyView.getVisibility());
        // The empty view's second child holds the message text.
        assertEquals("No downloaded videos", ((TextView) videos.emptyView.getChildAt(1)).getText().toString());
    }

    @Test
    public void videoTapPlaysItAndTheSelectionIsSharedAndDeleted() throws Exception {
        File v = media.add("Lite Download", "v.mp4", true);
        File w = media.add("Lite Download", "w.mp4", true);
        VideoPickerFragment videos = grid(VideoPickerFragment.class, "videos", 2);
        // The "videos" action opens the second tab, index 1.
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        // The duration shows as minutes and two-digit seconds: 125 s reads 2:05.
        assertEquals("2:05", cell(videos, 0).videoTextView.getText().toString());

        cell(videos, 1).photoImage.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(w.getPath(), player.getStringExtra(FullscreenActivity.VIDEO_URL_KEY));

        cell(videos, 0).checkFrame.performClick();
        videos.bottomLayout.shareButton.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", share.getType());
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        videos.bottomLayout.deleteButton.performClick();
        confirm();
        assertFalse(v.exists());
        assertEquals(1, videos.videos.size());
        assertEquals(1, media.size());
    }
}
