/*
 * Runs queued download requests in the background, one intent at a time. onStartCommand puts the
 * service in the foreground with a notification before each intent is queued, and onHandleIntent
 * then handles it on the worker thread. For both URL actions it walks the listed URLs, updates a
 * progress notification and calls downloadPhotosByUrl for each URL. That method fetches the URL
 * with the session cookie, writes it under Downloads/Lite Download/<owner folder> and asks the
 * media scanner to index the file. The static notification id is shared: each start bumps it, and
 * the progress, error and completion notices derive from it. downloadVideoByDownloadManager
 * instead hands a URL to the system DownloadManager.
 */
package com.qualalia.android.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qualalia.android.AppSession;
import com.qualalia.android.DownloadedActivity;
import com.qualalia.android.FacebookPhotoDownloader;
import com.qualalia.android.R;
import jaltezo.facebook.lite.custome.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class DownloadService extends IntentService {
    /**
     * Extra key for the owner name, used both in the notification title and, after sanitising, as
     * the subfolder name.
     */
    public static final String USER_OWNER_NAME_KEY = "user_owner_name_key";
    /**
     * Extra key for an ArrayList<String>; each entry is passed on as a URL.
     */
    public static final String DOWNLOAD_IDS_KEY = "download_ids";

    /**
     * Not matched by the branch in onHandleIntent, so an intent with this action goes straight to
     * the completion notice with action "photos".
     */
    public static final String DOWNLOAD_PHOTOS_BY_IDS_ACTION = "download_photos_by_ids";
    public static final String DOWNLOAD_PHOTOS_BY_URLS_ACTION = "download_photos_by_urls";
    /**
     * Handled like the photo URL action; only the title word and the DownloadedActivity action
     * differ.
     */
    public static final String DOWNLOAD_VIDEO_BY_URLS_ACTION = "download_video_by_urls";

    /**
     * Incremented on each start command, so each batch's progress notice uses a new id.
     */
    private static int ONGOING_NOTIFICATION_ID = 100;

    /**
     * The no-arg constructor below is the one the system calls; the name labels the IntentService
     * worker thread.
     */
    public DownloadService(String name) {
        super(name);
    }

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Runs on the main thread for each startService call, before the intent is queued for
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        ONGOING_NOTIFICATION_ID++;
        Toast.makeText(getApplicationContext(), R.string.in_progress, Toast.LENGTH_LONG).show();
        try {
            // A null intent throws here; the exception is caught below, so the service is then not
            // made foreground.
            Intent notificationIntent = new Intent(this, Class.forName(intent.getComponent().getClassName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            NotificationManager mNotifyManager =   (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

            String CHANNEL_ONE_ID = "lite_channel_03";
            // Channels exist only from API 26; both methods register the same channel id, and
            // re-registering it only updates its name.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ONE_ID, "Facebook uploading", NotificationManager.IMPORTANCE_LOW);
                mNotifyManager.createNotificationChannel(mChannel);
                mBuilder.setChannelId(CHANNEL_ONE_ID);
            }

            Notification notification = mBuilder.setContentTitle("Downloading NUM videos/photos")
                    .setContentText(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_download_white_24dp)
                    .setContentIntent(pendingIntent)
                    .setTicker(getString(R.string.app_name))
                    .build();

            // Progress updates in onHandleIntent post to this same id and so replace this notice.
            startForeground(ONGOING_NOTIFICATION_ID, notification);
        } catch (Exception e) {
            // Failures are only logged; the intent is still queued and handled.
            e.printStackTrace();
        }

        // The superclass queues the intent for the worker thread and returns its redelivery mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the worker thread; the service stops itself once the queue is empty.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        long timeout = 0;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try {
            Thread.sleep(10 + timeout);
            String action = intent.getAction();

            String CHANNEL_ONE_ID = "lite_channel_03";
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ONE_ID, "Facebook download", NotificationManager.IMPORTANCE_LOW);
                mNotifyManager.createNotificationChannel(mChannel);
                mBuilder.setChannelId(CHANNEL_ONE_ID);
            }

            // Any other action skips straight to the completion notice.
            if (DOWNLOAD_PHOTOS_BY_URLS_ACTION.equals(action) ||
                    DOWNLOAD_VIDEO_BY_URLS_ACTION.equals(action)) {
                String title = DOWNLOAD_PHOTOS_BY_URLS_ACTION.equals(action) ? "photos" : "videos";
                ArrayList<String> ids = intent.getStringArrayListExtra(DOWNLOAD_IDS_KEY);
                String userOwnerName = intent.getStringExtra(USER_OWNER_NAME_KEY);

                int progress = 0;
                // Integer step chosen so the bar never hits 100 during the loop: 3 URLs give 100/4
                // = 25, shown as 25, 50, 75. A null list throws and ends in the error notice.
                int proInterval = 100 / (ids.size() + 1);
                // Gives e.g. "Downloading 3 photos from Ann_x", or a trailing space when no owner
                // is set.
                mBuilder.setContentTitle("Downloading " + ids.size() + String.format(" %s %s", title, TextUtils.isEmpty(userOwnerName) ? "" : ("from " + userOwnerName)))
                        .setContentText("Download in progress")
                        .setSmallIcon(R.drawable.ic_download_white_24dp);

                int count = 0;
                // Progress is posted before each fetch, so the count names the item in flight, not
                // finished ones.
                for (String url : ids) {
                    progress += proInterval;
                    mBuilder.setProgress(100, progress, false);
                    mBuilder.setContentText(++count + "/" + ids.size());
                    mNotifyManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());

                    // An empty name selects a timestamp file name; an IOException here aborts the
                    // remaining URLs and jumps to the error notice.
                    downloadPhotosByUrl(userOwnerName, url, "");
                    // The 1.5 s gap also means consecutive timestamp names differ in their seconds
                    // field, so files in one batch do not overwrite each other.
                    Thread.sleep(1500);
                }
            }

            // setProgress(0, 0, false) removes the bar.
            mBuilder.setContentText("Download complete")
                    .setProgress(0, 0, false)
                    .setAutoCancel(true);

            Intent intentDownloaded = new Intent(this, DownloadedActivity.class);
            // Lowercased actions containing "photo" open the photos view; video and null actions
            // open "videos".
            if (action != null && action.toLowerCase().contains("photo")) {
                intentDownloaded.setAction("photos");
            } else {
                intentDownloaded.setAction("videos");
            }
            intentDownloaded.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intentDownloaded, 0);
            mBuilder.setContentIntent(resultPendingIntent);
            // Adds an offset of 0 to 9, so the completion notice usually gets a different id than
            // the progress notice; stopForeground(false) then detaches that notice without
            // removing it.
            mNotifyManager.notify(ONGOING_NOTIFICATION_ID + new Random().nextInt(10), mBuilder.build());
            stopForeground(false);
        } catch (Exception e) {
            e.printStackTrace();
            timeout += (3000 + timeout) * 3;
            mBuilder.setContentText("Error!");
            // Overwrites the progress notice on the same id; the service is not taken out of the
            // foreground here.
            mNotifyManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Downloads one URL synchronously on the calling thread into Downloads/Lite
     * Download[/folder]/name, throwing IOException on failure.
     */
    public void downloadPhotosByUrl(String folderName, String url, String fName) throws IOException {
        FileOutputStream os = null;
        Response resp = null;
        try {
            Calendar now = Calendar.getInstance();
            StringBuilder nowDate = new StringBuilder();
            // Timestamp fields are unpadded and MONTH is zero-based, so two names created in the
            // same second collide.
            if (TextUtils.isEmpty(fName)) {
                nowDate.append(now.get(Calendar.YEAR));
                nowDate.append("-" + now.get(Calendar.MONTH));
                nowDate.append("-" + now.get(Calendar.DAY_OF_MONTH));
                nowDate.append("-" + now.get(Calendar.HOUR_OF_DAY));
                nowDate.append("-" + now.get(Calendar.MINUTE));
                nowDate.append("-" + now.get(Calendar.SECOND));
            } else {
                nowDate.append(toPathSegment(fName));
            }
            // The extension from Utils.getFileExtension is appended directly after the name.
            String ext = Utils.getFileExtension(url);
            nowDate.append(ext);
            String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "Lite Download";
            File dirFile = new File(dirPath);
            // mkdir creates one level only, so the base folder is made before the owner subfolder;
            // results are unchecked, and a missing folder surfaces as an IOException when the sink
            // opens.
            if (!dirFile.exists()) dirFile.mkdir();

            if (!TextUtils.isEmpty(folderName)) {
                // "Ann Lee/x" becomes "Ann_Lee_x": spaces first, then separators.
                folderName = toPathSegment(folderName.replaceAll(" ", "_"));
                dirPath += File.separator + folderName;
            }

            dirFile = new File(dirPath);
            if (!dirFile.exists()) dirFile.mkdir();

            File file = new File(dirPath, nowDate.toString());

            OkHttpClient client = FacebookPhotoDownloader.getHttpClient();
            // The request carries the current session cookie from AppSession.CURRENT plus fixed
            // headers.
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.186 Safari/537.36")
                    .addHeader("cookie", AppSession.CURRENT.getCookie())
                    .addHeader("Referer", FacebookPhotoDownloader.BaseURL)
                    .addHeader("Origin", FacebookPhotoDownloader.BaseURL)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("Connection", "keep-alive");
            Request request = builder.build();

            resp = client.newCall(request).execute();
            // Any status outside 200–299 throws, which stops the caller's loop.
            if (!resp.isSuccessful()) throw new IOException("HTTP " + resp.code() + " for " + url);
            // The sink is closed in the inner finally even if writeAll fails, before the response
            // is closed below.
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            try {
                sink.writeAll(resp.body().source());
            } finally {
                sink.close();
            }

            // Scanning runs only after the file is fully written and closed.
            refreshGallery(file);
        } finally {
            // Close errors are logged, not thrown, so they cannot replace an exception from the
            // try block.
            try {
                if (os != null) {
                    os.flush();
                    os.getFD().sync();
                    os.close();
                }
                if (resp != null) {
                    resp.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enqueues the URL with the system DownloadManager and returns at once; the file appears
     * later, and the returned download id is discarded.
     */
    public void downloadVideoByDownloadManager(final String folderName, String vidUrl, String fName) {
        Calendar now = Calendar.getInstance();
        StringBuilder nowDate = new StringBuilder();
        if (TextUtils.isEmpty(fName)) {
            nowDate.append(now.get(Calendar.YEAR));
            nowDate.append("-" + now.get(Calendar.MONTH));
            nowDate.append("-" + now.get(Calendar.DAY_OF_MONTH));
            nowDate.append("-" + now.get(Calendar.HOUR_OF_DAY));
            nowDate.append("-" + now.get(Calendar.MINUTE));
            nowDate.append("-" + now.get(Calendar.SECOND));
        } else {
            nowDate.append(toPathSegment(fName));
        }
        String ext = Utils.getFileExtension(vidUrl);
        nowDate.append(ext);

        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "Lite Download";
        // setDestinationInExternalPublicDir takes a path relative to the public Downloads folder,
        // so a relative path is built alongside the absolute one.
        String dirPathRelative = File.separator + "Lite Download";
        if (!TextUtils.isEmpty(folderName)) {
            String folder = toPathSegment(folderName.replaceAll(" ", "_"));
            dirPath += File.separator + folder;
            dirPathRelative += File.separator + folder;
        }

        Log.e("Download", dirPath + " - " +dirPathRelative);
        File dirFile = new File(dirPath);
        // mkdirs creates every missing level, unlike the single-level mkdir in
        // downloadPhotosByUrl.
        if (!dirFile.exists()) dirFile.mkdirs();


        DownloadManager mgr=null;
        Uri downloadUri=null;
        downloadUri = Uri.parse(vidUrl);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        request.setDescription("Download by Downloader");
        request.setTitle("Facebook download");
        // The system shows a notice when the download completes and lets the media scanner index
        // the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                dirPathRelative + File.separator + nowDate.toString());

        mgr = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        mgr.enqueue(request);
    }

    /**
     * Makes a name usable as one path component: '/', '\' and NUL become '_', and "." or ".."
     * become "_" or "__", while "..." is left unchanged.
     */
    private static String toPathSegment(String name) {
        String segment = name.replace('/', '_').replace('\\', '_').replace('\0', '_');
        if (segment.equals(".") || segment.equals("..")) {
            segment = segment.replace('.', '_');
        }
        return segment;
    }

    /**
     * On KitKat and later this scans the single file with an empty callback; older versions
     * broadcast ACTION_MEDIA_MOUNTED with a file URI. Both use Utils.applicationContext, not the
     * service context.
     */
    public void refreshGallery(File image) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(Utils.applicationContext, new String[]{image.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
        } else {
            Uri uri = Uri.parse("file://" + image.getAbsolutePath());
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, uri);
            Utils.applicationContext.sendBroadcast(intent);
        }
    }

    /**
     * The service stops itself once its queue is empty, so this toast appears after the last
     * queued intent, whether it succeeded or failed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, R.string.download_done, Toast.LENGTH_SHORT).show();
    }
}
