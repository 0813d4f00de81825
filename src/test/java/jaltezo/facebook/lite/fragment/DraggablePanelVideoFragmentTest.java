package jaltezo.facebook.lite.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.activity.FullscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9, job 4: the video panel, hosted as the program has no host for it. */
@RunWith(RobolectricTestRunner.class)
public class DraggablePanelVideoFragmentTest {

    private static final String VIDEO = "https://video.example/v.mp4";

    /**
     * Reads the panel's private player field by name. Renaming the field breaks this lookup at run
     * time, not at compile time.
     */
    private static Object player(DraggablePanelVideoFragment panel) {
        return ReflectionHelpers.getField(panel, "player");
    }

    /**
     * Adds the panel to a plain FragmentActivity's content view and commits it at once. The
     * panel's views and player therefore exist when this returns.
     */
    private static ActivityController<FragmentActivity> host(DraggablePanelVideoFragment panel) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        return controller;
    }

    @Test
    public void playsPausesCopiesSharesDownloadsAndZooms() {
        DraggablePanelVideoFragment panel = DraggablePanelVideoFragment.newInstance(VIDEO);
        ActivityController<FragmentActivity> controller = host(panel);
        FragmentActivity activity = controller.get();
        // Reads the media source and its uri from the player by reflection. The player must be
        // built on the url given to newInstance.
        Object source = ReflectionHelpers.getField(player(panel), "mediaSource");
        assertEquals(Uri.parse(VIDEO), ReflectionHelpers.getField(source, "uri"));
        assertTrue((boolean) ReflectionHelpers.getField(player(panel), "playWhenReady"));
        panel.onPauseVideo();
        assertFalse((boolean) ReflectionHelpers.getField(player(panel), "playWhenReady"));
        // Stopping the host must release the player. Starting it again must build a new one that
        // plays at once.
        controller.pause().stop();
        assertNull(player(panel));
        controller.start().resume();
        assertTrue((boolean) ReflectionHelpers.getField(player(panel), "playWhenReady"));

        activity.findViewById(R.id.buttonCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(VIDEO, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(VIDEO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.exo_download_button).performClick(); // no permission yet: asks
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // After the grant, the same click goes to the DownloadManager instead of asking again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.exo_download_button).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(VIDEO), shadowOf(shadowOf(manager).getRequest(0)).getUri());

        activity.findViewById(R.id.zoom_out).performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(VIDEO, zoom.getStringExtra(FullscreenActivity.VIDEO_URL_KEY));
    }

    @Test
    public void deniedBeforeTheExplanationAsksAgainAfterIt() {
        DraggablePanelVideoFragment panel = DraggablePanelVideoFragment.newInstance(VIDEO);
        FragmentActivity activity = host(panel).get();
        // With a rationale to show, the click must open the explanation dialog and request nothing
        // until its positive button is pressed.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.exo_download_button).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request after the explanation is posted, so the main looper is idled before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aFailedFallbackDownloadShowsTheErrorAndOpensNothing() throws Exception {
        // Port 1 on the loopback address accepts no connection, so the app's own download fails
        // quickly.
        DraggablePanelVideoFragment panel = DraggablePanelVideoFragment.newInstance("http://127.0.0.1:1/v.mp4");
        FragmentActivity activity = host(panel).get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).removeSystemService(Context.DOWNLOAD_SERVICE);
        activity.findViewById(R.id.exo_download_button).performClick(); // no download manager: the app's own task
        // The download runs off the main thread. This polls up to 100 times, 50 ms apart (about 5
        // s), idling the main looper so the result can close the dialog and post its toast.
        for (int i = 0; i < 100 && panel.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast must read exactly this, with nothing after the colon and space.
        assertEquals("Download error: ", ShadowToast.getTextOfLatestToast());
        // A failed download must not start any activity for the file.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
