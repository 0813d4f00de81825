/*
 * Shows downloaded media in two tabs, one for photos and one for videos. onCreate asks
 * MediaController to load the gallery albums under a fresh class guid and registers for
 * albumsDidLoaded. didReceivedNotification keeps only the albums tied to the Lite Download folder,
 * fills the shared photos and videos lists, then builds the pager adapter through
 * Utils.runOnUIThread. An intent whose action is the videos constant selects the second tab, both
 * after that setup and in onNewIntent. Each open of the screen is counted, and on an even count,
 * when ads are enabled, an interstitial ad is requested and shows itself once it has loaded.
 */
package com.qualalia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.fragment.PhotoPickerFragment;
import jaltezo.facebook.lite.fragment.VideoPickerFragment;
import jaltezo.facebook.lite.util.MediaController;
import jaltezo.facebook.lite.util.NotificationCenter;

import java.util.ArrayList;

public class DownloadedActivity extends BaseActivity implements NotificationCenter.NotificationCenterDelegate {
    MyDownloadedPagerAdapter myDownloadedPagerAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    Toolbar toolbar;

    /**
     * isLoading stays true from the album request in onCreate until the matching albumsDidLoaded
     * reply arrives; classGuid tags that request so that replies meant for other screens can be
     * told apart.
     */
    boolean isLoading = false;
    int classGuid = 0;
    /**
     * Filled only in didReceivedNotification and handed as-is to the tab fragments by the adapter,
     * so both lists must be complete before the adapter is set on the pager.
     */
    public ArrayList<MediaController.PhotoEntry> photos = new ArrayList<>();
    public ArrayList<MediaController.PhotoEntry> videos = new ArrayList<>();

    private ArrayList<MediaController.AlbumEntry> albumsSorted = null;
    private ArrayList<MediaController.AlbumEntry> videoAlbumsSorted = null;

