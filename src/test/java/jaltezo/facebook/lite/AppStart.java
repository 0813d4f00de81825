package jaltezo.facebook.lite;

import com.qualalia.android.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): Robolectric boots the app from its manifest, creating the Application
 * the manifest names and running its onCreate; this prints what came up. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println("Application started: " + RuntimeEnvironment.getApplication().getClass().getName());
        AppSession session = AppSession.CURRENT;
        System.out.println("Session: user id=" + session.getUserId() + ", user name=" + session.getUserName()
                + ", full name=" + session.getFullName() + ", cookie=" + session.getCookie()
                + ", fb_dtsg=" + session.getFbDtsg());
    }
}
