package jaltezo.facebook.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** Issue 3, job 7: the full-screen player and the call screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivitiesTest {

    /**
     * Any URL works here. Only the way it is passed along is checked.
     */
    private static final String VIDEO = "https://video.example/v.mp4";

    @Test
    public void fullscreenPlaysTheUrl() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class,
                new Intent().putExtra(FullscreenActivity.VIDEO_URL_KEY, VIDEO)).setup().get();
        // Both player and mediaSource are private, so the URI is reached through two reflection
        // steps.
        Object source = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "player"), "mediaSource");
        assertEquals(Uri.parse(VIDEO), ReflectionHelpers.getField(source, "uri"));

        assertEquals("Download", ((android.widget.Button) activity.findViewById(R.id.exo_download_button)).getText().toString());
        // Each icon must be a GradientDrawable, or the cast throws.
        for (int icon : new int[]{R.drawable.ic_download_photo, R.drawable.ic_popup_close, R.drawable.ic_popup_fullscreen}) {
            // placeholders that show on a light button: not white
            assertFalse(((android.graphics.drawable.GradientDrawable) activity.getDrawable(icon)).getColor().getDefaultColor() == android.graphics.Color.WHITE);
        }
        // Copy puts the video URL in the first clip item.
        activity.findViewById(R.id.buttonCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(VIDEO, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // float exit without the overlay permission: the settings screen opens, the player stays
        activity.findViewById(R.id.buttonFullExit).performClick();
        // Without overlay permission the overlay settings screen opens. Once permission is
        // granted, the second press finishes with RESULT_OK and hands back the URL.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.buttonFullExit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(VIDEO, shadowOf(activity).getResultIntent().getStringExtra(FullscreenActivity.VIDEO_URL_KEY));
    }

    @Test
    public void callOpensThePartnersCallPage() {
        VideoCallActivity activity = Robolectric.buildActivity(VideoCallActivity.class,
                new Intent().putExtra(VideoCallActivity.PARTNER_ID_KEY, "100").putExtra(VideoCallActivity.IS_VoiceOnly, true)).setup().get();
        WebView webView = activity.findViewById(R.id.video_webview);
        // The partner id is appended to the configured call link, and voice-only adds
        // audio_only=true. For example: link + "100&audio_only=true".
        assertEquals(AppPreferences.getVideoCallLink() + "100&audio_only=true", shadowOf(webView).getLastLoadedUrl());
        // Pages in the call view may not load plain-http content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        activity = Robolectric.buildActivity(VideoCallActivity.class).setup().get(); // no partner
        webView = activity.findViewById(R.id.video_webview);
        // With no partner id, the bundled error page loads instead.
        assertEquals("file:///android_asset/call_error.html", shadowOf(webView).getLastLoadedUrl());
        // Drains work still posted by the call screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullscreenSharesAndDownloads() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class,
                new Intent().putExtra(FullscreenActivity.VIDEO_URL_KEY, VIDEO)).setup().get();
        activity.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser that wraps a send intent whose text is the URL.
        assertEquals(VIDEO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // With the permission granted, download enqueues at once instead of asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.exo_download_button).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(VIDEO), shadowOf(shadowOf(manager).getRequest(0)).getUri());
        // The saved file keeps the .mp4 extension taken from the URL.
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getDestination().toString().endsWith(".mp4"));
    }
}