    public static final String OPEN_DOWNLOADED_PHOTOS = "photos";
    public static final String OPEN_DOWNLOADED_VIDEOS = "videos";
    public static final int PHOTO_VIEWER = 1218;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A new intent only switches tabs on the existing pager. The lists are not reloaded,
            // and the tab stays put when tabLayout is still null or its tabs are not set up yet.
            if (OPEN_DOWNLOADED_PHOTOS.equals(intent.getAction()) || OPEN_DOWNLOADED_VIDEOS.equals(intent.getAction())) {
                if (OPEN_DOWNLOADED_VIDEOS.equals(intent.getAction())) {
                    if (tabLayout != null && tabLayout.getTabAt(1) != null) {
                        tabLayout.getTabAt(1).select();
                    }
                }
            }
        }
    }

    InterstitialAd mInterstitial;

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Several screens may observe albumsDidLoaded; only the reply whose args[0] equals this
        // activity's classGuid is handled, and the others are ignored.
        if (id == NotificationCenter.albumsDidLoaded) {
            int guid = (Integer) args[0];
            if (classGuid == guid) {
                isLoading = false;
                // Clearing first keeps a repeated reply from adding the same entries twice.
                photos.clear();
                videos.clear();

                // As cast here, args[1] holds the photo albums and args[3] the video albums.
                albumsSorted = (ArrayList<MediaController.AlbumEntry>) args[1];
                videoAlbumsSorted = (ArrayList<MediaController.AlbumEntry>) args[3];
                // An album named exactly Lite Download is taken whole. Any other album, except a
                // bucket whose name contains All Photos, is taken only when its first entry's path
                // contains Lite Download; e.g. a bucket Camera whose first photo lies under
                // .../Lite Download/a.jpg is added in full.
                for (MediaController.AlbumEntry albumEntry : albumsSorted) {
                    if (albumEntry.bucketName.equals("Lite Download")) {
                        photos.addAll(albumEntry.photos);
                    } else {
                        if (!albumEntry.bucketName.contains("All Photos")) {
                            if (!albumEntry.photos.isEmpty()
                                    && albumEntry.photos.get(0).path.contains("Lite Download")) {
                                photos.addAll(albumEntry.photos);
                            }
                        }
                    }
                }

                // Same rule for the video albums, here skipping any bucket whose name contains All
                // Videos.
                for (MediaController.AlbumEntry videoEntry : videoAlbumsSorted) {
                    if (videoEntry.bucketName.equals("Lite Download")) {
                        videos.addAll(videoEntry.photos);
                    } else {
                        if (!videoEntry.bucketName.contains("All Videos")) {
                            if (!videoEntry.photos.isEmpty()
                                    && videoEntry.photos.get(0).path.contains("Lite Download")) {
                                videos.addAll(videoEntry.photos);
                            }
                        }
                    }
                }
                // The adapter is created and attached inside a Runnable passed to
                // Utils.runOnUIThread rather than directly in this callback.
                Utils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        myDownloadedPagerAdapter = new MyDownloadedPagerAdapter(DownloadedActivity.this, getSupportFragmentManager());
                        viewPager.setAdapter(myDownloadedPagerAdapter);
                        // setupWithViewPager builds the tabs from the adapter's page titles, so
                        // tab 1 exists only after this call and the select below depends on this
                        // order.
                        tabLayout.setupWithViewPager(viewPager);

                        Intent intent = getIntent();
                        if (intent != null) {
                            if (OPEN_DOWNLOADED_PHOTOS.equals(intent.getAction()) || OPEN_DOWNLOADED_VIDEOS.equals(intent.getAction())) {
                                if (OPEN_DOWNLOADED_VIDEOS.equals(intent.getAction())) {
                                    tabLayout.getTabAt(1).select();
                                }
                            }
                        }
                    }
                });
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.myDownloadedPager);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.nav_back);
        toolbar.setTitle(R.string.downloaded);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setTitle(R.string.downloaded);
        // Albums are requested only when a list is empty and no load is running. The observer is
        // registered right after the request, and the reply is matched by the classGuid generated
        // here.
        if ((photos.isEmpty() || videos.isEmpty()) && !isLoading) {
            isLoading = true;
            classGuid = NotificationCenter.getInstance().generateClassGuid();
            MediaController.loadGalleryPhotosAlbums(classGuid);
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.albumsDidLoaded);
        } else {

            myDownloadedPagerAdapter = new MyDownloadedPagerAdapter(DownloadedActivity.this, getSupportFragmentManager());
            viewPager.setAdapter(myDownloadedPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            Intent intent = getIntent();
            if (intent != null) {
                if (OPEN_DOWNLOADED_PHOTOS.equals(intent.getAction()) || OPEN_DOWNLOADED_VIDEOS.equals(intent.getAction())) {
                    if (OPEN_DOWNLOADED_VIDEOS.equals(intent.getAction())) {
                        tabLayout.getTabAt(1).select();
                    }
                }
            }
        }

        // The counter is raised before it is read, so the first open passes 1 and the second
        // passes 2, which is the first count that can request an ad.
        AppPreferences.increaseOpenApps(".downloaded");
        initInterstitialAd();
        int countOpen = AppPreferences.getCountOpenApps(".downloaded");
        showInterAds(countOpen, 2);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops NotificationCenter from calling into a destroyed activity, e.g. when
        // the album load finishes after the screen has been closed.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.albumsDidLoaded);
        super.onDestroy();
    }

    /**
     * Only creates the ad object and its listener. Nothing loads until showInterAds calls loadAd,
     * and the listener then shows the ad as soon as it has loaded.
     */
    void initInterstitialAd() {
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    /**
     * Set once a load is requested, so showInterAds requests at most one ad per activity instance.
     */
    boolean isAdsLoaded = false;

    /**
     * n is the open count and time the interval. With time 2, n = 4 passes because 4 % 2 == 0 and
     * loads an ad, n = 3 does not, and n = 0 never does. Ads must also be enabled in
     * ApplicationLoader, and initInterstitialAd must have run first.
     */
    void showInterAds(int n, int time) {
        if (!isAdsLoaded) {
            if (ApplicationLoader.isShowAds) {
                if (n > 0 && n % time == 0) {
                    if (mInterstitial != null) {
                        isAdsLoaded = true;
                        AdRequest adRequest = new AdRequest.Builder()
                                .build();

                        mInterstitial.loadAd(adRequest);
                    }
                }
            }
        }
    }

    /**
     * Two pages over the activity's lists: position 0 shows the photos and position 1 the videos.
     */
    public class MyDownloadedPagerAdapter extends FragmentStatePagerAdapter {

        Activity context;

        public MyDownloadedPagerAdapter(Activity con, FragmentManager fragmentManager) {
            super(fragmentManager);
            context = con;
        }

        /**
         * Returning POSITION_NONE makes the pager drop and recreate every page whenever
         * notifyDataSetChanged is called.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = "";
            // Positions other than 0 and 1 fall back to the photo title, though getCount keeps the
            // pager at those two positions.
            switch (position) {
                case 0:
                    title = context.getResources().getString(R.string.all_photo);
                    break;
                case 1:
                    title = context.getResources().getString(R.string.all_video);
                    break;
                default:
                    title = context.getResources().getString(R.string.all_photo);
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment = null;
            // Each fragment receives the activity's photos or videos list at the moment its page
            // is created.
            switch (pos) {
                case 0:
                    fragment = PhotoPickerFragment.newInstance(photos);
                    break;
                case 1:
                    fragment = VideoPickerFragment.newInstance(videos);
                    break;
                default:
                    fragment = PhotoPickerFragment.newInstance(photos);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
