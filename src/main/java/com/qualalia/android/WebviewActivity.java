/*
 * Shows one WebView that loads the URL passed in the launching intent and reshapes each page by
 * injecting CSS and scripts after it loads. It also routes each navigation: image and media links
 * go to viewer activities, links on the site's own hosts stay in the WebView, and other web links
 * open in a FinestWebView browser. The WebViewClient and WebChromeClient built in setups() share
 * this activity's fields. Page flags set when a page starts decide which CSS is injected when it
 * finishes, and file-chooser callbacks are held until onActivityResult or the storage-permission
 * result delivers a choice. A long press on an image stores its URL for a context menu that saves
 * it through DownloadManager or shares it as text. Banner and interstitial ads load only when
 * ApplicationLoader.isShowAds is set.
 */
package com.qualalia.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import com.google.android.material.appbar.AppBarLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.thefinestartist.finestwebview.FinestWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jaltezo.facebook.lite.activity.FullscreenActivity;
import jaltezo.facebook.lite.custome.Utils;

/**
 * Activity hosting the WebView. Fields carry state between the client callbacks, the permission
 * flow and activity results, so the order of callbacks matters more than any single method.
 */
public class WebviewActivity extends BaseActivity {
    /**
     * Request code for both file-chooser flows; onActivityResult matches on it to route the picked
     * file back to the waiting callback.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code checked in onRequestPermissionsResult for the write-storage permission.
     */
    private final static int REQUEST_STORAGE = 1;
    /**
     * Intent extra key holding the page to load; read in onCreate and set by openLink when it
     * starts a new instance.
     */
    public final static String URL = "url";
    /**
     * Boolean extra; when true, the first finished page is scrolled down once.
     */
    public final static String JUST_COMMENT_KEY = "just_comment";
    /**
     * Menu item ids added in showLongPressedImageMenu and matched in onContextItemSelected.
     */
    private final static int ID_CONTEXT_MENU_SAVE_IMAGE = 2562617;
    private final static int ID_CONTEXT_MENU_SHARE_IMAGE = 2562618;
    WebView mWebView;
    AdView mAdView;
    InterstitialAd mInterstitial;
    AppBarLayout appBarLayout;
    LinearLayout layoutBanner;
    /**
     * Starting URL from the intent; onBackPressed compares the current page against it.
     */
    String url;
    /**
     * CSS for message pages, prepared in onCreate and chosen by fallbackCssJs while
     * isOnMessageSections is set.
     */
    String messageStyleCss;
    /**
     * CSS for all other pages, used by fallbackCssJs when the message CSS does not apply.
     */
    String othersCss;
    /**
     * Single-file callback for the legacy openFileChooser path; answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-file callback for onShowFileChooser; answered with the picked or captured URI, or
     * null, and then cleared.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Target URI handed to the camera in the legacy path, used when the result intent carries no
     * data.
     */
    private Uri mCapturedImageURI = null;
    /**
     * Camera output path with a "file:" prefix, so onActivityResult can parse it straight into a
     * Uri when no data comes back.
     */
    private String mCameraPhotoPath;
    /**
     * Subfolder name under the public Pictures directory, shared by photo capture and image
     * saving; assigned in onCreate.
     */
    private static String appDirectoryName;
    int cssOtherFileCount = 0;
    /**
     * Defaults to true but is replaced by the intent extra (default false) whenever an intent is
     * present.
     */
    protected boolean justShowComment = true;
    /**
     * Set when the finished page is about:blank; the two script injectors skip their work while it
     * is true.
     */
    boolean isAboutHappend = false;
    /**
     * True while the page URL is under the messages path; picks the message CSS in fallbackCssJs.
     */
    boolean isOnMessageSections = false;
    boolean isOnMessageScreen = false;
    /**
     * Image URL from the last long press; read by the save and share actions and cleared after a
     * save attempt or when saving is refused.
     */
    private String mPendingImageUrlToSave;
    /**
     * File-chooser callback parked while the storage permission is being requested; resumed or
     * cancelled in onRequestPermissionsResult.
     */
    private ValueCallback<Uri[]> mPendingChooser;
    /**
     * Kept so onRequestPermissionsResult can call onShowFileChooser again once permission arrives.
     */
    private WebChromeClient mChromeClient;
    RelativeLayout parentPanel;

    /**
     * Builds a smart banner but puts it into layoutBanner only after it loads, so no empty strip
     * is shown; a failed load hides the container.
     */
    @Override
    void addBanner() {
        mAdView = new AdView(this);
        mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (layoutBanner != null) {
                    layoutBanner.removeAllViews();
                    layoutBanner.addView(mAdView);
                    layoutBanner.setVisibility(View.VISIBLE);
                }
            }

