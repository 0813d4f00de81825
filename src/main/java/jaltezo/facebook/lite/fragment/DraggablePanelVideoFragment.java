/*
 * Plays one video URL inside an embeddable fragment with ExoPlayer, and lets the user download,
 * copy, share or open it full screen. onCreateView wires the controls and builds the bandwidth
 * meter and data source factory that initializePlayer needs later. onStart or onResume build the
 * player and onPause releases it, gated by the paused flag that onPause(boolean) sets and
 * openVideo clears. Downloads first check write-storage permission, then use the system
 * DownloadManager, falling back to the inner DownloadTask, which streams the file itself while the
 * shared progress dialog shows how far it has got.
 */
package jaltezo.facebook.lite.fragment;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.activity.FullscreenActivity;
import jaltezo.facebook.lite.custome.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Implements the controller visibility listener only so it can register itself on the player view;
 * the callback body is empty.
 */
public class DraggablePanelVideoFragment extends Fragment implements PlaybackControlView.VisibilityListener {

    /**
     * Intent extra key under which the zoom button hands the current URL to FullscreenActivity.
     */
    public static final String VIDEO_URL_KEY = "video_url_key";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_WRITE_STORAGE = 2435;

    /**
     * Null whenever no player exists; onResume uses the null check to decide whether to build a
     * new one.
     */
    private SimpleExoPlayer player;
    private Button downloadButton;
    private ImageButton zoomButton;

    /**
     * Rebuilt with each player in initializePlayer and cleared together with it in releasePlayer.
     */
    private DefaultTrackSelector trackSelector;

    private SimpleExoPlayerView playerView;
    /**
     * Created in onCreateView, so initializePlayer must not run before the view exists.
     */
    private DataSource.Factory dataSourceFactory;
    private com.google.android.exoplayer2.upstream.BandwidthMeter bandwidthMeter;
    /**
     * Shared with DownloadTask, whose callbacks show, update and dismiss whichever dialog this
     * field holds when they run.
     */
    protected ProgressDialog progressDialog;

    /**
     * An empty or null value makes initializePlayer return without creating a player.
     */
    private String videoUrl;


    public DraggablePanelVideoFragment() {
        new Handler();
    }

    /**
     * Set to true through onPause(boolean) and reset by onCreateView and openVideo; while true,
     * onStart and onResume do not build a player.
     */
    private boolean paused = false;

