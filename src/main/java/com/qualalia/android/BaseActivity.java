package com.qualalia.android;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the com.qualalia.android screens (WebviewActivity, ViewerActivity, DownloadedActivity).
 */
public class BaseActivity extends AppCompatActivity {

    // Screens with a banner (WebviewActivity) override this; it is called only when ads are shown.
    void addBanner() {
    }

    /**
     * Runs the script (a "javascript:" URL or plain script) in the page the web view shows.
     */
    void loadUrlJs(WebView webView, String js) {
        if (webView == null || TextUtils.isEmpty(js)) {
            return;
        }
        webView.loadUrl(js.trim().startsWith("javascript:") ? js.trim() : "javascript:" + js);
    }
}
