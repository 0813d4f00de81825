package nl.almelor.saxrssreader;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.models.VideoDetailsData;
import jaltezo.facebook.lite.util.AppPreferences;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Client against a local server: every request it sends is rewritten to that server. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    private final MockWebServer server = new MockWebServer();
    private Client client;

    @Before
    public void setUp() throws Exception {
        server.start();
        AppPreferences.setCookie("c_user=100; xs=1");
        client = new Client();
        // Scheme, host and port are rewritten to the local server while path and query stay, so
        // tests can check paths such as /video/tahoe/async/123/.
        client.setClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            return chain.proceed(request.newBuilder().url(request.url().newBuilder()
                    .scheme("http").host(server.getHostName()).port(server.getPort()).build()).build());
        }).build());
    }

    @After
    public void tearDown() throws Exception {
        // One test puts the rewriting client in this static field. Clearing it keeps later tests
        // off this test's stopped server.
        ReflectionHelpers.setStaticField(FacebookLightApplication.class, "httpClient", null);
        server.shutdown();
    }

    /** A client of a stored session: the web view's tokens and the remote config's parameter names. */
    private Client sessionClient(boolean shortConnection) {
        // login reads these stored tokens and the parameter names to build its requests.
        AppPreferences.setRev("1001");
        AppPreferences.setAjax("AYk");
        AppPreferences.setClient_fbdtsg_params("fb_dtsg");
        AppPreferences.setClient_rev_param("__rev");
        AppPreferences.setClient_seq_param("seq");
        AppPreferences.setClient_AJAX_param("__ajax__");
        AppPreferences.setClient_req_counter_param("__req");
        AppPreferences.setClient_a_param("__a");
        AppPreferences.setClient_source_param("source");
        Client session = shortConnection ? new Client(true) : new Client();
        // The session shares the rewriting client, so its requests also reach the local server.
        session.setClient(client.getClient());
        session.login();
        return session;
    }

    @Test
    public void getVideoDetailsReadsTheSources() throws Exception {
        server.enqueue(new MockResponse().setBody("for (;;);{\"payload\":{\"video\":{}},\"jsmods\":{"
                + "\"hd_src\":\"https://v.example/hd.mp4?a=1\\u0026b=2\",\"sd_src_no_ratelimit\":\"https://v.example/sd.mp4\"}}"));
        VideoDetailsData video = client.getVideoDetails("123");
        assertEquals("https://v.example/hd.mp4?a=1&b=2", video.getHd_src());
        assertEquals("https://v.example/sd.mp4", video.getSd_src_no_ratelimit());
        assertNull(video.getHd_src_no_ratelimit());
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getPath().startsWith("/video/tahoe/async/123/"));
        assertEquals("c_user=100; xs=1", request.getHeader("cookie"));
        assertTrue(request.getBody().readUtf8().contains("originalmediaid=123"));
    }

    @Test
    public void markAllNotificationAsReadNeedsAPayload() throws Exception {
        // Responses are used in order: a null payload counts as success, an error field fails, and
        // HTTP 500 fails.
        server.enqueue(new MockResponse().setBody("for (;;);{\"payload\":null}"));
        server.enqueue(new MockResponse().setBody("for (;;);{\"error\":1357001}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));
        assertTrue(client.markAllNotificationAsRead());
        assertEquals("read=true", server.takeRequest().getBody().readUtf8());
        assertFalse(client.markAllNotificationAsRead());
        assertFalse(client.markAllNotificationAsRead());
    }

    @Test
    public void noApiClientWithoutASignedInCookie() {
        assertNull(FacebookLightApplication.getFbApiClient(Utils.applicationContext));
    }

    @Test
    public void storedSessionClientsSendTheStoredCookie() throws Exception {
        AppPreferences.setGetThreadInfoUrl("https://www.facebook.com/ajax/mercury/threadlist_info.php");
        Client session = sessionClient(false);
        server.enqueue(new MockResponse().setBody("for (;;);{\"payload\":{\"threads\":[]}}"));
        server.enqueue(new MockResponse().setBody("for (;;);{\"payload\":{\"payload_source\":1}}"));
        assertNotNull(session.getThreadInfo());
        assertTrue(session.deleteMessage("m1"));
        assertEquals("c_user=100; xs=1", server.takeRequest().getHeader("cookie"));
        assertEquals("c_user=100; xs=1", server.takeRequest().getHeader("cookie"));
    }

    @Test
    public void storedSessionClientsReachTheEdgeLookups() throws Exception {
        server.enqueue(new MockResponse().setBody("for (;;);{\"payload\":[{\"uid\":7}]}"));
        server.enqueue(new MockResponse().setBody("for (;;);{\"t\":\"msg\",\"ms\":[{},{\"buddyList\":{\"7\":{\"lat\":1}}}]}"));
        assertEquals(1, sessionClient(false).getSuggestionSync("an").size());
        assertNotNull(sessionClient(true).getUserOnlineTime(false, null, null));
    }

    @Test
    public void signedInClientSendsTheWholeFbDtsg() throws Exception {
        // The three-argument constructor fetches a page through this static client before the
        // mark-read POST.
        ReflectionHelpers.setStaticField(FacebookLightApplication.class, "httpClient", client.getClient());
        // The token appears once as a plain HTML input and once inside a JSON string with escaped
        // quotes.
        String[] pages = {"<input type=\"hidden\" name=\"fb_dtsg\" value=\"AQH1:AQH2\" />",
                "{\"form\":\"<input name=\\\"fb_dtsg\\\" value=\\\"AQH1:AQH2\\\" />\"}"};
        for (String page : pages) {
            server.enqueue(new MockResponse().setBody(page));
            server.enqueue(new MockResponse().setBody("for (;;);{\"payload\":null}"));
            assertTrue(new Client("c_user=100; xs=1", false, "UA").markAllNotificationAsRead());
            // The first request of each round is the page fetch, the second the POST.
            server.takeRequest();
            // The whole value, colon included, must be sent: "AQH1:AQH2" encodes as AQH1%3AAQH2.
            assertTrue(server.takeRequest().getBody().readUtf8().contains("fb_dtsg=AQH1%3AAQH2"));
        }
    }

    @Test
    public void failedVideoChunkFailsTheUpload() throws Exception {
        AppPreferences.setPostVideoInitURL("https://www.facebook.com/ajax/video/upload/requests/start/");
        AppPreferences.setPostVideoReceiveURL("https://vupload-edge.facebook.com/ajax/video/upload/requests/receive/");
        Client session = sessionClient(false);
        File video = new File(Utils.applicationContext.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[16]);
        // The start request returns video id 77, and the first chunk then gets HTTP 500.
        server.enqueue(new MockResponse().setBody("for (;;);{\"payload\":{\"video_id\":77}}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));
        assertThrows(Exception.class, () -> session.uploadVideoForComment(video, false));
        // Two requests means the upload stops at the failed chunk without retrying it or sending
        // more.
        assertEquals(2, server.getRequestCount());
    }
}