            public void onAdFailedToLoad(int errorCode) {
                if (layoutBanner != null) {
                    layoutBanner.setVisibility(View.GONE);
                }
            }

            public void onAdOpened() {
            }

            public void onAdLeftApplication() {
            }

            public void onAdClosed() {
            }
        });
        // Starts the load; the listener above decides whether the banner ever becomes visible.
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Posts the load to the view's message queue so it runs after the current client callback
     * returns instead of inside it; null views, empty URLs and about:blank are ignored.
     */
    public void loadDelayedUrl(final WebView webView, final String url) {
        if (webView != null && !TextUtils.isEmpty(url) && !"about:blank".equals(url)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar's up arrow simply finishes the activity; history navigation is handled only
        // by onBackPressed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read the target URL and the one-shot scroll flag before setups and the first load use
        // them.
        TrackerScreen.open(this, "WebviewActivity");
        if (getIntent() != null) {
            url = getIntent().getStringExtra(URL);
            justShowComment = getIntent().getBooleanExtra(JUST_COMMENT_KEY, false);
        }
        // Assigned on every creation; both the camera paths and saveImageToDisk build their folder
        // from it.
        appDirectoryName = "Lite Download";
        layoutBanner = findViewById(R.id.layoutBanner);
        appBarLayout = findViewById(R.id.appbar);
        mWebView = findViewById(R.id.mBasicWebView);
        // Each instance starts with no history, cache or saved form data from earlier sessions.
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearFormData();
        parentPanel = findViewById(R.id.parentPanel);

        // On KitKat and older the toolbar is pushed below the status bar and the panel gets a 46dp
        // bottom margin.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            lp.topMargin = SdkUtils.getStatusBarHeight(this);
            toolbar.setLayoutParams(lp);
            ViewGroup.MarginLayoutParams web = (ViewGroup.MarginLayoutParams) parentPanel.getLayoutParams();
            web.bottomMargin = Utils.dp(46);
            parentPanel.setLayoutParams(web);
        }
        // Clients, settings and the script bridge must be installed before the first loadUrl, or
        // the first page would load without them.
        setups();
        Utils.setUserAgent(url, mWebView);
        mWebView.loadUrl(url);
        mWebView.freeMemory();
        // When both a user name and stored message CSS exist, the token "user_name" is replaced by
        // the name and two colour values are rewritten to #427fed; otherwise the stored CSS is
        // used as is.
        if (!TextUtils.isEmpty(AppSession.CURRENT.getUserName()) && !TextUtils.isEmpty(AppPreferences.getCssMessages())) {
            messageStyleCss = AppPreferences.getCssMessages().replace("user_name", AppSession.CURRENT.getUserName()).replace("#bubble_color", "#427fed").replace("#40609D", "#427fed");
        } else {
            messageStyleCss = AppPreferences.getCssMessages();
        }
        othersCss = AppPreferences.getCssOthers();
        // The open counter is increased first, so the check below sees this open; with a divisor
        // of 8 an interstitial is requested on opens 8, 16, 24, and so on.
        AppPreferences.increaseOpenApps(".viewerweb");
        if (ApplicationLoader.isShowAds) {
            // The listener must exist before showInterAds may call loadAd, because a loaded
            // interstitial shows itself from that listener.
            initInterstitialAd();
            int countOpen = AppPreferences.getCountOpenApps(".viewerweb");
            showInterAds(countOpen, 8);
        }
        // The banner follows the same ad switch: hidden when ads are off, otherwise built and
        // loaded.
        if (!ApplicationLoader.isShowAds) {
            layoutBanner.setVisibility(View.GONE);
        } else {
            addBanner();
        }
    }

    /**
     * Configures the WebView and installs both clients; called once from onCreate before the first
     * load.
     */
    void setups() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Text is rendered at 110 percent of normal size.
        mWebView.getSettings().setTextZoom(110);
        // Exposes MessengerScriptInterface to page scripts as the global "adv"; the video script
        // in setVideo calls adv.processVideo through it.
        mWebView.addJavascriptInterface(new MessengerScriptInterface(this), "adv");
        // Hardware layers on KitKat and newer, software rendering on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            // Resets per-page flags as each navigation begins, before onPageFinished reads them to
            // pick the CSS.
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                cssOtherFileCount = 0;
                if (url != null && url.contains("facebook.com/messages")) {
                    isOnMessageSections = true;
                } else {
                    isOnMessageSections = false;
                }
                // A null URL leaves isOnMessageScreen unchanged, while isOnMessageSections is set
                // false in that case.
                if (url != null && url.contains("facebook.com/messages/read/?")) {
                    isOnMessageScreen = true;
                } else {
                    if (url != null) {
                        isOnMessageScreen = false;
                    }
                }
            }

            // Runs for every sub-resource. It trims cache, strips tracking query parts from
            // message URLs, and schedules the video hook for feeds and video resources.
            public void onLoadResource(WebView view, final String url) {
                super.onLoadResource(view, url);
                // Cache is cleared on every resource on KitKat and older; elsewhere nextInt(10)
                // yields 0 to 9 and only 9 passes, so roughly one resource in ten clears it.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT || new Random().nextInt(10) > 8) {
                    view.clearCache(false);
                }
                if (!TextUtils.isEmpty(url) && url.contains("/messages")) {
                    // A thread URL carrying tracking parameters is reloaded without its query:
                    // splitting on "?" keeps only the part before the first question mark.
                    if (url.startsWith("https://m.facebook.com/messages/thread") && (url.contains("?refid=") || url.contains("&__user="))) {
                        Utils.setUserAgent(url, view);
                        loadDelayedUrl(view, url.split("\\?")[0]);
                    } else if (url.startsWith("https://m.facebook.com/messages/?pageID=") && (url.contains("&"))) {
                        Utils.setUserAgent(url, view);
                        loadDelayedUrl(view, url.split("&")[0]);
                    }
                } else {
                    // For non-message resources the video hook is scheduled with a fixed delay in
                    // milliseconds chosen by URL pattern; each match posts one more injection.
                    if (url != null) {
                        if (url.contains("stories.php?aftercursor")) {
                            setVideo(233L);
                        }
                    }
                    if (url != null) {
                        if (url.startsWith("https://video")) {
                            setVideo(13L);
                        }
                    }
                    if (url != null) {
                        if (url.startsWith("https://m.facebook.com/xti.php?xt=2.top_level_post")) {
                            setVideo(237L);
                        }
                    }
                }
            }

            // Both overloads route to handleOverridingUrl; older WebViews call the string form and
            // Lollipop and later call the request form.
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleOverridingUrl(view, url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleOverridingUrl(view, request.getUrl().toString());
            }

            // Post-load pipeline: adjust the user agent, inject CSS, record whether the page is
            // blank, hook videos, perform the one-shot scroll, then optionally add the tab
            // scripts.
            @SuppressLint("ResourceAsColor")
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                if (url != null && url.startsWith("https://m.facebook.com/buddylist.php")) {
                    Utils.setUserAgent("https://m.facebook.com/messages", view);
                }
                fallbackCssJs(url, view);
                // Must be set before setFirstJs and setSecondJs, which read it to skip blank
                // pages.
                if (url != null && "about:blank".equals(url.trim())) {
                    isAboutHappend = true;
                } else {
                    isAboutHappend = false;
                }
                setVideo(21L);
                // The scroll runs on the first finished page only; clearing the flag keeps later
                // pages at their natural position.
                if (justShowComment) {
                    view.scrollTo(Utils.dp(2), Utils.dp(500));
                    justShowComment = false;
                }
                if (AppPreferences.isOpenPostInNewTab()) {
                    setFirstJs();
                    setSecondJs();
                }

            }

            // Only URLs accepted by urlShouldBeHandledByWebView are answered here; every other
            // request goes to the default network path.
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return urlShouldBeHandledByWebView(request.getUrl().toString()) ? getUtf8EncodedCssWebResourceResponse(request.getUrl().toString()) : super.shouldInterceptRequest(view, request);
            }

            @Override
            @SuppressWarnings("deprecation")
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return urlShouldBeHandledByWebView(url) ? getUtf8EncodedCssWebResourceResponse(url) : super.shouldInterceptRequest(view, url);
            }

            // For .m4a URLs it returns five zero bytes so the sound is never fetched. Other URLs
            // are fetched with 5-second timeouts, the header CSS is appended and the body is
            // returned as text/css. On any I/O failure it returns null, so the WebView loads the
            // resource itself.
            WebResourceResponse getUtf8EncodedCssWebResourceResponse(String apiPath) {
                if (apiPath.contains(".m4a")) {
                    return new WebResourceResponse("text/css; charset=utf-8", "utf-8", new ByteArrayInputStream(new byte[5]));
                }
                URL url;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(apiPath);
                } catch (MalformedURLException e) {
                    // A malformed URL is raised as an unchecked exception instead of returning
                    // null.
                    throw new RuntimeException(e);
                }
                String css = "";
                try {
                    if (apiPath.startsWith("https")) {
                        urlConnection = (HttpsURLConnection) url.openConnection();
                    } else {
                        urlConnection = (HttpURLConnection) url.openConnection();
                    }
                    if (apiPath.startsWith("https")) {
                        // A TLS context with default key and trust managers; if it cannot be
                        // created the connection keeps its default socket factory.
                        SSLContext sc = null;
                        try {
                            sc = SSLContext.getInstance("TLS");
                            sc.init(null, null, new SecureRandom());
                        } catch (final NoSuchAlgorithmException | KeyManagementException e) {
                            // NoSuchAlgorithmException and KeyManagementException can be ignored because "TLS" key and null parameters are used.
                        }
                        if (sc != null) {
                            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sc.getSocketFactory());
                        }
                    }
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    // The error stream is used when the input stream fails, so a body is still
                    // read from non-2xx responses; a null stream leaves css empty.
                    InputStream in;
                    try {
                        in = urlConnection.getInputStream();
                    } catch (IOException e) {
                        in = urlConnection.getErrorStream();
                    }
                    if (in != null) {
                        css = Utils.convertStreamToString(in);
                    }
                    // The header-hiding rule is always appended, so even an empty response yields
                    // a non-empty stylesheet.
                    css = css + "\n" + "#header{margin-top:-46px;border:none}._129_>:first-child{border-top:0 solid transparent;border-top-width:0;border-top-style:none;border-top-color:transparent}._129-{border-top:none}";
                    return new WebResourceResponse("text/css", "UTF-8", new ByteArrayInputStream(css.getBytes("UTF-8")));
                } catch (SocketTimeoutException exception) {
                    return null;
                } catch (IOException e) {
                    return null;
                } finally {
                    // The connection is released on every exit path, including the null returns
                    // above.
                    if (urlConnection != null) {
                        try {
                            urlConnection.disconnect();
                        } catch (Exception e) {
                        }
                    }
                }
            }


        });


        // The chrome client is stored in mChromeClient so the permission flow can call
        // onShowFileChooser again later.
        mWebView.setWebChromeClient(mChromeClient = new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants location to any origin that asks, without retaining the decision; the
                // third argument is the retain flag.
                callback.invoke(origin, Boolean.TRUE, Boolean.FALSE);
            }

            // For Android 5.0+
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Without the storage permission the callback is parked and true is returned, so
                // the WebView keeps waiting; onRequestPermissionsResult later calls this again or
                // cancels with null.
                boolean result = false;
                if (!hasStoragePermission()) {
                    // the chooser opens once the permission is granted
                    mPendingChooser = filePathCallback;
                    requestStoragePermission();
                    return true;
                }
                if (hasStoragePermission()) {
                    result = true;
                    // A previous unanswered callback is completed with null first, because the
                    // WebView waits for every callback it hands out to receive a value.
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = filePathCallback;

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera option is offered only when some app handles capture and the
                    // output file path could be built; otherwise only gallery picking remains.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                            takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                        }

                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                        } else {
                            takePictureIntent = null;
                        }
                    }

                    // The chooser wraps a gallery picker for images and lists the camera intent,
                    // when present, as an extra initial choice.
                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("image/*");

                    Intent[] intentArray;
                    if (takePictureIntent != null) {
                        intentArray = new Intent[]{takePictureIntent};
                    } else {
                        intentArray = new Intent[0];
                    }

                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_chooser));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
                }
                return result;
            }

            // Builds a path named IMG_ plus the current time in milliseconds under the app's
            // Pictures subfolder, creating the folder if needed; the file itself is not created.
            private File createImageFile() throws IOException {
                // Create an image file name
                File storageDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appDirectoryName);

                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                return new File(storageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            }

            //openFileChooser with accept type
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

                mUploadMessage = uploadMsg;
                try {
                    File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appDirectoryName);
                    if (!imageStorageDir.exists()) {
                        imageStorageDir.mkdirs();
                    }

                    // Create camera captured image file path and name
                    File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                    mCapturedImageURI = Uri.fromFile(file);

                    // Camera capture image intent
                    final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");

                    // Create file chooser intent
                    Intent chooserIntent = Intent.createChooser(i, getString(R.string.image_chooser));

                    // Set camera intent to file chooser
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS
                            , new Parcelable[]{captureIntent});

                    // On select image call onActivityResult method of activity
                    startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
                } catch (Exception e) {
                    // Any failure while building the chooser is reported with a toast instead of
                    // opening it.
                    Toast.makeText(getApplicationContext(), getString(R.string.camera_exception), Toast.LENGTH_LONG).show();
                }

            }

            //openFileChooser without accept type
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Overload without an accept type; delegates with an empty type.
                openFileChooser(uploadMsg, "");
            }

            //openFileChooser with capture hint
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType,
                                        String capture) {

                // Overload with a capture hint; the hint is ignored and the two-argument form is
                // used.
                openFileChooser(uploadMsg, acceptType);
            }

        });

    }

    /**
     * Returns false only when the WebView should load the URL itself; true means the navigation
     * was handled here (viewer, player, delayed reload or external browser) and the WebView must
     * not follow it.
     */
    boolean handleOverridingUrl(WebView view, String url) {
        // Redirect links are unwrapped first: when the query has a "u" parameter its value
        // replaces the URL, so the checks below see the real target.
        if (!TextUtils.isEmpty(url) && (url.startsWith("https://lm.facebook.com/l.php") || url.startsWith("http://lm.facebook.com/l.php?u=") || url.startsWith("https://m.facebook.com/l.php?u="))) {
            Map<String, String> params = Utils.getQueryParams(url);
            if (params != null && params.containsKey("u")) {
                url = params.get("u");
            }
        }
        // Media type is judged on the part before "?", so a link ending ".jpg?size=2" still opens
        // the photo viewer.
        if (!TextUtils.isEmpty(url) && (url.split("\\?")[0].endsWith(".jpg") || url.split("\\?")[0].endsWith(".gif"))) {
            Intent intent = new Intent(WebviewActivity.this, ViewerActivity.class);
            ArrayList<String> urls = new ArrayList<>();
            urls.add(url);
            intent.putExtra("photo_url", urls);
            intent.putExtra("title_key", getTitle());
            intent.setAction("view_photo");
            startActivityForResult(intent, 777);
        } else if (url.split("\\?")[0].endsWith(".mp4") || url.split("\\?")[0].endsWith(".mp3")) {
            Intent videoIntent = new Intent(WebviewActivity.this, FullscreenActivity.class);
            videoIntent.putExtra(FullscreenActivity.VIDEO_URL_KEY, url);
            startActivityForResult(videoIntent, 12443);
        } else {
            Utils.setUserAgent(url, view);
            // Install and store links switch the user agent by platform version and then redirect
            // to the messages page instead.
            if (!TextUtils.isEmpty(url) && (url.contains("m.facebook.com/messenger/install/") || url.startsWith("http://lm.facebook.com/l.php?u=market"))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1664.3 Safari/537.36");
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:44.0) Gecko/20100101 Firefox/44.0");
                }
                Utils.setUserAgent("https://m.facebook.com/messages", view);
                loadDelayedUrl(mWebView, "https://m.facebook.com/messages");
            } else if (!TextUtils.isEmpty(url) && (url.contains("https://m.facebook.com/messages/?pageNum="))) {
                loadDelayedUrl(mWebView, "https://m.facebook.com/messages");
            } else if (!TextUtils.isEmpty(url) && (url.startsWith("https://m.facebook.com") || url.contains("http://m.facebook.com") || url.contains("l.facebook.com") || url.contains("0.facebook.com") || url.contains("mobile.facebook.com") || url.startsWith("https://mobile.facebook.com") || url.startsWith("http://h.facebook.com") || url.contains("messenger.com") || url.startsWith("https://free.facebook.com") || url.startsWith("https://0.facebook.com"))) {
                if (url.startsWith("https://m.facebook.com/dialog/return/close?#")) {
                    loadDelayedUrl(mWebView, "https://m.facebook.com/home.php?sk=h_nor&refid=8");
                } else {
                    return false;
                }
            } else if ((url.startsWith("https://www.facebook.com/") || url.startsWith("http://www.facebook.com/")) && !url.startsWith("https://www.facebook.com/dialog/send")) {
                url = url.replace("www.facebook.com", "m.facebook.com");
                loadDelayedUrl(mWebView, url);
            } else if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                if (!url.startsWith("https://m.facebook.com") && !url.contains("http://m.facebook.com")) {
                    new FinestWebView.Builder(Utils.applicationContext)
                            .titleDefault(getResources().getString(R.string.app_short_name))
                            .showSwipeRefreshLayout(false)
                            .gradientDivider(true)
                            .dividerColorRes(R.color.black_10)
                            .iconDisabledColorRes(R.color.secondary_text)
                            .iconPressedColorRes(R.color.black_30)
                            .progressBarHeight(Utils.dp(3))
                            .backPressToClose(false)
                            .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                                    R.anim.activity_close_enter, R.anim.activity_close_exit)
                            .show(url);
                } else {
                    if (url.startsWith("#!")) {
                        url = url.substring(2);
                    }
                    if (!url.startsWith("http")) {
                        url = "https://m.facebook.com" + url;
                    }
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (Exception e) {
                    }
                }
            }

            // Everything that did not return false above counts as handled.
            return true;
        }
        return true;
    }

    /**
     * Chooses the base CSS, message CSS on message pages and the general CSS elsewhere, then
     * appends one header rule and injects the result through the URL returned by Utils.injectCss.
     */
    public void fallbackCssJs(String url, WebView webView) {
        String customCss = "";
        if (isOnMessageSections && !TextUtils.isEmpty(messageStyleCss)) {
            customCss = messageStyleCss;
        } else if (!TextUtils.isEmpty(othersCss)) {
            customCss = othersCss;
        }
        // Composer, sharer, tagging, selector and basic-site pages get the -1px header rule; every
        // other page gets the -46px rule that shifts the header out of view.
        if ((url != null && (url.contains("composer/tagger") || url.contains("m.facebook.com/sharer-dialog.php?fs") || url.contains("m.facebook.com/messages/compose/dialog/") || url.contains("m.facebook.com/edit/post/dialog/?") || url.contains("modal_dialog_tag_friends") || url.contains("pixel.facebook.com/ajax/photos") || url.contains("m.facebook.com/friends/selector/?return_uri")
                || url.contains("facebook.com/composer/mbasic") || url.contains("mbasic.facebook.com")))) {
            customCss += "#header{ margin-top: -1px ; border: none  important!; }._129_ > :first-child {border-top: 0px solid transparent;border-top-width: 0px;border-top-style: none;border-top-color: transparent;}._129- {border-top: none;}";
        } else {
            customCss += "#header{margin-top:-46px;border:none}._129_>:first-child{border-top:0 solid transparent;border-top-width:0;border-top-style:none;border-top-color:transparent}._129-{border-top:none}";
        }
        // The header rule above is always appended, so this check always passes and injection runs
        // after every page.
        if (!TextUtils.isEmpty(customCss)) {
            webView.loadUrl(Utils.injectCss(customCss));
        }
    }

    /**
     * Accepts only .m4a URLs, and only while the like-sound preference is off; those are answered
     * by the interceptor's five-byte response.
     */
    boolean urlShouldBeHandledByWebView(String url) {
        return url != null && !AppPreferences.isLikeSound() && url.contains(".m4a");
    }

    /**
     * The context menu is registered only while the activity is resumed; onPause unregisters it in
     * the opposite order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not just this one.
        mWebView.resumeTimers();
        registerForContextMenu(mWebView);
    }

    @Override
    protected void onPause() {
        unregisterForContextMenu(mWebView);
        mWebView.onPause();
        mWebView.pauseTimers();
        super.onPause();
    }

    /**
     * Clears cache and trims the app cache, then detaches the WebView from its parent before
     * destroy; destroying it while still attached is avoided by this order.
     */
    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.clearCache(true);
        }
        try {
            Utils.trimCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mWebView != null && mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeAllViews();
            }
            if (mWebView != null) {
                mWebView.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Goes back in page history only when off the starting URL, when history exists and when the
     * device is online; otherwise the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && !TextUtils.isEmpty(mWebView.getUrl())) {
            String currentUrl = mWebView.getUrl();
            if (!currentUrl.equals(url) && mWebView.canGoBack() && Utils.isConnectToInternet(this)) {
                mWebView.goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Creates the interstitial without loading it; showInterAds starts the load and the listener
     * shows the ad as soon as it arrives.
     */
    void initInterstitialAd() {
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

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
     * Requests an interstitial when times is a positive multiple of count, for example 16 with 8
     * loads and 9 with 8 does not; a null interstitial skips the request.
     */
    void showInterAds(int times, int count) {
        if (ApplicationLoader.isShowAds) {
            if (times > 0 && ((times % count) == 0) && mInterstitial != null) {
                mInterstitial.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Injects the first tab script 200 ms after page finish, preferring the script saved in
     * preferences and falling back to the bundled js1.js asset.
     */
    void setFirstJs() {
        if (mWebView != null && !isAboutHappend) {
            String js1;
            if (!TextUtils.isEmpty(AppPreferences.getJsFacebook1())) {
                js1 = AppPreferences.getJsFacebook1();
            } else {
                js1 = Utils.getAssets("js1.js", this);
            }
            final String input = js1;
            try {
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadUrlJs(mWebView, input);
                    }
                }, 200L);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Same as setFirstJs but with js2 and a 700 ms delay, so when both are posted together the
     * first script runs before the second.
     */
    void setSecondJs() {
        if (mWebView != null && !isAboutHappend) {
            String js2;
            if (!TextUtils.isEmpty(AppPreferences.getJsFacebook2())) {
                js2 = AppPreferences.getJsFacebook2();
            } else {
                js2 = Utils.getAssets("js2.js", this);
            }
            final String input = js2;
            try {
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadUrlJs(mWebView, input);
                    }
                }, 700L);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * When the custom player is enabled, posts a script after the given delay in milliseconds that
     * hooks inline videos to the native player.
     */
    void setVideo(long delay) {
        if (AppPreferences.isUsingCustomVideoPlayer()) {
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The script parses each inline video's data-store JSON and binds a click that
                    // calls adv.processVideo with its src and id. The lite_open_video attribute
                    // stops a second binding on repeat runs, and the inline-play sigils are
                    // removed from the element and its children.
                    loadUrlJs(mWebView, "javascript: setTimeout(function() {" +
                            "     var t = document.querySelectorAll('div[data-sigil=inlineVideo]');" +
                            "     if (!t || t.length == 0) {" +
                            "          return;" +
                            "     }" +
                            "     for (var i = 0; i < t.length; i++) {" +
                            "         var data_tag = JSON.parse(t[i].getAttribute('data-store'));" +
                            "         if (!t[i].hasAttribute(\"lite_open_video\")) {" +
                            "             (function(data_tag) {" +
                            "                 t[i].addEventListener('click', function(event) {" +
                            "                     adv.processVideo(data_tag.src, data_tag.videoID);" +
                            "                 });" +
                            "             })(data_tag);" +
                            "             t[i].setAttribute(\"lite_open_video\", \"yes\");" +
                            "           \tt[i].setAttribute('data-sigil','inlinedVideo');" +
                            "           \tvar divs = t[i].querySelectorAll('[data-sigil*=playInlineVideo]');" +
                            "             [].forEach.call(divs, function(div) {" +
                            "                 div.removeAttribute('data-sigil');" +
                            "             });" +
                            "          } else {" +
                            "             console.log('video not found');" +
                            "         }" +
                            "     } }, 37);");
                }
            }, delay);
        }
    }

    /**
     * Methods called from page scripts through the "adv" bridge; they run on a WebView background
     * thread rather than the UI thread.
     */
    public class MessengerScriptInterface {
        private Context contextJs;

        public MessengerScriptInterface(Context context) {
            contextJs = context;
        }

        @JavascriptInterface
        public void makeToast(String message, boolean lengthLong) {
            // Shows a toast from page script, long or short according to the flag.
            Toast.makeText(contextJs, message, (lengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
        }

        @JavascriptInterface
        public void processVideo(String src, String videoId) {
            if (!TextUtils.isEmpty(src)) {
                Intent intent = new Intent(WebviewActivity.this, FullscreenActivity.class);
                intent.putExtra(FullscreenActivity.VIDEO_URL_KEY, src);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public boolean openPhoto(String url, String title) {
            return openPhoto(url, title, "", "");
        }

        @JavascriptInterface
        public boolean openPhoto(String url, String title, String commentLink, String commentCount) {
            if (TextUtils.isEmpty(title) && mWebView != null) {
                try {
                    title = getString(R.string.app_short_name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!ViewerActivity.isPhotoViewerShowing) {
                if (!TextUtils.isEmpty(commentLink) && commentLink.startsWith("#!")) {
                    commentLink = commentLink.substring(2);
                }
                if (url != null && !url.equalsIgnoreCase(PhotoViewerFragment.photoUrl)) {
                    Intent intent = new Intent(WebviewActivity.this, ViewerActivity.class);
                    intent.setAction("view_photo");
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(url);
                    intent.putExtra("photo_url", urls);
                    intent.putExtra("start_position", 0);
                    intent.putExtra("comment_link", commentLink);
                    intent.putExtra("comment_count", commentCount);
                    intent.putExtra("title_key", title);
                    // The static flag is set before starting, so repeated taps arriving before the
                    // viewer appears are ignored.
                    ViewerActivity.isPhotoViewerShowing = true;
                    startActivityForResult(intent, 777);
                }
            }
            // Returns true whether or not a viewer was opened.
            return true;
        }

        @JavascriptInterface
        public boolean openPhoto2(String[] urls, int currentPos, String title) {
            if (TextUtils.isEmpty(title) && mWebView != null) {
            }
            if (url != null && !url.equalsIgnoreCase(PhotoViewerFragment.photoUrl) && urls != null && urls.length > 0) {
                if (currentPos < 0 || currentPos >= urls.length) {
                    currentPos = 0;
                }
                ArrayList<String> photoUrls = new ArrayList<>();
                for (String url : urls) {
                    photoUrls.add(url);
                }
                Intent intent = new Intent(WebviewActivity.this, ViewerActivity.class);
                intent.putExtra("photo_url", photoUrls);
                intent.putExtra("start_position", currentPos);
                intent.putExtra("title_key", title);
                intent.setAction("view_photo");
                ViewerActivity.isPhotoViewerShowing = true;
                startActivityForResult(intent, 777);
            }
            return true;
        }

        @JavascriptInterface
        public void openLink(String url) {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("#!")) {
                    url = url.substring(2);
                }
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    url = "https://m.facebook.com" + url;
                }
                Intent intent = new Intent(WebviewActivity.this, WebviewActivity.class);
                intent.setAction("view_link");
                intent.putExtra(WebviewActivity.URL, url);
                startActivity(intent);
            }
        }

    }

    /**
     * Asks for write storage if it is missing, with the answer arriving in
     * onRequestPermissionsResult; if it is already granted, a pending image save runs at once.
     */
    private void requestStoragePermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE);
        } else {
            if (mPendingImageUrlToSave != null) {
                saveImageToDisk(mPendingImageUrlToSave);
            }
        }
    }

    /**
     * True only when write-external-storage is currently granted.
     */
    private boolean hasStoragePermission() {
        String currentPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int permissionCheck = ContextCompat.checkSelfPermission(this, currentPermission);
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * On grant, any pending image is saved and a parked file chooser is reopened with null params.
     * On denial the parked chooser receives null so the page's file input completes. Either way
     * the parked chooser is cleared.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.message_write_storage_satisfy), Toast.LENGTH_SHORT).show();
                    if (mPendingImageUrlToSave != null) {
                        saveImageToDisk(mPendingImageUrlToSave);
                    }
                    if (mPendingChooser != null) {
                        mChromeClient.onShowFileChooser(mWebView, mPendingChooser, null);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
                    if (mPendingChooser != null) {
                        mPendingChooser.onReceiveValue(null);
                    }
                }
                mPendingChooser = null;
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Downloads the pending image into the app's Pictures subfolder through DownloadManager. When
     * Utils.resolve(this) returns false, the pending URL is dropped and nothing is downloaded.
     */
    private void saveImageToDisk(String imageUrl) {
        if (!Utils.resolve(this)) {
            mPendingImageUrlToSave = null;
            return;
        }
        try {
            File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appDirectoryName);
            // Create directory if not exist
            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }
            // Extension comes from the first substring found in the order gif, png, 3gp, otherwise
            // jpg; a URL containing both ".png" and ".gif" is saved as .gif.
            String imgExtension = ".jpg";
            if (imageUrl.contains(".gif")) {
                imgExtension = ".gif";
            } else if (imageUrl.contains(".png")) {
                imgExtension = ".png";
            } else if (imageUrl.contains(".3gp")) {
                imgExtension = ".3gp";
            }
            // The name uses the locale's date-time text with spaces, colons and dots removed, so
            // its exact form depends on the device locale.
            String date = DateFormat.getDateTimeInstance().format(new Date());
            String file = "lite-saved-image-" + date.replace(" ", "").replace(":", "").replace(".", "") + imgExtension;
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(imageUrl);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, appDirectoryName + File.separator + file)
                    .setTitle(file)
                    .setDescription(getString(R.string.save_img))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            dm.enqueue(request);
            Toast.makeText(this, getString(R.string.downloading_img), Toast.LENGTH_LONG).show();
        } catch (IllegalStateException ex) {
            Toast.makeText(this, getString(R.string.cannot_access_storage), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.file_cannot_be_saved), Toast.LENGTH_LONG).show();
        } finally {
            // Reset state
            mPendingImageUrlToSave = null;
        }
    }

    /**
     * Builds the menu only for image hits; any other long-press target leaves the menu empty, so
     * nothing appears.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        WebView.HitTestResult result = mWebView.getHitTestResult();

        if (result != null) {
            final int type = result.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                showLongPressedImageMenu(menu, result.getExtra());
            }
        }
    }

    /**
     * Save goes through the permission check before downloading; share sends the stored image URL
     * as plain text through a chooser.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ID_CONTEXT_MENU_SAVE_IMAGE:
                requestStoragePermission();
                break;
            case ID_CONTEXT_MENU_SHARE_IMAGE:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, mPendingImageUrlToSave);
                startActivity(Intent.createChooser(share, getString(R.string.share_link)));
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Stores the URL first, because the item handlers read it after the menu closes.
     */
    private void showLongPressedImageMenu(ContextMenu menu, String imageUrl) {
        mPendingImageUrlToSave = imageUrl;
        menu.add(0, ID_CONTEXT_MENU_SAVE_IMAGE, 0, getString(R.string.save_img));
        menu.add(0, ID_CONTEXT_MENU_SHARE_IMAGE, 1, getString(R.string.share_link));
    }

    /**
     * Returns a chooser result to the callback that matches the platform version. A cancelled or
     * empty result still delivers null so the WebView can open a chooser again, and each callback
     * is cleared after use.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Legacy path: a successful result with no intent means the camera wrote to
        // mCapturedImageURI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage)
                    return;
                Uri result = null;
                try {
                    if (resultCode != RESULT_OK) {
                        result = null;
                    } else {
                        // retrieve from the private variable if the intent is null
                        result = data == null ? mCapturedImageURI : data.getData();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "activity :" + e,
                            Toast.LENGTH_LONG).show();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
        // Lollipop path: with no data the photo taken at mCameraPhotoPath is returned; otherwise
        // the picked content URI is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == FILECHOOSER_RESULTCODE && mFilePathCallback != null) {
                Uri[] results = null;
                // Check that the response is a good one
                if (resultCode == RESULT_OK) {
                    if (data == null || data.getData() == null) {
                        // If there is not data, then we may have taken a photo
                        if (mCameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
