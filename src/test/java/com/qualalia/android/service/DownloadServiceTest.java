package com.qualalia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.qualalia.android.AppSession;
import com.qualalia.android.DownloadedActivity;
import com.qualalia.android.R;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;

import jaltezo.facebook.lite.util.HostMediaStore;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

/** Issue 8, job 1: saving photos through DownloadService. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The public Downloads/Lite Download folder the service saves into. The tests count its files.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Lite Download");

    /** Starts the service with the URLs as com.qualalia PhotoViewerFragment.downloadPhoto does. */
    private Intent startedWith(String... urls) {
        // The same intent the photo viewer sends: the action, the URL list under "download_ids"
        // and an empty owner name.
        Intent intent = new Intent(app, DownloadService.class);
        intent.setAction("download_photos_by_urls");
        intent.putStringArrayListExtra("download_ids", new ArrayList<>(Arrays.asList(urls)));
        intent.putExtra("user_owner_name_key", "");
        app.startService(intent);
        Intent started = shadowOf(app).getNextStartedService();
        // resolveService returns null unless the service is declared in the manifest.
        assertNotNull(app.getPackageManager().resolveService(started, 0)); // declared in the manifest
        return started;
    }

    /**
     * Downloads finish off the main thread, so this polls until a notification with exactly this
     * text is posted. The last match wins.
     */
    private Notification posted(final String text) throws Exception {
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] found = new Notification[1];
        HostMediaStore.await(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void downloadsEachUrlAndOpensTheDownloadedPhotos() throws Exception {
        // The session cookie must reach each download request, as checked below.
        AppSession.CURRENT.setCookie("c_user=1; xs=2");
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("first"));
        server.enqueue(new MockResponse().setBody("second"));
        server.start();
        // create() then startCommand with flags 0 and start id 1.
        DownloadService service = Robolectric.buildService(DownloadService.class,
                startedWith(server.url("/a.jpg").toString(), server.url("/b.png").toString())).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // Waiting for the completion notification ensures both files are written before the folder
        // is listed.
        Notification complete = posted("Download complete");
        assertEquals("Downloading 2 photos ", complete.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("c_user=1; xs=2", server.takeRequest().getHeader("cookie"));
        File[] files = folder.listFiles();
        // Sorts by the last four characters of the name: ".jpg" sorts before ".png", so the a.jpg
        // body comes first whatever order the listing uses.
        Arrays.sort(files, (a, b) -> a.getName().substring(a.getName().length() - 4).compareTo(b.getName().substring(b.getName().length() - 4)));
        assertEquals(2, files.length);
        assertEquals("first", new Scanner(files[0]).nextLine());
        assertEquals("second", new Scanner(files[1]).nextLine());
        server.shutdown();

        // the media scanner indexes what was saved; the notification opens the photos tab
        HostMediaStore media = HostMediaStore.register();
        // Hands each path the scanner was given to the host media store, so the downloaded screen
        // can find the files.
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            media.scanned(path, false);
        }
        Intent open = shadowOf(complete.contentIntent).getSavedIntent();
        assertEquals(DownloadedActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("photos", open.getAction());
        final DownloadedActivity activity = Robolectric.buildActivity(DownloadedActivity.class, open).setup().get();
        // The pager's adapter is set only after the media load finishes.
        HostMediaStore.await(() -> ((ViewPager) activity.findViewById(R.id.myDownloadedPager)).getAdapter() != null);
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals(2, activity.photos.size());
    }

    @Test
    public void aFailedUrlEndsInTheErrorAndTheNextDownloadStillRuns() throws Exception {
        AppSession.CURRENT.setCookie("c_user=1; xs=2");
        MockWebServer server = new MockWebServer();
        // Responses are served in order. The first request gets this 404 with an HTML body.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("<html>Not Found</html>"));
        server.enqueue(new MockResponse().setBody("photo"));
        server.start();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                startedWith(server.url("/a.jpg").toString())).create().startCommand(0, 1);
        posted("Error!");
        assertEquals(0, folder.listFiles().length); // the error page is not saved as the photo

        // Same service, start id 2: after an error a new command still downloads and gets the next
        // queued response.
        service.withIntent(startedWith(server.url("/c.jpg").toString())).startCommand(0, 2);
        posted("Download complete");
        assertEquals(1, folder.listFiles().length);
        assertEquals("photo", new Scanner(folder.listFiles()[0]).nextLine());
        server.shutdown();
    }
}
