/*
 * Shows a confirmation screen for one photo item passed in through the intent: its title goes into
 * the collapsing toolbar and its picture is loaded as the header image. The back arrow and the
 * done button both close the screen. init must run before the toolbar and collapsing layout are
 * configured, and a missing item closes the screen before any of its data is read. finish is
 * overridden so every exit plays the same slide-out animation, and an interstitial ad is requested
 * when ApplicationLoader.isShowAds is set.
 */
package com.qualalia.android;

import android.os.Bundle;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.qualalia.android.model.BgrPhotoItem;
import com.qualalia.android.model.Images;
import com.squareup.picasso.Picasso;

import jaltezo.facebook.lite.custome.Utils;

public class SetWallpaperDoneActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView header;
    CollapsingToolbarLayout collapsing;
    com.google.android.gms.ads.InterstitialAd mInterstitial;

    BgrPhotoItem bgrPhotoItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The entry animation is set before the content is built.
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper_done);

        init();

        TrackerScreen.open(this, "SetWallpaperDoneActivity");
        toolbar.setNavigationIcon(R.drawable.nav_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The item is read under the same key the photo grids use when they start a detail screen.
        bgrPhotoItem = getIntent().getParcelableExtra("bgr.photo.item.index");

        if (bgrPhotoItem == null) {
            finish();
            return;
        }

        collapsing.setTitle(bgrPhotoItem.getTitle());
        // A transparent expanded title keeps text off the header image; the title only shows, in
        // white, once the toolbar collapses.
        collapsing.setExpandedTitleColor(getResources().getColor(R.color.transparent));
        collapsing.setCollapsedTitleTextColor(getResources().getColor(R.color.white));

        updateHeaders();

        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (ApplicationLoader.isShowAds)
            showInterAds();

    }

    void init() {
        toolbar = findViewById(R.id.toolbar);
        collapsing = findViewById(R.id.collapsing);
        header = findViewById(R.id.header);
    }

    void showInterAds() {
        // The ad is requested asynchronously and shown from onAdLoaded as soon as it arrives; a
        // failed load only calls the superclass handler.
        mInterstitial = new com.google.android.gms.ads.InterstitialAd(SetWallpaperDoneActivity.this);
        mInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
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


        mInterstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    void updateHeaders() {

        if (bgrPhotoItem != null) {

            // Prefers the "image" entry and falls back to "preview"; if neither exists the header
            // is left unloaded.
            Images cover = bgrPhotoItem.getImagesHashMap().get("image");

            if (cover == null) {
                cover = bgrPhotoItem.getImagesHashMap().get("preview");
            }

            if (cover != null) {
                // Scaled to the screen width by 350dp and center-cropped so the picture fills the
                // header without distortion.
                Picasso.with(this).load(cover.getUrl())
                        .resize(AppDevice.getDeviceWidth(), Utils.dp(350))
                        .centerCrop()
                        .into(header);
            }


        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void finish() {
        // Runs for the toolbar arrow, the done button and a missing item alike, so each exit gets
        // the slide-out animation.
        super.finish();
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

}
