/*
 * Shows downloaded photos and videos in a two-tab pager built from gallery albums. When both lists
 * are empty and no load is pending, onCreate asks MediaController for albums, tagged with a fresh
 * guid, and listens for albumsDidLoaded. didReceivedNotification keeps the albums tied to "Lite
 * Download", fills the photo and video lists, and then builds the pager through
 * Utils.runOnUIThread. The intent action "videos" selects the second tab. Each open is counted in
 * AppPreferences, and that count decides whether an interstitial ad is requested, at most once per
 * activity instance.
 */
package jaltezo.facebook.lite.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.fragment.PhotoPickerFragment;
import jaltezo.facebook.lite.fragment.VideoPickerFragment;
import jaltezo.facebook.lite.fragment.WebViewFragment;
import jaltezo.facebook.lite.util.AppPreferences;
import jaltezo.facebook.lite.util.MediaController;
import jaltezo.facebook.lite.util.NotificationCenter;

import java.util.ArrayList;

/**
 *
 * DownloadedActivity Activity to show Downloaded Photos & Videos
 *
 */
public class DownloadedActivity extends BaseActivity implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Intent actions: "videos" selects tab 1, and "photos" leaves the first tab showing.
     */
    public static final String OPEN_DOWNLOADED_PHOTOS = "photos";
    public static final String OPEN_DOWNLOADED_VIDEOS = "videos";
    public static final int PHOTO_VIEWER = 1218;

    /**
     * True while this activity's album request is pending; the matching notification clears it.
     */
    boolean isLoadingAlbums = false;
    /**
     * Tags this activity's album request, so album notifications carrying another guid are
     * ignored.
     */
    int notificationClassGuid = 0;

    /**
     * Cleared and refilled on each matching album notification; the pager adapter hands these
     * lists to the picker fragments.
     */
    public ArrayList<MediaController.PhotoEntry> photos = new ArrayList<>();
    public ArrayList<MediaController.PhotoEntry> videos = new ArrayList<>();

    /**
     * The album lists taken from args[1] and args[3] of the last matching notification.
     */
    private ArrayList<MediaController.AlbumEntry> photoAlbums = null;
    private ArrayList<MediaController.AlbumEntry> videoAlbums = null;

    MyDownloadedPagerAdapter pagerAdapter;

    TabLayout tabLayout;
    ViewPager viewPager;
    Toolbar toolbar;
    InterstitialAd interstitialAd;
    /**
     * Set when a load request is sent, so later loadInterstitialAd calls return at once.
     */
    boolean isAdRequested = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.myDownloadedPager);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(R.string.downloaded);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setTitle(R.string.downloaded);
        setToolbarColor();

        // Since && binds tighter than ||, the pager is built now only if both lists have entries
        // or a load is already pending. Example: 3 photos, 0 videos and no load pending gives
        // false, so albums are requested.
        if (!photos.isEmpty() && !videos.isEmpty() || isLoadingAlbums) {
            pagerAdapter = new MyDownloadedPagerAdapter(this, getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            Intent intent = getIntent();
            if (intent != null && (OPEN_DOWNLOADED_PHOTOS.equals(intent.getAction()) || OPEN_DOWNLOADED_VIDEOS.equals(intent.getAction()))) {
                if (OPEN_DOWNLOADED_VIDEOS.equals(intent.getAction())) {
                    // Tab 1 is the video page, matching the adapter's position order.
                    TabLayout.Tab tab = tabLayout.getTabAt(1);
                    tab.select();
                }
            }
        } else {
            isLoadingAlbums = true;

            // A new guid for each request lets didReceivedNotification match only this reply.
            notificationClassGuid = NotificationCenter.getInstance().generateClassGuid();
            MediaController.loadGalleryPhotosAlbums(notificationClassGuid);
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.albumsDidLoaded);
        }
        // The ".downloaded" counter is bumped first, so the value read below includes this open.
        AppPreferences.increaseOpenApps(".downloaded");

        // init google ads
        setupInterstitialAd();
        // With showAdEveryHit 1, every count above zero passes the modulo test. Example: count 5
        // gives 5 % 1 == 0, so an ad is requested when ads are enabled.
        loadInterstitialAd(AppPreferences.getCountOpenApps(".downloaded"), 1);

    }

    @Override
    protected void onDestroy() {
        // Unregisters the albumsDidLoaded observer added in onCreate, so no reply reaches a
        // destroyed activity.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.albumsDidLoaded);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A repeated launch only switches tabs: "videos" selects tab 1, and nothing is done while
        // tabLayout is null.
        if (intent != null && (OPEN_DOWNLOADED_PHOTOS.equals(intent.getAction()) || OPEN_DOWNLOADED_VIDEOS.equals(intent.getAction()))) {
            if (OPEN_DOWNLOADED_VIDEOS.equals(intent.getAction()) && tabLayout != null) {
                TabLayout.Tab tab = tabLayout.getTabAt(1);
                tab.select();
            }
        }
    }

    /**
     * Night mode uses dark gray and AMOLED mode uses black, with night winning if both are set.
     * Otherwise the theme colors from WebViewFragment.getThemeColor are used: index 0 for the tabs
     * and action bar, index 1 for the status bar.
     */
    public void setToolbarColor() {
        // Without an action bar, no colors are applied at all.
        if (getSupportActionBar() == null)
            return;
        if (getSupportActionBar() == null)
            return;
        if (AppPreferences.isNightMode() || AppPreferences.isAmoledMode()) {
            if (toolbar != null)
                toolbar.setBackgroundColor(getResources().getColor(AppPreferences.isNightMode() ? R.color.colorGrayDark : R.color.black));
            // Window.setStatusBarColor exists only from API 21, so older devices keep their status
            // bar color.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(AppPreferences.isNightMode() ? R.color.colorGrayDark : R.color.black));
            }
            tabLayout.setBackgroundColor(getResources().getColor(AppPreferences.isNightMode() ? R.color.colorGrayDark : R.color.black));
            tabLayout.setTabTextColors(getResources().getColor(R.color.finestWhite30), getResources().getColor(R.color.white));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
            viewPager.setBackgroundColor(getResources().getColor(AppPreferences.isNightMode() ? R.color.colorGrayDark : R.color.black));
        } else {
            int resColor = WebViewFragment.getThemeColor(this)[0];
            int statusBarDefaultColor = WebViewFragment.getThemeColor(this)[1];

            if (toolbar != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(getResources().getColor(statusBarDefaultColor));
                }
            }
            tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
            tabLayout.setTabTextColors(getResources().getColor(R.color.black_40), getResources().getColor(resColor));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(resColor));

            // In the light branch only the action bar background is set, while the dark branch
            // colors the toolbar view directly.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(resColor)));
        }
    }

    @Override
    void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ads_q_inter_id));
        // The ad is shown as soon as it loads; a load failure only reaches the base listener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
    }

    @Override
    void loadInterstitialAd(int countOpenApp, int showAdEveryHit) {
        if (isAdRequested) return;
        if (FacebookLightApplication.isShowAds) {
            // Requires ads to be enabled, a positive count that is a multiple of showAdEveryHit,
            // and an existing ad object. A count of 0 never triggers a request.
            if (countOpenApp > 0 && (countOpenApp % showAdEveryHit == 0)) {
                if (interstitialAd != null) {
                    isAdRequested = true;
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Expected args: [0] the request guid, [1] the photo albums, [3] the video albums.
        if (id == NotificationCenter.albumsDidLoaded) {
            int guid = (Integer) args[0];
            if (notificationClassGuid == guid) {
                isLoadingAlbums = false;
                photos.clear();
                videos.clear();
                photoAlbums = (ArrayList<MediaController.AlbumEntry>) args[1];
                videoAlbums = (ArrayList<MediaController.AlbumEntry>) args[3];

                // An album counts if its bucket is named exactly "Lite Download". Otherwise,
                // outside the combined "all" album, it counts when its first entry's path contains
                // "Lite Download". Example: a bucket whose first photo lies under a Lite Download
                // folder is added whole.
                for (MediaController.AlbumEntry albumEntry : photoAlbums) {
                    if (albumEntry.bucketName.equals("Lite Download")) {
                        photos.addAll(albumEntry.photos);
                    } else if (!albumEntry.bucketName.contains(getString(R.string.all_photo))) {
                        if (!albumEntry.photos.isEmpty() && albumEntry.photos.get(0).path.contains("Lite Download")) {
                            photos.addAll(albumEntry.photos);
                        }
                    }
                }

                // Videos use the same rules, with the all_video label naming the combined album.
                for (MediaController.AlbumEntry albumEntry : videoAlbums) {
                    if (albumEntry.bucketName.equals("Lite Download")) {
                        videos.addAll(albumEntry.photos);
                    } else if (!albumEntry.bucketName.contains(getString(R.string.all_video))) {
                        if (!albumEntry.photos.isEmpty() && albumEntry.photos.get(0).path.contains("Lite Download")) {
                            videos.addAll(albumEntry.photos);
                        }
                    }
                }

                // A new adapter is created on every matching notification, so the fragments
                // receive the freshly filled lists.
                Utils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        pagerAdapter = new MyDownloadedPagerAdapter(DownloadedActivity.this, getSupportFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        tabLayout.setupWithViewPager(viewPager);
                        // getIntent still returns the launching intent, so the tab chosen here
                        // follows the first launch's action.
                        Intent intent = getIntent();
                        if (intent != null && (OPEN_DOWNLOADED_PHOTOS.equals(intent.getAction()) || OPEN_DOWNLOADED_VIDEOS.equals(intent.getAction()))) {
                            if (OPEN_DOWNLOADED_VIDEOS.equals(intent.getAction())) {
                                TabLayout.Tab tab = tabLayout.getTabAt(1);
                                tab.select();
                            }
                        }
                    }
                });
            }
        }
    }


    // Pager adapter for the photo and video tabs
    public class MyDownloadedPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Used only to look up the tab title strings.
         */
        Activity activity;

        public MyDownloadedPagerAdapter(Activity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        /**
         * POSITION_NONE makes the pager drop and recreate every page on a data-set change, instead
         * of keeping stale fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is photos and 1 is videos; with getCount at 2, the fallback is never
            // reached by the pager.
            if (position == 0) {
                return activity.getResources().getString(R.string.all_photo);
            } else if (position == 1) {
                return activity.getResources().getString(R.string.all_video);
            } else {
                return activity.getResources().getString(R.string.all_photo);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment receives the activity's list at the moment the pager creates the page.
            switch (position) {
                case 0:
                    return PhotoPickerFragment.newInstance(photos);
                case 1:
                    return VideoPickerFragment.newInstance(videos);
                default:
                    return PhotoPickerFragment.newInstance(photos);
            }
        }
    }
}
