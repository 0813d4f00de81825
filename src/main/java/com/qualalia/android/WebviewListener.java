/*
 * Receives FastWebViewScroll.Listener callbacks for one WebView. Both constructors keep the
 * activity, root view and WebView and read the default shared preferences, a scroll threshold from
 * the fab_margin dimension and the DownloadManager; only the four-argument constructor also stores
 * a FloatingActionMenu. The page-start, page-finish, error, download and external-page callbacks
 * do nothing. onScrollChange hides or shows the FAB menu by scroll direction. onCreateContextMenu
 * reads the WebView's hit test and prepares a click handler that shares the hit-test extra as
 * plain text.
 */
package com.qualalia.android;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.github.clans.fab.FloatingActionMenu;

public class WebviewListener implements FastWebViewScroll.Listener {
    Activity fActivity;
    View rootView;
    WebView mWebView;
    DownloadManager mDownloadManager;
    /**
     * Menu item IDs matched in the context-menu click handler; only ID_SHARE_IMAGE has a case
     * there.
     */
    static final int ID_SAVE_IMAGE = 0;
    static final int ID_SHARE_IMAGE = 1;
    static final int REQUEST_STORAGE = 3;
    SharedPreferences preferences;
    /**
     * Minimum vertical scroll change in pixels, taken from the fab_margin dimension, before the
     * FAB menu reacts.
     */
    int mScrollThreshold;

    FloatingActionMenu mFab;

    /**
     * Leaves mFab null, so onScrollChange has no effect for a listener built this way.
     */
    public WebviewListener(Activity activity, View view, WebView webView) {
        this.fActivity = activity;
        this.rootView = view;
        this.mWebView = webView;

        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        mScrollThreshold = activity.getResources().getDimensionPixelOffset(R.dimen.fab_margin);

        mDownloadManager = (DownloadManager) fActivity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public WebviewListener(Activity activity, View view, WebView webView, FloatingActionMenu fab) {
        this.fActivity = activity;
        this.rootView = view;
        this.mWebView = webView;

        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        mScrollThreshold = activity.getResources().getDimensionPixelOffset(R.dimen.fab_margin);

        mDownloadManager = (DownloadManager) fActivity.getSystemService(Context.DOWNLOAD_SERVICE);

        mFab = fab;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    // Hides the FAB menu when scrolling down and shows it when scrolling up
    @Override
    public void onScrollChange(int l, int t, int oldl, int oldt) {
        if (mFab != null) {
            // With a threshold of 16 px, moving from oldt 100 to t 130 is a change of 30, so the
            // menu hides; moving from 130 to 120 is only 10, so nothing changes. A change exactly
            // equal to the threshold is also ignored.
            if (Math.abs(oldt - t) > mScrollThreshold) {
                if (t > oldt) {
                    mFab.hideMenuButton(true);
                } else if (t < oldt) {
                    mFab.showMenuButton(true);
                }
            }
        }
    }

    private Resources getResources() {
        return null;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu) {
        // The hit test is captured once when the menu is created, and the handler below acts on
        // that captured result.
        final WebView.HitTestResult result = mWebView.getHitTestResult();
        MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case ID_SHARE_IMAGE:
                        Uri.parse(result.getExtra());
                        // Sharing happens only when NetworkUtils reports a connection; without one
                        // the tap is still consumed but nothing is sent.
                        if (NetworkUtils.isConnected(fActivity)) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, result.getExtra());
                            sendIntent.setType("text/plain");
                            fActivity.startActivity(sendIntent);
                        }
                        return true;
                }

                // Any item ID, matched or not, reports the click as handled.
                return true;
            }
        };

        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
        } else if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
        }

    }

}
