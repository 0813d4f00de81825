package com.qualalia.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.qualalia.android.model.BgrPhotoItem;

import java.util.ArrayList;

/**
 * Full-screen pager over the static bgrPhotoItems list. When no list was set, it shows just the
 * item passed in the intent. An interstitial is requested on every sixth open.
 */
public class PhotoItemActivity extends AppCompatActivity
     implements  View.OnClickListener {

    ViewPager pager;
    PhotoItemFragmentAdapter photosAdapter;

    int position;
    TextView tvSwipe;
    public static ArrayList<BgrPhotoItem> bgrPhotoItems;
    // this pager's own list: a pager opened from here (similar wallpapers) replaces the static one
    ArrayList<BgrPhotoItem> photoItems;
    BgrPhotoItem qhdPhotoItem;
    InterstitialAd mInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set. This transition pairs with the
        // one in finish().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_item_details);
        TrackerScreen.open(this, "PhotoItemActivity");
        qhdPhotoItem = getIntent().getParcelableExtra("bgr.photo.item.index");
        // Without the parcelable extra there is nothing to show, so the activity closes at once.
        if (qhdPhotoItem == null) {
            finish();
            return;
        }
        pager = findViewById(R.id.pager);

        tvSwipe = findViewById(R.id.tvSwipe);

        position = getIntent().getIntExtra("position", 0);
        if (bgrPhotoItems == null) {
            bgrPhotoItems = new ArrayList<>();
            bgrPhotoItems.add(qhdPhotoItem);
        }
        photoItems = bgrPhotoItems;
        setups();
        // The swipe hint hides after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationUtil.hide(tvSwipe, false);
            }
        }, 3000);

        AppPreferences.increaseOpenApps(".details");
        initInterstitialAd();
        int openApps = AppPreferences.getCountOpenApps(".details");
        // With max 6, an ad is requested on the 6th, 12th, 18th… open. Counts of 0 or below never
        // trigger one.
        showInterAds(openApps, 6);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter, page listener and buttons all read the static field, so it must point back
        // at this pager's list when the screen returns to front.
        if (photoItems != null) bgrPhotoItems = photoItems;
    }

    void setups() {
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        photosAdapter = new PhotoItemFragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(photosAdapter);
        pager.setCurrentItem(position);
        photosAdapter.notifyDataSetChanged();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The parameter shadows the field, so the explicit this is needed to store the
                // page the arrow buttons step from.
                PhotoItemActivity.this.position = position;
                qhdPhotoItem = bgrPhotoItems.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                // Arrows move one page and stop at both ends. With 5 items, Right does nothing at
                // position 4.
                if (position > 0) {
                    pager.setCurrentItem(position - 1);
                }
                break;
            case R.id.btnRight:
                if (position < bgrPhotoItems.size() - 1) {
                    pager.setCurrentItem(position + 1);
                }
                break;
        }
    }
    public static boolean checkWriteExternalPermission(Context context) {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        // checkCallingOrSelfPermission also counts this app's own grant, not only the caller's.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    void initInterstitialAd() {
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad shows as soon as it loads, so loadAd in showInterAds is all it takes to
                // display one.
                mInterstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    void showInterAds(int openApps, int max) {
        if (ApplicationLoader.isShowAds) {
            if (openApps > 0 && (openApps % max == 0)) {
                if (mInterstitial != null) {
                    mInterstitial.loadAd(new AdRequest.Builder().build());
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }


    /**
     * Image Viewer View Pager Adapter
     */
    private class PhotoItemFragmentAdapter extends FragmentStatePagerAdapter {

        public PhotoItemFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page from the current list
            // instead of keeping old fragments.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the whole list as well as its own item.
            PhotoItemFragment fragment = PhotoItemFragment.instanciate(position, bgrPhotoItems.get(position), bgrPhotoItems);
            return fragment;
        }

        @Override
        public int getCount() {
            // A null list counts as no pages.
            return bgrPhotoItems == null ? 0 : bgrPhotoItems.size();
        }
    }
}
