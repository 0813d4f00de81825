package jaltezo.facebook.lite.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.WebviewFragmentActivity;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.fragment.WebViewFragment;
import jaltezo.facebook.lite.util.AppPreferences;

import java.util.ArrayList;

/**
 * The main screen: WebViewFragment on the newsfeed, with tabs for the five sections (newsfeed,
 * friend requests, messages, notifications, menu) showing the counts that the fragment broadcasts.
 * It opens the link of a notification and takes text, images and videos shared by other apps.
 */
public class MainActivity extends BaseActivity implements WebviewFragmentActivity {

    /**
     * Set through setOnNewsfeedSections; static, so it outlives this activity instance.
     */
    public static boolean isOnNewsfeedSections = true;
    // the chat open now; the push service shows no notification for it
    public static String currentChatLink = "";

    /**
     * Order is binding: switchSection, the counts in updateMessageCount and setModelIndex(2) for
     * messages all index tabs by this position.
     */
    private static final int[] SECTIONS = {R.string.section_newsfeed, R.string.section_friend_requests,
            R.string.section_messages, R.string.section_notifications, R.string.section_menu};

    private TabLayout tabLayout;
    private FloatingActionButton newsfeedFab;
    private ImageView profileImage;
    private String profileImageUrl;

    /**
     * Any of the four count actions registered in onCreate refreshes every tab title, not just the
     * one that changed.
     */
    private final BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMessageCount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppPreferences.increaseMainActivityOpenCount();

