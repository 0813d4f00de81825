package jaltezo.facebook.lite.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.WebviewFragmentActivity;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.fragment.PhotoViewerFragment;
import jaltezo.facebook.lite.fragment.WebViewFragment;

/**
 * Shows photos (action "view_photo": PhotoViewerFragment) or one page in a WebViewFragment
 * ("view_link", and "view_message_link" for a chat, with what is being shared to it).
 */
public class ViewerActivity extends BaseActivity implements WebviewFragmentActivity {

    public static boolean isPhotoViewerShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer_lite);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // "share_images_key" holds a list for images but a single string for video, chosen by
        // "iszharing".
        if ("share_multi_image_action".equals(intent.getStringExtra("iszharing"))) {
            imagePaths = intent.getStringArrayListExtra("share_images_key");
        } else if ("share_video_action".equals(intent.getStringExtra("iszharing"))) {
            videoPath = intent.getStringExtra("share_images_key");
        }

        // Share extras are read above, so they are set again after recreation. Only a
        // WebViewFragment is kept in the field; with the photo viewer, webViewFragment stays null.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.viewer_container);
            if (fragment instanceof WebViewFragment) {
                webViewFragment = (WebViewFragment) fragment;
            }
            return;
        }

        Fragment fragment;
        if ("view_photo".equals(intent.getAction())) {
            CharSequence title = intent.getCharSequenceExtra("title_key");
            // A missing start position starts at 0.
            fragment = PhotoViewerFragment.newInstance(title == null ? null : title.toString(),
                    intent.getStringArrayListExtra("photo_url"), intent.getIntExtra("start_position", 0),
                    intent.getStringExtra("comment_link"), intent.getStringExtra("comment_count"));
        } else {
            Bundle args = new Bundle();
            // For links the URL travels in "photo_url", as openOuterLink writes it.
            args.putString(WebViewFragment.URL_KEY, intent.getStringExtra("photo_url"));
            args.putBoolean(WebViewFragment.JUST_COMMENT_KEY, intent.getBooleanExtra("just_comment", false));
            args.putBoolean("is_opening_outer_link", intent.getBooleanExtra("is_opening_outer_link", false));
            args.putLong(WebViewFragment.ID_KEY, intent.getLongExtra("user_id", 0L));
            args.putBoolean(WebViewFragment.IS_GROUP_KEY, intent.getBooleanExtra("is_group", false));
            webViewFragment = new WebViewFragment();
            webViewFragment.setArguments(args);
            fragment = webViewFragment;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.viewer_container, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FacebookLightApplication.isViewerActivityRunning = true;
    }

    @Override
    protected void onPause() {
        FacebookLightApplication.isViewerActivityRunning = false;
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this viewer instead of going to a parent screen.
        finish();
        return true;
    }

    /**
     * A link outside Facebook, clicked in this viewer: another viewer loads it as it is.
     */
    public void openOuterLink(String url) {
        // Opens on top; this viewer stays in the back stack.
        Intent intent = new Intent(this, ViewerActivity.class);
        intent.setAction("view_link");
        intent.putExtra("is_opening_outer_link", true);
        intent.putExtra("photo_url", url);
        startActivity(intent);
    }

    public void downloadCurrentUrl(String url) {
        download(url, Utils.getFileExtension(url));
    }

    /**
     * Shows or hides the action bar, turn by turn.
     */
    public void hideToolBar() {
        if (getSupportActionBar() != null) {
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
            }
        }
    }

    @Override
    public void setUpNavigationButton() {
        if (getSupportActionBar() != null) {
            // Unlike MainActivity, Up is always shown here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * No tabs or FAB here, so these callbacks do nothing.
     */
    @Override
    public void setOnNewsfeedSections(boolean onNewsfeedSections) {
    }

    @Override
    public void updateMessageCount() {
    }

    @Override
    public void hideNewsfeedFAB(boolean hide) {
    }

    /**
     * The text goes to a chat: this viewer opens the messages list to pick one.
     */
    @Override
    public void handleShareToMessages(String text) {
        FacebookLightApplication.isSharing = true;
        FacebookLightApplication.sharingTextContent = text;
        webViewFragment.loadUrl("https://m.facebook.com/messages");
    }
}
