package jaltezo.facebook.lite.custome;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Queue;

/**
 * The app's WebView. It reports page events to one Listener, runs injected JavaScript the way the
 * API level allows, reports horizontal swipes, and answers the page's file inputs: with a file
 * picker started from the listener's activity, or with the Uris shared into the app.
 * The clients given to setWebViewClient/setWebChromeClient are called after the Listener.
 */
public class SwiftWebView extends WebView {

    /**
     * The hosting activity must pass its results to onActivityResult below. Only this request code
     * is handled there.
     */
    public static final int REQUEST_CODE_FILE_PICKER = 51426;

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onPageError(WebView view, int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

        void onExternalPageRequest(String url);

        void onScaleChanged(WebView view, float oldScale, float newScale);

        void onScrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        void onLoadResource(WebView view, String url);
    }

    public interface onSwipeListner {
        void onSwipeLeft();

        void onSwipeRight();
    }

    protected Activity activity;
    protected Listener listener;
    protected onSwipeListner swipeListner;
    protected WebViewClient customWebViewClient;
    protected WebChromeClient customWebChromeClient;
    protected ValueCallback<Uri[]> fileCallback;
    protected Queue<Uri> sharingUris;
    /**
     * When this is false and sharingUris is set, the page's next file request gets the shared Uris
     * instead of a picker.
     */
    protected boolean enableShowFileChooser = true;
    private GestureDetector swipeDetector;

    public SwiftWebView(Context context) {
        super(context);
        init(context);
    }

    public SwiftWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwiftWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setOnSwipeListner(onSwipeListner swipeListner) {
        this.swipeListner = swipeListner;
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
    }

    public void setEnableShowFileChooser(boolean enable) {
        this.enableShowFileChooser = enable;
    }

    public void setCurrentListSharingUris(Queue<Uri> uris) {
        this.sharingUris = uris;
    }

    /**
     * Hands the shared Uris to the page's file input once it has asked for files.
     */
    public void shareFileWhenButtonsAppear() {
        // A pending callback is kept when nothing is queued, so a later call can still answer it.
        if (fileCallback == null || sharingUris == null || sharingUris.isEmpty()) {
            return;
        }
        // The callback is answered once and then dropped. Clearing the queue and turning the
        // picker back on means the shared files go out only once.
        fileCallback.onReceiveValue(sharingUris.toArray(new Uri[0]));
        fileCallback = null;
        sharingUris = null;
        enableShowFileChooser = true;
    }

