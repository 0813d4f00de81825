// Stands in for com.thefinestartist.finestwebview.FinestWebViewActivity (the FinestWebView in-app
// browser), which no registry serves here. Small working replacement: a plain Activity showing the
// URL from its intent in a WebView; links open in the same WebView.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FinestWebViewActivity extends Activity {

    static final String EXTRA_URL = "url";
    static final String EXTRA_TITLE_DEFAULT = "titleDefault";
    static final String EXTRA_UPDATE_TITLE_FROM_HTML = "updateTitleFromHtml";
    static final String EXTRA_BACK_PRESS_TO_CLOSE = "backPressToClose";

    private WebView webView;
    private boolean backPressToClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String titleDefault = getIntent().getStringExtra(EXTRA_TITLE_DEFAULT);
        final boolean updateTitleFromHtml = getIntent().getBooleanExtra(EXTRA_UPDATE_TITLE_FROM_HTML, true);
        backPressToClose = getIntent().getBooleanExtra(EXTRA_BACK_PRESS_TO_CLOSE, false);
        if (titleDefault != null) setTitle(titleDefault);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (updateTitleFromHtml && title != null) setTitle(title);
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /** Unless back press closes the browser, it first goes back in the page history. */
    @Override
    public void onBackPressed() {
        if (!backPressToClose && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
