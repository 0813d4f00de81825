package jaltezo.facebook.lite.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.EditText;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.service.ChatHeadService;
import jaltezo.facebook.lite.util.AppPreferences;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9, job 3: quick reply. */
@RunWith(RobolectricTestRunner.class)
public class MyDialogTest {

    @Test
    public void typedTextReachesTheOpenChat() throws Exception {
        // Responses are served in order: first a page holding the fb_dtsg token, then the send
        // reply, with its "for (;;);" prefix ahead of the JSON.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<input name=\"fb_dtsg\" value=\"token1\" />"));
        server.enqueue(new MockResponse().setBody("for (;;);{\"payload\":{\"actions\":[{}]}}"));
        server.start();
        // The static client is swapped for one whose interceptor rewrites scheme, host and port to
        // the mock server. The path and query the app builds reach the server unchanged.
        ReflectionHelpers.setStaticField(FacebookLightApplication.class, "httpClient",
                new OkHttpClient.Builder().addInterceptor(chain -> {
                    Request request = chain.request();
                    return chain.proceed(request.newBuilder().url(request.url().newBuilder().scheme("http")
                            .host(server.getHostName()).port(server.getPort()).build()).build());
                }).build());
        // The login cookie is set both in the WebView cookie store and in the preferences.
        CookieManager.getInstance().setCookie(FacebookLightApplication.FBHOST, "c_user=100");
        CookieManager.getInstance().setCookie(FacebookLightApplication.FBHOST, "xs=1");
        AppPreferences.setCookie("c_user=100; xs=1");
        AppPreferences.setSendUrl("https://m.facebook.com/messages/send/");
        AppPreferences.setClient_source_param("source"); // a parameter name the remote config gives
        // The reply goes to this thread, so the body must carry it as other_user_fbid.
        FacebookLightApplication.currentThreadId = "200";

        MyDialog dialog = Robolectric.buildActivity(MyDialog.class).setup().get();
        dialog.findViewById(R.id.dialog_btn).performClick(); // nothing typed
        // An empty field starts no service.
        assertNull(shadowOf(dialog).getNextStartedService());
        ((EditText) dialog.findViewById(R.id.dialog_edt)).setText("Hello");
        dialog.findViewById(R.id.dialog_btn).performClick();
        Intent send = shadowOf(dialog).getNextStartedService();
        // The started intent is run directly through the intent service, so the requests happen
        // inside the test.
        Robolectric.buildIntentService(ChatHeadService.class, send).create().handleIntent();
        // takeRequest blocks until a request arrives and returns requests in arrival order.
        server.takeRequest(); // the home page for the tokens
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("body=Hello") && body.contains("other_user_fbid=200"));

        dialog.findViewById(R.id.dialog_top).performClick();
        assertTrue(dialog.isFinishing());
        server.shutdown();
        // httpClient is static. Setting it back to null keeps the mock client out of later tests.
        ReflectionHelpers.setStaticField(FacebookLightApplication.class, "httpClient", null);
    }
}
