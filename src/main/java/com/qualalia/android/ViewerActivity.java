/*
 * Runs a full-screen photo viewer. onCreate sets up a toolbar whose back arrow finishes the
 * activity, builds a PhotoViewerFragment from the launching intent's extras, and adds it only on
 * first creation. It then increments a per-screen open counter in AppPreferences, prepares an
 * interstitial ad, and requests one only when ads are enabled and the counter reaches a multiple
 * of 20. The ad listener shows the ad as soon as it loads, so loading and showing happen as one
 * step.
 */
package com.qualalia.android;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ViewerActivity extends BaseActivity {

    /**
     * Keys for the intent extras read in onCreate; URL holds a string array list and START_POS
     * holds an int.
     */
    public static final String TITLE_STRING = "title_key";
    public static final String URL = "photo_url";
    public static final String START_POS = "start_position";
    public static final String ACTION_VIEW_LINK = "view_link";
    public static final String ACTION_VIEW_PHOTO = "view_photo";
    public static final String COMMENT_LINK = "comment_link";
    public static final String COMMENT_COUNT = "comment_count";
    Toolbar toolbar;
    public static boolean isPhotoViewerShowing = false;

    InterstitialAd mInterstitial;
    /**
     * Set once a load is requested, so showInterAds starts at most one ad load per activity
     * instance.
     */
    boolean isAdsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        getSupportActionBar().setTitle("");
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_nav_left_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        // A missing string extra arrives as null, and a missing START_POS falls back to 0.
        PhotoViewerFragment fragment = PhotoViewerFragment.newInstance(
            intent.getStringExtra(TITLE_STRING),
            intent.getStringArrayListExtra(URL),
            intent.getIntExtra(START_POS, 0),
            intent.getStringExtra(COMMENT_LINK),
            intent.getStringExtra(COMMENT_COUNT)
        );
        // A recreated activity keeps the fragment the fragment manager restores.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.viewer_fragment_container, fragment).commit();
        }

        // The counter is incremented before it is read, so the first open counts as 1;
        // initInterstitialAd must run before showInterAds, which skips loading while mInterstitial
        // is null.
        AppPreferences.increaseOpenApps(".viewerphoto");
        initInterstitialAd();
        int countOpen = AppPreferences.getCountOpenApps(".viewerphoto");
        showInterAds(countOpen, 20);
    }

    /**
     * Toggles rather than only hides: a showing action bar is hidden and a hidden one is shown;
     * without a support action bar nothing happens.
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

    void initInterstitialAd() {
        mInterstitial = new InterstitialAd(ViewerActivity.this);
        mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown the moment it arrives; a failed load is ignored, so no ad
                // appears and no retry is made.
                mInterstitial.show();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }
        });
    }

    // Loads (and then shows) the interstitial on every numberCountOpen-th open
    void showInterAds(int countOpen, int numberCountOpen) {
        if (!isAdsLoaded && ApplicationLoader.isShowAds) {
            // With numberCountOpen 20, a countOpen of 40 gives 40 % 20 == 0 and starts a load, 39
            // does not, and 0 is excluded by the countOpen > 0 check.
            if (countOpen > 0 && countOpen % numberCountOpen == 0 && mInterstitial != null) {
                isAdsLoaded = true;
                AdRequest interRequest = new AdRequest.Builder().build();
                mInterstitial.loadAd(interRequest);
            }
        }
    }
}