        tabLayout = findViewById(R.id.main_tabs);
        // The first added tab is selected by TabLayout itself, before the listener exists, so
        // setup triggers no switchSection.
        for (int title : SECTIONS) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchSection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again reloads its section too.
                switchSection(tab.getPosition());
            }
        });

        profileImage = findViewById(R.id.profile_image);
        newsfeedFab = findViewById(R.id.newsfeed_fab);
        newsfeedFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // photos to post on the newsfeed
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(pick, WebViewFragment.POST_UPLOAD_IMAGES_REQUEST_CODE);
            }
        });

        // On recreation the fragment manager has already restored the fragment; creating another
        // would stack a second one.
        if (savedInstanceState == null) {
            String url = FacebookLightApplication.FB_NEWSFEED_URL;
            // The notification link is used only with the matching action and a non-empty extra;
            // otherwise the newsfeed opens.
            if ("from_notification".equals(getIntent().getAction())
                    && !Utils.isEmpty(getIntent().getStringExtra("url_from_notification"))) {
                url = getIntent().getStringExtra("url_from_notification");
            }
            webViewFragment = WebViewFragment.instanciate(url);
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, webViewFragment).commit();
        } else {
            webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("new_notification");
        filter.addAction("new_message");
        filter.addAction("new_friend_request");
        filter.addAction("new_newsfeed");
        // Unregistered in onDestroy; the pair must stay in onCreate/onDestroy to match.
        registerReceiver(countReceiver, filter);

        updateMessageCount();
        handleSharing(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the latest intent after a relaunch into this instance.
        setIntent(intent);
        if ("from_notification".equals(intent.getAction())) {
            webViewFragment.loadUrl(intent.getStringExtra("url_from_notification"));
        }
        handleSharing(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only between onResume and onPause.
        FacebookLightApplication.mainActivityIsRunning = true;
        updateMessageCount();
    }

    @Override
    protected void onPause() {
        FacebookLightApplication.mainActivityIsRunning = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(countReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == WebViewFragment.POST_UPLOAD_IMAGES_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Intent post = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // Repacked as ACTION_SEND_MULTIPLE with an EXTRA_STREAM list, the same shape as a
            // multi-image share from another app.
            post.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(pickedUris(data)));
            webViewFragment.shareImageNewsFeed(post);
        }
    }

    public int getCurrentIndex() {
        return tabLayout.getSelectedTabPosition();
    }

    /**
     * An index without a tab is ignored. Selecting fires onTabSelected, or onTabReselected if
     * already selected, so the section always loads.
     */
    public void setModelIndex(int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            tab.select();
        }
    }

    private void switchSection(int index) {
        if (webViewFragment == null) {
            return;
        }
        // Any index past 3 opens the menu.
        switch (index) {
            case 0:
                webViewFragment.chuyenSangNewsFeed(null);
                break;
            case 1:
                webViewFragment.chuyenSangFriendRequest(null);
                break;
            case 2:
                webViewFragment.chuyenSangTinNhan(null);
                break;
            case 3:
                webViewFragment.chuyenSangNotification(null);
                break;
            default:
                webViewFragment.chuyenSangMenuSetings(null);
                break;
        }
    }

    /**
     * Shows the counters that WebViewFragment keeps in FacebookLightApplication on the tabs.
     */
    @Override
    public void updateMessageCount() {
        // Parallel to SECTIONS; the menu has no counter, hence 0. A count of 3 for messages shows
        // section_count formatted with the title and 3; 0 or less shows the bare title.
        int[] counts = {FacebookLightApplication.newsfeedCount, FacebookLightApplication.friendRequestCount,
                FacebookLightApplication.messageCount, FacebookLightApplication.notificationCount, 0};
        for (int i = 0; i < SECTIONS.length; i++) {
            String title = getString(SECTIONS[i]);
            // getTabAt(i) is non-null because onCreate added one tab per SECTIONS entry.
            tabLayout.getTabAt(i).setText(counts[i] > 0 ? getString(R.string.section_count, title, counts[i]) : title);
        }
    }

    /**
     * Text, images or videos shared by another app go to the newsfeed or to a chat.
     */
    private void handleSharing(final Intent intent) {
        // Only SEND or SEND_MULTIPLE with a MIME type counts as a share; launcher and notification
        // intents pass through.
        if (intent.getType() == null || (!Intent.ACTION_SEND.equals(intent.getAction())
                && !Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.share_to)
                .setItems(R.array.share_targets, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 of share_targets is the newsfeed, any other item a chat, so the
                        // array order must match.
                        if (which == 0) {
                            shareToNewsfeed(intent);
                        } else {
                            shareToChat(intent);
                        }
                    }
                }).show();
    }

    private void shareToNewsfeed(Intent intent) {
        // Text is kept in FacebookLightApplication while the newsfeed reloads; media with no
        // streams is dropped.
        if (intent.getType().startsWith("text/")) {
            FacebookLightApplication.isSharing = true;
            FacebookLightApplication.sharingTextContent = intent.getStringExtra(Intent.EXTRA_TEXT);
            webViewFragment.loadUrl(FacebookLightApplication.FB_NEWSFEED_URL);
        } else if (!sharedUris(intent).isEmpty()) {
            webViewFragment.shareImageNewsFeed(intent);
        }
    }

    /**
     * Never returns null: a missing EXTRA_STREAM gives an empty list.
     */
    private static ArrayList<Uri> sharedUris(Intent intent) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                uris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
            }
        } else if (intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
            uris.addAll(intent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        }
        return uris;
    }

    private void shareToChat(Intent intent) {
        if (intent.getType().startsWith("text/")) {
            FacebookLightApplication.isSharing = true;
            FacebookLightApplication.sharingTextContent = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else {
            ArrayList<Uri> uris = sharedUris(intent);
            if (uris.isEmpty()) {
                // nothing came with the share: the chats open with nothing to send
            } else if (intent.getType().startsWith("video/")) {
                FacebookLightApplication.isSharingVideo = true;
                // Only the first stream of a video share is kept; images keep all.
                videoPath = uris.get(0).toString();
            } else {
                FacebookLightApplication.isSharingImage = true;
                imagePaths = new ArrayList<>();
                for (Uri uri : uris) {
                    imagePaths.add(uri.toString());
                }
            }
        }
        // Tab 2 is messages, even when nothing came with the share.
        setModelIndex(2);
    }

    @Override
    public void handleShareToMessages(String text) {
        FacebookLightApplication.isSharing = true;
        FacebookLightApplication.sharingTextContent = text;
        setModelIndex(2);
    }

    @Override
    public void setOnNewsfeedSections(boolean onNewsfeedSections) {
        isOnNewsfeedSections = onNewsfeedSections;
    }

    @Override
    public void setCurrentChatLink(String link) {
        // Null is stored as "", so readers of currentChatLink never get null.
        currentChatLink = link == null ? "" : link;
    }

    @Override
    public String getCurrentChatLink() {
        return currentChatLink;
    }

    @Override
    public void setUpNavigationButton() {
        if (getSupportActionBar() != null) {
            // The Up arrow appears only while the page has history to go back to.
            getSupportActionBar().setDisplayHomeAsUpEnabled(webViewFragment != null && webViewFragment.canGoBack());
        }
    }

    @Override
    public void hideNewsfeedFAB(boolean hide) {
        newsfeedFab.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * The user's profile photo (stored once a page gave it) beside the section tabs.
     */
    public void setUpDrawerFacebookImageByWeb() {
        String url = AppPreferences.getProfilePhoto();
        // Empty means no photo stored yet; the same URL as last time skips a second load.
        if (Utils.isEmpty(url) || url.equals(profileImageUrl)) {
            return;
        }
        profileImageUrl = url;
        Picasso.with(getApplicationContext()).load(url).fit().centerCrop().into(profileImage);
    }
}
