package com.qualalia.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import jaltezo.facebook.lite.custome.Utils;

/**
 * Log-in dialog: the mobile log-in page in a web view. Once the page's cookies hold c_user the
 * session is stored and LoginActivity goes home.
 */
public class DialogLoginFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String cookie = CookieManager.getInstance().getCookie("https://m.facebook.com");
                if (cookie != null && cookie.contains("c_user")) {
                    view.setWebViewClient(new WebViewClient());
                    AppSession.CURRENT.setCookie(cookie);
                    AppSession.CURRENT.setUserId(Utils.getUserIdFromCookie(cookie));
                    ((LoginActivity) getActivity()).goHome();
                }
            }
        });
        webView.loadUrl("https://m.facebook.com/login.php");
        return webView;
    }
}
