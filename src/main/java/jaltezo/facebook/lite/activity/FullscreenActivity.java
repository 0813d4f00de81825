/*
 * Plays one video URL full-screen with ExoPlayer and lays a top bar over it with close, copy,
 * share, download and exit buttons. The URL comes from the launching intent, and videoUrl is the
 * single source that the player and every button read. onResume builds the player through
 * preparePlayer and onPause tears it down through releasePlayer, so each return to the foreground
 * starts a fresh player for the current videoUrl. Showing and hiding the controls runs through
 * showControls and hideControls, which post delayed runnables on one Handler and cancel the
 * opposite runnable, so the most recent request wins. LoadVideoDetailTask can fetch details in the
 * background, overwrite videoUrl with a higher-quality source and then call preparePlayer.
 */
package jaltezo.facebook.lite.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.util.Util;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.models.VideoDetailsData;
import jaltezo.facebook.lite.util.AppPreferences;

import java.lang.ref.WeakReference;

import nl.almelor.saxrssreader.Client;

/**
 * Implements the controller visibility listener so that the player view reports controller show
 * and hide events to onVisibilityChange.
 */
public class FullscreenActivity extends BaseActivity implements PlaybackControlView.VisibilityListener {
    /**
     * Intent extra keys. VIDEO_URL_KEY is also written into the result intent that the exit button
     * returns.
     */
    public static final String VIDEO_ID_KEY = "video_id_key";
    public static final String VIDEO_URL_KEY = "video_url_key";
    private SimpleExoPlayerView playerView;
    private Button downloadButton;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private BandwidthMeter bandwidthMeter;
    /**
     * Records whether the controls were last shown or hidden; toggleControls reads it to choose
     * the opposite action.
     */
    private boolean controlsVisible;
    private View loadingView;
    /**
     * Applies the fixed system UI flag set used while the controls are hidden. hideControls posts
     * it with a 300 ms delay and showControls cancels it.
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            FullscreenActivity.this.playerView.setSystemUiVisibility(4871);
        }
    };
    /**
     * Created during construction, so it is bound to that thread's looper, and all three runnables
     * run there.
     */
    private final Handler handler = new Handler();
    /**
     * Posted by showControls with a 300 ms delay; hideControls removes it so that a quick hide
     * does not bring the action bar back.
     */
    private final Runnable showActionBarRunnable = new Runnable() {
        @Override
        public void run() {
            ActionBar actionBar = FullscreenActivity.this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };
    /**
     * Current playback source, set from the intent and possibly replaced by LoadVideoDetailTask;
     * the copy, share, download and exit buttons all read it.
     */
    private String videoUrl;
    /**
     * Only one instance is ever pending, because hideControlsDelayed removes the queued copy
     * before posting it again.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            FullscreenActivity.this.hideControls();
        }
    };
    RelativeLayout topLayout;

    public FullscreenActivity() {
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FullscreenActivity.this.hideControlsDelayed(3000);
                return false;
            }
        };
    }

    /**
     * Looks up a platform boolean resource by name. getIdentifier returns 0 when the name is
     * absent, so the id > 0 check avoids a NotFoundException and treats the absence as no
     * navigation bar.
     */
    public boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            this.videoUrl = getIntent().getStringExtra(VIDEO_URL_KEY);
            if (AppPreferences.isHdPlayback()) {
                getIntent().getStringExtra(VIDEO_ID_KEY);
            }
        }
        setContentView(R.layout.activity_fullscreen);
        this.topLayout = findViewById(R.id.lnTop);
        this.topLayout.setVisibility(View.VISIBLE);
        this.playerView = findViewById(R.id.player_view);
        this.playerView.setControllerVisibilityListener(this);
        this.playerView.setControllerAutoShow(true);
        this.playerView.requestFocus();
        PlaybackControlView controlView = this.playerView.findViewById(R.id.exo_controller);
        this.downloadButton = findViewById(R.id.exo_download_button);
        // When a navigation bar is drawn, the controller is raised by 60 dp so it does not sit
        // under the bar.
        if (hasNavBar(getResources())) {
            ((ViewGroup.MarginLayoutParams) controlView.getLayoutParams()).bottomMargin = Utils.dp(60);
        }
        this.loadingView = findViewById(R.id.progressBarWrapper);
        // Download starts for the current URL, a toast confirms it, and the controls are shown
        // again.
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullscreenActivity.this.downloadCurrentVideoFileUrl(FullscreenActivity.this.videoUrl);
                Toast.makeText(FullscreenActivity.this.getApplicationContext(), "Downloading", Toast.LENGTH_LONG).show();
                FullscreenActivity.this.showControls();
            }
        });
        controlView.findViewById(R.id.zoom_out).setVisibility(View.GONE);
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullscreenActivity.this.finish();
            }
        });
        findViewById(R.id.buttonCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.setClipboard(FullscreenActivity.this, FullscreenActivity.this.videoUrl);
                Toast.makeText(FullscreenActivity.this, "Video link copied to your clipboard", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.putExtra("android.intent.extra.TEXT", FullscreenActivity.this.videoUrl);
                sendIntent.setType("text/plain");
                FullscreenActivity.this.startActivity(Intent.createChooser(sendIntent, FullscreenActivity.this.getResources().getString(R.string.update_share)));
            }
        });
        boolean hasVideoUrl = this.videoUrl.startsWith("http");
        View view = findViewById(R.id.buttonFullExit);
        int visibility;
        if (hasVideoUrl) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        view.setVisibility(visibility);
        findViewById(R.id.buttonFullExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only when the overlay permission check passes does it hand the URL back to the
                // caller as RESULT_OK and finish; otherwise the activity stays open.
                if (BaseActivity.checkSystemAlertWindowPermission(FullscreenActivity.this)) {
                    Intent intent = FullscreenActivity.this.getIntent();
                    intent.putExtra(FullscreenActivity.VIDEO_URL_KEY, FullscreenActivity.this.videoUrl);
                    FullscreenActivity.this.setResult(RESULT_OK, intent);
                    FullscreenActivity.this.finish();
                }
            }
        });
        this.bandwidthMeter = new DefaultBandwidthMeter();
        // The factory is kept in a field and reused by every preparePlayer call.
        this.dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"));
        new Timeline.Window();
        // Starts as visible so that the first toggle hides the controls.
        this.controlsVisible = true;
        this.playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullscreenActivity.this.toggleControls();
            }
        });
        Toast.makeText(getApplicationContext(), "Loading video ...", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPause() {
        if (FacebookLightApplication.isDebugging) {
            Log.e("VideoActivity", "onPause");
        }
        super.onPause();
        releasePlayer();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Hides the controls 100 ms after creation. A later hideControlsDelayed call replaces this
        // request if it is still pending.
        hideControlsDelayed(100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips creating a player when the URL is null or empty.
        if (!TextUtils.isEmpty(this.videoUrl)) {
            preparePlayer();
        }
    }

    public void showLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new adaptive track selector and player, attaches the player to the view
     * and sets it to start playing once it is ready.
     */
    private void preparePlayer() {
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(this.bandwidthMeter);
        this.trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        this.player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), this.trackSelector);
        this.playerView.setPlayer(this.player);
        this.player.setPlayWhenReady(true);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // A null handler and listener mean this source reports no load events; the default
        // extractors work out the container format from the stream.
        this.player.prepare(new ExtractorMediaSource(Uri.parse(this.videoUrl), this.dataSourceFactory, extractorsFactory, null, null));
    }

    /**
     * Any value other than View.GONE counts as shown.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if (visibility == View.GONE) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Restores the system UI flags at once, cancels any pending hide, and shows the action bar
     * after 300 ms.
     */
    @SuppressLint("InlinedApi")
    private void showControls() {
        this.playerView.setSystemUiVisibility(1536);
        this.controlsVisible = true;
        this.topLayout.setVisibility(View.VISIBLE);
        this.handler.removeCallbacks(this.hideSystemUiRunnable);
        this.handler.postDelayed(this.showActionBarRunnable, 300);
    }

    /**
     * The reverse of showControls: the action bar is hidden at once, the top bar becomes INVISIBLE
     * and keeps its layout space, and the system UI is hidden after 300 ms.
     */
    private void hideControls() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        this.topLayout.setVisibility(View.INVISIBLE);
        this.controlsVisible = false;
        this.handler.removeCallbacks(this.showActionBarRunnable);
        this.handler.postDelayed(this.hideSystemUiRunnable, 300);
    }

    /**
     * Returns without doing anything once player is null, so repeated pauses are harmless.
     */
    private void releasePlayer() {
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
            this.trackSelector = null;
        }
    }

    /**
     * For example, a call with 100 followed by a call with 3000 before the first runs leaves only
     * the 3000 ms hide pending.
     */
    private void hideControlsDelayed(int delay) {
        this.handler.removeCallbacks(this.hideControlsRunnable);
        this.handler.postDelayed(this.hideControlsRunnable, delay);
    }

    private void toggleControls() {
        if (this.controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Inner task whose first argument is the video id. doInBackground returns null on any
     * exception, which onPostExecute treats as finding no better source.
     */
    public class LoadVideoDetailTask extends AsyncTask<String, Void, VideoDetailsData> {
        /**
         * The callbacks check activityRef before touching the activity, and then write through the
         * activity field.
         */
        private WeakReference<FullscreenActivity> activityRef = new WeakReference<>(FullscreenActivity.this);
        FullscreenActivity activity = FullscreenActivity.this;
        String videoId;

        @Override
        protected VideoDetailsData doInBackground(String... args) {
            this.videoId = args[0];
            String quality = args[1];
            try {
                Client client = FacebookLightApplication.getFbApiClient(Utils.applicationContext);
                client.setDebugging(true);
                return client.getVideoDetails(this.videoId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the fetch and shows the loading overlay while the
            // request is in flight.
            Toast.makeText(this.activity, "Checking for a better video quality ...", Toast.LENGTH_SHORT).show();
            if (!(this.activityRef == null || this.activityRef.get() == null)) {
                this.activityRef.get().showLoading();
            }
        }

        @Override
        protected void onPostExecute(VideoDetailsData result) {
            super.onPostExecute(result);
            if (!(this.activityRef == null || this.activityRef.get() == null)) {
                this.activityRef.get().hideLoading();
            }
            // Chooses hd_src_no_ratelimit first, then hd_src, then sd_src_no_ratelimit, and
            // otherwise keeps videoUrl. For example, if only hd_src is set, hd_src is used. The
            // player is prepared again whenever the activity is still reachable, even when the
            // result is null.
            if (this.activityRef != null && this.activityRef.get() != null) {
                if (result != null && (!Utils.isEmpty(result.getHd_src()) || !Utils.isEmpty(result.getHd_src_no_ratelimit()))) {
                    String videoUrl = Utils.isEmpty(result.getHd_src_no_ratelimit()) ? result.getHd_src() : result.getHd_src_no_ratelimit();
                    this.activity.videoUrl = videoUrl;
                    if (FacebookLightApplication.isDebugging) {
                        Log.e(FullscreenActivity.class.getName(), "found hd url: " + videoUrl);
                    }
                } else if (result != null && !Utils.isEmpty(result.getSd_src_no_ratelimit())) {
                    this.activity.videoUrl = result.getSd_src_no_ratelimit();
                }
                this.activity.preparePlayer();
            }
        }
    }
}
