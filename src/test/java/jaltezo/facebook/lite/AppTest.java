package jaltezo.facebook.lite;

import android.app.Application;
import android.webkit.CookieManager;

import com.qualalia.android.AppPreferences;
import com.qualalia.android.AppSession;
import com.qualalia.android.ApplicationLoader;

import jaltezo.facebook.lite.custome.Utils;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startSetsUpBothPackages() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FacebookLightApplication);
        // Both packages keep a static context, and each must be this same application.
        assertSame(app, Utils.applicationContext);
        assertSame(app, ApplicationLoader.getContext());
        assertTrue(FacebookLightApplication.currentMessNotifications.isEmpty());
        assertTrue(FacebookLightApplication.listShowingNotifNotifications.isEmpty());
        // a later start loads the session saved before it
        AppPreferences.setUserId("100");
        AppPreferences.setCookie("c_user=100; xs=1");
        app.onCreate();
        assertEquals("100", AppSession.CURRENT.getUserId());
        assertEquals("c_user=100; xs=1", AppSession.CURRENT.getCookie());
    }

    @Test
    public void theDownloaderTakesTheCookiesOfTheAccountSignedIn() throws Exception {
        // __user follows the c_user cookie present when the downloader is built, so switching
        // accounts needs no restart.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=1");
        assertEquals("1", ApplicationLoader.getDownloader("token", "1", "ajax").generatePayload(null).get("__user"));
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=2"); // another account
        assertEquals("2", ApplicationLoader.getDownloader("token", "1", "ajax").generatePayload(null).get("__user"));
    }

    @Test
    public void sessionWritesThroughAndLogsOut() {
        // Session setters write through to the preferences.
        AppSession.CURRENT.setUserName("someone");
        AppSession.CURRENT.setFbDtsg("token");
        assertEquals("someone", AppPreferences.getUserName());
        assertEquals("token", AppPreferences.getFbDtsg());
        // Logout clears the stored user name and the session token.
        AppSession.CURRENT.logout();
        assertNull(AppPreferences.getUserName());
        assertNull(AppSession.CURRENT.getFbDtsg());
    }

    @Test
    public void progressClientLeavesTheSharedClientAlone() {
        OkHttpClient shared = FacebookLightApplication.getHttpClient();
        // A separate client that shares the connection pool, while the shared client stays the
        // same instance.
        OkHttpClient progress = FacebookLightApplication.getHttpClient((bytesRead, contentLength, done) -> { });
        assertSame(shared, FacebookLightApplication.getHttpClient()); // other requests report no progress
        assertSame(shared.connectionPool(), progress.connectionPool());
    }

    @Test
    public void loginUserIsRemovedByItsId() {
        // Removal goes by the id "100", not by the name.
        jaltezo.facebook.lite.util.AppPreferences.addUserToListLogin("Ann", "100");
        jaltezo.facebook.lite.util.AppPreferences.removeUserToListLogin("100");
        assertTrue(jaltezo.facebook.lite.util.AppPreferences.getUsersLoginInfo().isEmpty());
    }
}
