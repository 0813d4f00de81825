/*
 * Runs a browser-based voice or video call inside a WebView activity. onCreate reads the partner
 * id and call-type flags from the launching intent, sets up the WebView and its clients, then
 * loads either a one-to-one or group call URL built from stored links, or a bundled error page.
 * After each page finishes loading, a stylesheet and an init script are injected, and WebView
 * permission requests are granted only to https pages whose host matches one of the stored call
 * links. Double-tapping switches between an immersive layout and a visible action bar, with each
 * step posted through one shared Handler and delayed 300 ms. Back and Up both ask for confirmation
 * before the call ends.
 */
package jaltezo.facebook.lite.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.custome.SwiftWebView;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.fragment.WebViewFragment;
import jaltezo.facebook.lite.util.AppPreferences;
import jaltezo.facebook.lite.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoCallActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate; a missing IS_GROUP_CALL or IS_VoiceOnly defaults to
     * false, and PARTNER_ID_KEY selects who is called.
     */
    public static final String IS_GROUP_CALL = "groupcall";
    public static final String IS_VoiceOnly = "voiceonly";
    public static final String PARTNER_ID_KEY = "partner_id_key";
    public static final String TITLE_KEY = "title_key";
    /**
     * Records whether the action bar should currently be visible; toggleControls reads it to pick
     * a direction, and hideControls and showControls keep it in step.
     */
    private boolean controlsVisible;
    /**
     * Built with the no-argument constructor on the thread that creates the activity, so its
     * posted runnables run on the main looper; it carries the delayed hide, immersive and
     * show-action-bar steps.
     */
    private final Handler handler = new Handler();
    private boolean isGroupCall;
    private boolean isVoiceOnly;
    /**
     * Applies the immersive system UI flags to the WebView; hideControls posts it 300 ms after
     * hiding the action bar, and showControls cancels it so a quick re-show is not overridden.
     */
    private final Runnable immersiveRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        public void run() {
            webView.setSystemUiVisibility(4871);
        }
    };

    /**
     * Reset to 0 whenever a page load starts.
     */
    int pageStartCount;
    /**
     * Posted by showControls after 300 ms and cancelled by hideControls, so when the user
     * double-taps quickly only the last requested state wins.
     */
    private final Runnable showActionBarRunnable = new Runnable() {
        public void run() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };
    /**
     * Held in a field so scheduleHideControls can remove a pending instance before posting a new
     * one.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    private SwiftWebView webView;
    private String partnerId;

    /**
     * Kept so onPause can dismiss a confirmation that is still showing.
     */
    private AlertDialog cancelDialog;
    /**
     * Holds the fullscreen custom view the page is showing in webviewContainer, or null when none
     * is shown; onShowCustomView uses it to allow only one at a time.
     */
    View customView;
    FrameLayout webviewContainer;
    /**
     * Callback from the latest onShowCustomView, called on hide to tell the WebView the view is
     * gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    public VideoCallActivity() {
        new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                scheduleHideControls(3000);
                return false;
            }
        };
    }

    /**
     * Styles the loaded call page. CSS comes from the internal file video_style.css, or from the
     * raw resource when that file is missing or empty. A javascript: URL then appends it as a
     * style element with id lmstyle, and returns early if that id already exists, so repeated
     * finished-load events in one document add it only once. 300 ms later the stored init script
     * runs, or a fallback string resource when none is stored.
     */
    public void injectCssbyJs(final WebView view) {
        String css = "";
        try {
            css = StringUtils.readInternalFile("video_style.css", getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A failure here is ignored and leaves css empty, so an empty style element is still
        // appended.
        try {
            if (Utils.isEmpty(css)) {
                css = StringUtils.readRawFile(R.raw.video_style, getApplicationContext());
            }
        } catch (Exception ex) {
        }
        // Delayed by 300 ms; evaluateJavascript is available from API 19.
        view.postDelayed(new Runnable() {
            @TargetApi(19)
            public void run() {
                if (!Utils.isEmpty(AppPreferences.getVideoCallInitJs())) {
                    view.evaluateJavascript("javascript: " + AppPreferences.getVideoCallInitJs(), null);
                } else {
                    view.evaluateJavascript("javascript: " + getString(R.string.video_call_not_available_yet), null);
                }
            }
        }, 300L);

        Log.e("injectCssbyJs", "inject js now");

        String js = "javascript:(function(){" + "var parent = document.getElementsByTagName('head').item(0);var lmstyle = document.querySelector('#lmstyle');if (lmstyle) return;var style = document.createElement('style');style.type = 'text/css';style.id = 'lmstyle'; style.innerHTML = '';style.innerHTML += '" + css + "'; parent.appendChild(style);";

        js += "})();";
        view.loadUrl(js);
    }

    /**
     * Never leaves at once: it shows a confirmation, and only the positive button finishes the
     * activity and runs the default back handling. The dialog is stored in cancelDialog so onPause
     * can close it.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoCallActivity.this);
        alertDialogBuilder.setMessage(R.string.cancel_call_prompt);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                VideoCallActivity.super.onBackPressed();

            }
        });

        alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        cancelDialog = alertDialogBuilder.create();
        cancelDialog.show();
    }

    /**
     * All settings, the JS bridge, touch handling and both clients are installed before the URL is
     * loaded at the end, so the first page load already gets the permission, interception and
     * styling callbacks.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        controlsVisible = true;

        webView = findViewById(R.id.video_webview);
        webView.getSettings().setLoadsImagesAutomatically(AppPreferences.isEnableLoadImage());
        // Exposes makeToast to page scripts as window.adv.makeToast.
        webView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "adv");
        webviewContainer = findViewById(R.id.webview_layout_container);
        Utils.setUserAgent(AppPreferences.getVideoCallLink(), webView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebViewFragment.fontSetting(webView);

        GestureDoubleTap gestureDetector = new GestureDoubleTap();
        final GestureDetector gdt = new GestureDetector(this, gestureDetector);

        // Returns the detector's result, so only events it consumes, such as a double tap, are
        // withheld from the WebView; other taps and scrolls still reach the page.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return gdt.onTouchEvent(event);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Always returns true, so the default handler does not print console messages;
                // they are logged only while debugging.
                if (FacebookLightApplication.isDebugging)
                    Log.e("MyApplication", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return true;
            }

            // Reverses onShowCustomView: it hides and removes the custom view, tells the WebView
            // through the stored callback, and clears customView so a new one can be shown.
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                try {
                    if (customView == null) {
                        return;
                    }
                    customView.setVisibility(View.GONE);
                    webviewContainer.setVisibility(View.GONE);
                    webviewContainer.removeView(customView);
                    customViewCallback.onCustomViewHidden();
                    customView = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Denies the request unless isCallOrigin accepts the page's origin. For an accepted
            // origin, audio is switched to in-call mode with the speaker on, and then every
            // requested resource is granted on the UI thread.
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                Log.d("WebviewFragment", "onPermissionRequest");
                if (!isCallOrigin(request.getOrigin())) {
                    runOnUiThread(new Runnable() {
                                      @TargetApi(21)
                                      public void run() {
                                          request.deny();
                                      }
                                  }
                    );
                    return;
                }
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
                runOnUiThread(new Runnable() {
                                  @TargetApi(21)
                                  public void run() {
                                      request.grant(request.getResources());
                                  }
                              }
                );

            }

            // Only one custom view at a time: if one is already shown, the new request is refused
            // at once by reporting it hidden.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                try {
                    if (customView != null) {
                        callback.onCustomViewHidden();
                        return;
                    }
                    customView = view;
                    webviewContainer.setVisibility(View.VISIBLE);
                    webviewContainer.addView(view);
                    customViewCallback = callback;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            // While debugging, logs each loaded resource except URLs ending in .js or .png or
            // containing .jpg.
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (FacebookLightApplication.isDebugging && url != null && !url.endsWith(".js") && !url.endsWith(".png") && !url.contains(".jpg")) {
                    Log.e("onLoadResource", url);
                }
            }

            // Runs after every finished load and restyles the page; the lmstyle check in
            // injectCssbyJs keeps it to one style element per document.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                injectCssbyJs(view);
                Log.e("onPageFinished", url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("onPageStarted", url);
                pageStartCount = 0;
                Log.e("onPageStarted", "agent: " + view.getSettings().getUserAgentString());
            }

            // Sends the API 23 error callback to the older four-argument overload, so both API
            // levels take the same error path.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            // Both overloads ask urlShouldBeHandledByWebView whether interceptUrl should answer
            // the request instead of the network.
            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (urlShouldBeHandledByWebView(request.getUrl().toString())) {
                    return interceptUrl(request.getUrl().toString());
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (urlShouldBeHandledByWebView(url)) {
                    return interceptUrl(url);
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);

        if (Build.VERSION.SDK_INT > 16)
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 on, where this setting exists, http subresources are blocked inside
            // https pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT < 18) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT > 16) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Without extras, partnerId stays null and both flags stay false.
        if (getIntent() != null) {
            partnerId = getIntent().getStringExtra(PARTNER_ID_KEY);
            isGroupCall = getIntent().getBooleanExtra(IS_GROUP_CALL, false);
            isVoiceOnly = getIntent().getBooleanExtra(IS_VoiceOnly, false);
        }

        // With no partner id, the bundled error page is shown instead of a call.
        if (Utils.isEmpty(partnerId) && !"0".equals(partnerId)) {
            webView.loadUrl("file:///android_asset/call_error.html");
        } else {
            Log.e("call", "id: " + partnerId);
            try {
                setTitle(getString(R.string.cancel_call));
                // One-to-one: the id is appended directly to the stored link, so for partner 42
                // with isVoiceOnly true the URL is the link followed by 42&audio_only=true.
                if (!isGroupCall)
                    webView.loadUrl(AppPreferences.getVideoCallLink() + partnerId + (isVoiceOnly ? "&audio_only=true" : ""));
                else {
                    // Group: the stored link is a format string that takes the id twice and then 1
                    // for voice-only or 0 for video; for id 7 as a voice-only call it is filled
                    // with 7, 7, 1.
                    String url = String.format(AppPreferences.getGroupVideoCallLink(), partnerId, partnerId, isVoiceOnly ? 1 : 0);
                    webView.loadUrl(url);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Tears down the WebView before the activity's own teardown.
     */
    public void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
    }

    /**
     * The Up arrow goes through the same confirmation as the back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the WebView and closes any open end-call confirmation; the user must press back again
     * to see it.
     */
    @SuppressLint({"NewApi"})
    public void onPause() {
        webView.onPause();
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Hides the action bar and enters immersive mode 100 ms after creation, so a call starts full
     * screen.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        scheduleHideControls(100);
    }

    @SuppressLint({"NewApi"})
    public void onResume() {
        super.onResume();
        webView.onResume();

    }

    /**
     * After timeMilis ms, loads a script that waits a further timeout, finds the call container
     * element, and attaches a click listener that logs the clicked element and calls the page's
     * callback function. The extra loadUrl arguments go to the SwiftWebView overload.
     */
    public void setVideoCallTapEventListener(final SwiftWebView advancedWebView, long timeMilis, final String jsCode) {
        advancedWebView.postDelayed(new Runnable() {

            public void run() {


                advancedWebView.loadUrl("javascript: setTimeout(function() {\n" +
                        "var container = document.querySelector('#fbRTC/container');\n" +
                        "\n" +
                        "container.addEventListener('click', function(event) {\n" +
                        "\tconsole.log(event.target);\n" +
                        "\tcallback();\n" +
                        "});" +
                        "}, 393);", Build.VERSION.SDK_INT, FacebookLightApplication.isKeyboardShowing);

            }

        }, timeMilis);
    }

    /**
     * Returns false for every URL, so both shouldInterceptRequest overrides pass every request to
     * the default WebView handling.
     */
    public boolean urlShouldBeHandledByWebView(String url) {
        return false;
    }

    /**
     * Accepts an origin only when it uses https, has a host, and that host matches, ignoring case,
     * the host of the stored one-to-one or group call link; empty stored links are skipped, and a
     * null origin is refused.
     */
    private boolean isCallOrigin(Uri origin) {
        if (origin == null || !"https".equalsIgnoreCase(origin.getScheme()) || origin.getHost() == null) {
            return false;
        }
        for (String link : new String[]{AppPreferences.getVideoCallLink(), AppPreferences.getGroupVideoCallLink()}) {
            if (!Utils.isEmpty(link) && origin.getHost().equalsIgnoreCase(Uri.parse(link).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels a pending action-bar show so an earlier showControls cannot bring it back, then
     * applies immersive mode 300 ms later.
     */
    private void hideControls() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        controlsVisible = false;
        this.handler.removeCallbacks(showActionBarRunnable);
        this.handler.postDelayed(immersiveRunnable, 300L);
    }

    /**
     * Leaves immersive mode at once and shows the action bar 300 ms later; the pending immersive
     * step is cancelled so it cannot hide the bars again.
     */
    @SuppressLint("InlinedApi")
    private void showControls() {
        webView.setSystemUiVisibility(1536);
        controlsVisible = true;
        this.handler.removeCallbacks(immersiveRunnable);
        this.handler.postDelayed(showActionBarRunnable, 300L);
    }

    /**
     * Called on each double tap; the toast with exit instructions appears only when the controls
     * come back.
     */
    private void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            Toast.makeText(this, R.string.exit_voice_call_instructions, Toast.LENGTH_LONG).show();
            showControls();
        }
    }

    /**
     * Reads the whole stream as one string: the \\A delimiter matches only at the start of input,
     * so the single token is the entire content. An empty stream has no token and gives an empty
     * string.
     */
    static String readStream(InputStream inputStream) {

        Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
        if (scanner.hasNext())
            return scanner.next();
        return "";

    }

    /**
     * Removing first means only the latest request's delay counts; calling with 3000 after 100
     * replaces the 100 ms hide with a 3000 ms one.
     */
    private void scheduleHideControls(int controlTime) {
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, controlTime);
    }

    /**
     * Serves two kinds of URL locally and returns null for all others, which lets the WebView
     * fetch them itself. Any exception in either branch also ends in null.
     */
    private WebResourceResponse interceptUrl(String url) {
        if (FacebookLightApplication.isDebugging) {
            Log.e("ViaOkHttp", url);
        }
        // Stylesheets: the cached copy, named by the URL's last path segment, is used unless it is
        // missing, empty or too old, in which case it is fetched again; the app's video_style CSS
        // is then appended to whatever was obtained.
        if (url.contains(".css")) {


            Response response = null;
            try {
                String lastPart = Uri.parse(url).getLastPathSegment();
                String css = "";

                boolean isExisting = new File(Utils.applicationContext.getFilesDir(), lastPart).exists();
                if (isExisting) {
                    css = Utils.readCachedCss(lastPart);
                }

                // Downloads again when there is no cached file, the cached content is empty, or
                // the last cache time is earlier than now minus 43400000 ms.
                if (!isExisting || (Utils.isEmpty(css) || AppPreferences.lastTimeCacheCssFile() < (Calendar.getInstance().getTimeInMillis() - 43400000L))) {
                    if (FacebookLightApplication.isDebugging) {
                        Log.e("webviewFragment", "download css via okhttp");
                    }

                    Request request = new Request.Builder().url(url).build();
                    OkHttpClient client = new OkHttpClient();

                    Call call = client.newCall(request);
                    // A failed first attempt is retried once on a clone, because an OkHttp Call
                    // can be executed only once; an error from the retry goes to the outer catch.
                    try {
                        response = call.execute();
                    } catch (Exception ex) {
                        response = call.clone().execute();
                    }


                    css = readStream(response.body().byteStream());
                    // Only bodies longer than 100 characters are cached, so a short or empty reply
                    // does not replace the cache, though css still serves it for this request.
                    if (css != null && css.length() > 100) {
                        Utils.cacheCss(lastPart, css);
                    }
                }


                Utils.isEmpty(Utils.isEmpty(AppPreferences.getUSerName()) ? AppPreferences.getUSerID() : AppPreferences.getUSerName());
                String styleCss = null;
                // While debugging, the internal file is skipped, so the raw resource is always
                // used.
                if (!FacebookLightApplication.isDebugging) {
                    try {
                        styleCss = StringUtils.readInternalFile("video_style.css", this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (Utils.isEmpty(styleCss)) {
                    styleCss = StringUtils.readRawFile(R.raw.video_style, this);
                }
                // The app's rules come after the page's, so at equal specificity they win in the
                // cascade.
                css = css + "\n" + styleCss;
                Utils.isEmpty(styleCss);

                // send response
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Headers come from two parallel string arrays; the loop is bounded by the
                    // values array and pairs header i with value i, so the two arrays must have
                    // the same length.
                    String[] arrHeader = getResources().getStringArray(R.array.okhttp_response_headers);
                    String[] arrValue = getResources().getStringArray(R.array.okhttp_response_values);

                    Map<String, String> mapHeader = new HashMap<>();
                    for (int i = 0; i < arrValue.length; i++) {
                        mapHeader.put(arrHeader[i], arrValue[i]);
                    }

                    // From API 21 the response can carry a status, reason and headers; older
                    // releases get the three-argument response with no headers.
                    return new WebResourceResponse(getString(R.string.content_type_utf8), getString(R.string.encoding_utf8), 200, "OK", mapHeader,
                            new ByteArrayInputStream(css.getBytes("UTF-8")));
                }
                return new WebResourceResponse(getString(R.string.content_type_utf8), getString(R.string.encoding_utf8), new ByteArrayInputStream(css.getBytes("UTF-8")));
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closes the OkHttp response on every path, including after a successful return.
                if (response != null) {
                    response.close();
                }
            }
        } else if (url.startsWith("https://lite_file")) {
            String name = null;
            if (url == null) {
                return null;
            }
            try {
                name = url.substring(18);
                name = name.split("/")[0];
                Log.e("ViaOkHttp", name);
                int resId = getResources().getIdentifier(name, "drawable", getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Re-encodes the bitmap as PNG; PNG is lossless, so the quality argument of 100
                // has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(out.toByteArray()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Consumes only double taps; all other gestures fall back to the SimpleOnGestureListener
     * defaults.
     */
    public class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            toggleControls();
            return true;
        }
    }

    public class WebViewJavaScriptInterface {

        private Context context;

        /*
         * Context used to show toasts.
         */
        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        /*
         * Called from the page's JavaScript to show a toast.
         */
        @JavascriptInterface
        public void makeToast(String message, boolean lengthLong) {
            Toast.makeText(context, message, (lengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
        }
    }
}