    /**
     * Runs a script, with or without the "javascript:" prefix. From KitKat it is evaluated in
     * place; before that loadUrl would close the soft keyboard, so it is skipped while it shows.
     */
    public void loadUrl(String js, int sdkInt, boolean keyboardShowing) {
        // evaluateJavascript takes a bare script, so the prefix is removed here and put back only
        // for loadUrl.
        if (js.startsWith("javascript:")) {
            js = js.substring("javascript:".length());
        }
        if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, null);
        } else if (!keyboardShowing) {
            loadUrl("javascript:" + js);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored. A result with no waiting file input is
        // ignored too.
        if (requestCode != REQUEST_CODE_FILE_PICKER || fileCallback == null) {
            return;
        }
        // A null value is still delivered when the picker is cancelled or returns nothing, so the
        // page's input is answered and can ask again.
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Several picked files come in ClipData. A single file may come only in getData, so
            // ClipData is checked first.
            if (data.getClipData() != null) {
                result = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        fileCallback.onReceiveValue(result);
        fileCallback = null;
    }

    public void onDestroy() {
        // The view is taken out of its parent before destroy().
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // This only stores the client. The client set in init stays installed and forwards to it
        // after the Listener.
        this.customWebViewClient = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // As above, the wrapping WebChromeClient from init stays installed.
        this.customWebChromeClient = client;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChange(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeListner != null) {
            // The detector only watches. Every event still reaches WebView, so scrolling works
            // while swipes are detected.
            swipeDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    private void init(Context context) {
        swipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the down event was not seen. That fling is ignored.
                if (swipeListner == null || e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A swipe must cover a third of the width and be at least twice as wide as it is
                // tall. With a width of 1080 px it needs 360 px. dx 400 with dy 150 passes, but dy
                // 250 fails because 400 < 500.
                if (Math.abs(dx) < getWidth() / 3f || Math.abs(dx) < 2 * Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // A negative dx means the finger moved left.
                if (dx < 0) {
                    swipeListner.onSwipeLeft();
                } else {
                    swipeListner.onSwipeRight();
                }
                return true;
            }
        });

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (listener != null) {
                    listener.onDownloadRequested(url, userAgent, contentDisposition, mimeType, contentLength);
                }
            }
        });

        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStarted(url, favicon);
                }
                if (customWebViewClient != null) {
                    customWebViewClient.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onPageFinished(view, url);
                }
                if (customWebViewClient != null) {
                    customWebViewClient.onPageFinished(view, url);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (listener != null) {
                    listener.onLoadResource(view, url);
                }
                if (customWebViewClient != null) {
                    customWebViewClient.onLoadResource(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onPageError(view, errorCode, description, failingUrl);
                }
                if (customWebViewClient != null) {
                    customWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame errors reach the Listener. Errors of images and scripts go to
                // the custom client only.
                if (listener != null && request.isForMainFrame()) {
                    listener.onPageError(view, error.getErrorCode(), error.getDescription().toString(),
                            request.getUrl().toString());
                }
                if (customWebViewClient != null) {
                    customWebViewClient.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                if (listener != null) {
                    listener.onScaleChanged(view, oldScale, newScale);
                }
                if (customWebViewClient != null) {
                    customWebViewClient.onScaleChanged(view, oldScale, newScale);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Without a custom client this returns false, so WebView loads the URL itself.
                return customWebViewClient != null && customWebViewClient.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (customWebViewClient != null) {
                    return customWebViewClient.shouldOverrideUrlLoading(view, request);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (customWebViewClient != null) {
                    return customWebViewClient.shouldInterceptRequest(view, url);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (customWebViewClient != null) {
                    return customWebViewClient.shouldInterceptRequest(view, request);
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (customWebChromeClient != null) {
                    customWebChromeClient.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (customWebChromeClient != null) {
                    customWebChromeClient.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (customWebChromeClient != null) {
                    customWebChromeClient.onShowCustomView(view, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                if (customWebChromeClient != null) {
                    customWebChromeClient.onHideCustomView();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (customWebChromeClient != null) {
                    return customWebChromeClient.onConsoleMessage(consoleMessage);
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (customWebChromeClient != null) {
                    customWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            }

            @TargetApi(21)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (customWebChromeClient != null) {
                    customWebChromeClient.onPermissionRequest(request);
                } else {
                    // The default handling denies the request.
                    super.onPermissionRequest(request);
                }
            }

            @TargetApi(21)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // An earlier request that was never answered gets null before it is replaced, so
                // it is not left pending.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
                fileCallback = filePathCallback;

                // When shared files are waiting, they answer the input and no picker opens.
                if (!enableShowFileChooser && sharingUris != null) {
                    shareFileWhenButtonsAppear();
                    return true;
                }
                // Without an activity no picker can start. Returning false tells WebView that no
                // chooser is shown, and the callback is cleared.
                if (activity == null) {
                    fileCallback = null;
                    return false;
                }

                Intent intent = fileChooserParams.createIntent();
                // The picker is asked for several files when the input allows multiple.
                if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                try {
                    activity.startActivityForResult(intent, REQUEST_CODE_FILE_PICKER);
                    return true;
                } catch (ActivityNotFoundException e) {
                    fileCallback = null;
                    return false;
                }
            }
        });
    }
}