    /**
     * Builds the fallback in-app download: the dialog starts indeterminate until DownloadTask
     * publishes its first percentage.
     */
    private void downloadWithProgress(final String url) {
        this.progressDialog = new ProgressDialog(
                getActivity());
        this.progressDialog.setMessage("Downloading");
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setCancelable(true);

        // execute this when the downloader must be fired
        final DownloadTask downloadTask = new DownloadTask(
                getActivity());
        // execute runs onPreExecute at once on this thread and that shows progressDialog, so the
        // dialog must be configured before this call.
        downloadTask.execute(url);

        this.progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog interrupts the task; AsyncTask then skips
                        // onPostExecute, so the file path is never opened.
                        downloadTask.cancel(true);
                    }
                });
    }

    /**
     * Stores the URL directly on the instance, and the player is created from it once the fragment
     * reaches onStart or onResume.
     */
    public static DraggablePanelVideoFragment newInstance(String videoUrl) {
        DraggablePanelVideoFragment draggablePanelVideoFragment = new DraggablePanelVideoFragment();
        draggablePanelVideoFragment.videoUrl = videoUrl;
        return draggablePanelVideoFragment;
    }

    /**
     * Pauses, stops and releases the player, then clears both references so the next onStart or
     * onResume can rebuild them from scratch.
     */
    private void releasePlayer() {
        if (player != null) {
            onPauseVideo();
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Checks only the calling or own process's grant for WRITE_EXTERNAL_STORAGE and shows no
     * prompt.
     */
    public boolean checkWriteExternalPermission(Context context) {
        String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Without permission it only informs or asks and then returns, so after granting, the user
     * must press download again, because onRequestPermissionsResult only shows a toast.
     */
    public void downloadCurrentVideoFileUrl(final String videoFileUrl) {
        if (!checkWriteExternalPermission(getActivity())) {
            // Below API 23 permissions cannot be requested at run time, so a toast is the only
            // response.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Toast.makeText(getActivity(), "No permission to write on storage!", Toast.LENGTH_LONG).show();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    displayDialogMessageWithCallback(getString(R.string.storage_permission_explanation), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_STORAGE);
                            }
                        }
                    });
                } else {
                    // No explanation needed, request the permission directly.
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_STORAGE);
                }

            }
            return;
        }
        // Falls back to the in-app streaming task when Utils reports the system download manager
        // as not available.
        if (!Utils.isDownloadManagerAvailable(getActivity())) {
            downloadWithProgress(videoFileUrl);
            return;
        }
        Uri downloadUri = Uri.parse(videoFileUrl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setDescription("Facebook file");
        request.setTitle("Downloading by Swift");
        // Media scanning and a completion notification are set only from API 11 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        }

        Calendar calendar = Calendar.getInstance();

        // The file name is year, month, day, hour, minute and second joined by hyphens; Calendar
        // months are zero-based, so January yields 0.
        String currentDateTime = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + calendar.get(Calendar.MONTH)+ "-"  + calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.HOUR_OF_DAY)+ "-"  + calendar.get(Calendar.MINUTE) + "-"  + calendar.get( Calendar.SECOND);
        String ext = Utils.getFileExtension(videoFileUrl);
        // Saves into the public Downloads directory under the timestamp plus the extension taken
        // from the URL.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, currentDateTime + ext);
        try {
            DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (Exception e) {
            // If the download service cannot be obtained or enqueue throws, the same URL goes to
            // the in-app task instead.
            downloadWithProgress(videoFileUrl);
        }
    }

    /**
     * Relies on playerView, bandwidthMeter and dataSourceFactory from onCreateView; each call
     * creates a new player and track selector without releasing an old one.
     */
    public void initializePlayer() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        Toast.makeText(getActivity().getApplicationContext(), "Loading video ...", Toast.LENGTH_LONG).show();

        // The adaptive selector reads the shared bandwidth meter to choose among video tracks.
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(getActivity().getApplicationContext(), trackSelector);
        playerView.setPlayer(player);
        // Setting play-when-ready before prepare makes playback begin as soon as enough media is
        // buffered.
        player.setPlayWhenReady(true);
        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
        // Extractors are used to read the container at the URL; the two nulls pass no event
        // handler or listener.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(Uri.parse(videoUrl),
                dataSourceFactory, extractorsFactory, null, null);
        player.prepare(videoSource);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the full-screen activity layout, hiding its close button because the fragment is
        // embedded.
        View view = inflater.inflate(R.layout.activity_fullscreen, container,
                false);
        paused = false;
        view.findViewById(R.id.buttonClose).setVisibility(View.GONE);
        playerView = view.findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.setControllerAutoShow(true);
        playerView.requestFocus();
        PlaybackControlView controlView = playerView.findViewById(R.id.exo_controller);
        downloadButton = controlView.findViewById(R.id.exo_download_button);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permission, fallback and enqueue choices are all made inside
                // downloadCurrentVideoFileUrl; this toast is shown whatever happens there.
                downloadCurrentVideoFileUrl(videoUrl);
                Toast.makeText(getActivity(),
                        "Downloading", Toast.LENGTH_LONG).show();

            }
        });
        zoomButton = controlView.findViewById(R.id.zoom_out);
        zoomButton.setVisibility(View.VISIBLE);
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops playback here before FullscreenActivity takes over the same URL.
                onPauseVideo();
                Intent fullScreen = new Intent(getActivity(), FullscreenActivity.class);
                fullScreen.putExtra(VIDEO_URL_KEY, videoUrl);
                startActivityForResult(fullScreen, 12443);
            }
        });
        FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Both copy and share are right-aligned; copy is inset 56 dp from the right edge so it
        // sits beside share, which has no margin.
        lparam.setMargins(0, 0, Utils.dp(56), 0);
        lparam.gravity = Gravity.RIGHT;
        view.findViewById(R.id.buttonCopy).setLayoutParams(lparam);
        view.findViewById(R.id.buttonCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.setClipboard(getActivity(), videoUrl);
                Toast.makeText(getActivity(),
                        "Video link copied to your clipboard", Toast.LENGTH_SHORT).show();
            }
        });
        FrameLayout.LayoutParams lshare = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lshare.setMargins(0, 0, 0, 0);
        lshare.gravity = Gravity.RIGHT;
        view.findViewById(R.id.buttonShare).setLayoutParams(lshare);
        view.findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, videoUrl);
                startActivity(Intent.createChooser(share, getResources().getString(R.string.update_share)));
            }
        });

        // The meter and data source factory are built on each view creation and reused by every
        // initializePlayer call after it.
        bandwidthMeter = new DefaultBandwidthMeter();

        dataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(),
                "ExoPlayer"));
        new Timeline.Window();
        Log.e("VideoActivity", "onCreate");
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the player each time the fragment pauses; it is rebuilt on the next onStart or
        // onResume.
        releasePlayer();
    }

    /**
     * Only stops playback from advancing; the player stays allocated until releasePlayer.
     */
    public void onPauseVideo() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(),
                            getString(R.string.message_write_storage_satisfy), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.storage_permission_explanation), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below or at API 23 the player is built here; above it, only if onStart's player was
        // released, for example by onPause.
        if ((paused == false) && (player == null || Util.SDK_INT <= Build.VERSION_CODES.M)) {
            initializePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player is built in onStart, so the following onResume finds it non-null
        // and skips.
        if ((paused == false) && Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    /**
     * Switches to a new URL and drops the old player; the next onStart or onResume builds a player
     * for the new URL.
     */
    public void openVideo(String videoUrl) {
        paused = false;
        this.videoUrl = videoUrl;
        releasePlayer();
    }


    /**
     * Same permission flow as the download path, but with a titled dialog, and it reports the
     * current grant as a boolean; false means a prompt may be pending.
     */
    public boolean checkWriteExternalPermission() {

        if (!checkWriteExternalPermission(getActivity())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Toast.makeText(getActivity(), "No permission to write on storage!", Toast.LENGTH_LONG).show();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.storage_permission_explanation);
                    builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_STORAGE);
                            }
                        }
                    });
                    builder.show();
                } else {
                    // No explanation needed, request the permission directly.
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_STORAGE);
                }

            }
            return false;
        }
        return true;
    }


    /**
     * Setting the flag before releasing the player keeps onStart and onResume from rebuilding it
     * while the flag stays true.
     */
    public void onPause(boolean paused) {
        this.paused = paused;

        onPause();
    }

    public void displayDialogMessageWithCallback(String message, DialogInterface.OnClickListener onClickCallback) {
        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, onClickCallback).show();
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    /**
     * Streams the URL into Downloads/Video on a worker thread, publishing percentages to the
     * shared dialog and opening the file when it is done.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Kept so onPostExecute can derive the MIME type from the original URL's extension.
         */
        private String lastUrl;
        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            this.lastUrl = sUrl[0];
            InputStream is = null;
            URL url = null;
            HttpURLConnection connection = null;
            FileOutputStream outputStream = null;
            try {
                Calendar calendar = Calendar.getInstance();
                // Uses the same timestamp naming as the DownloadManager path, with the URL's
                // extension appended.
                String currentDateTime = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + calendar.get(Calendar.MONTH)+ "-"  + calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.HOUR_OF_DAY)+ "-"  + calendar.get(Calendar.MINUTE) + "-"  + calendar.get( Calendar.SECOND);
                currentDateTime += Utils.getFileExtension(sUrl[0]);

                String pathname = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                        + File.separator + "Video";
                File dir = new File(pathname);
                // The result of mkdir is ignored, so an existing Video folder is simply reused.
                dir.mkdir();

                url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty(
                        "User-Agent",
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();
                // getContentLength returns -1 when the size is unknown; adding one gives 0, which
                // turns off progress reporting below.
                int lenghtOfFile = connection.getContentLength() + 1;
                byte[] b = new byte[5048];
                File file = new File(dir, currentDateTime);
                outputStream = new FileOutputStream(file);
                is = connection.getInputStream();
                int x = 0;
                int cpt = 0;
                int chunk = 0;
                while ((x = is.read(b)) > 0) {
                    outputStream.write(b, 0, x);
                    cpt += x;
                    if (lenghtOfFile > 0) {
                        // report progress only every third chunk
                        if ((chunk++ % 3) == 0) {
                            // With a 1000-byte body the divisor is 1001, so after 500 bytes it
                            // reports 500 * 100 / 1001 = 49.
                            publishProgress(cpt * 100 / lenghtOfFile);
                        }
                    }
                }
                // A full path is returned on success; a failure returns null, which onPostExecute
                // reports as a download error.
                return dir.getAbsolutePath() + File.separator + currentDateTime;
            } catch (Exception e) {
                // Any failure here, including a missing directory or an HTTP error, yields a null
                // result.
                e.printStackTrace();
                return null;
            } finally {
                // Closes the file, then the input stream, then the connection, whether or not the
                // copy succeeded; errors while closing are ignored.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            try {
                // The first update switches the dialog from indeterminate to a 0 to 100 bar.
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgress(progress[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            if (Utils.isEmpty(result)) {
                Toast.makeText(context, "Download error: ", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Opens the saved file with a viewer for its MIME type, then asks the media
                    // scanner to index it; any exception from either step is swallowed, so no
                    // message is shown.
                    Uri contentUri = Uri.fromFile(new File(result));
                    Intent intent = new Intent(Intent.ACTION_VIEW, contentUri);
                    intent.setDataAndType(
                            contentUri,
                            Utils.getMimeTypeFromExtention(Utils
                                    .getFileExtension(lastUrl)));
                    startActivity(intent);
                    MediaScannerConnection.scanFile(getActivity(),
                            new String[] { result }, null, null);
                } catch (Exception e) {
                }
            }
        }
    }
}
