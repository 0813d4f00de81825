package jaltezo.facebook.lite.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.Calendar;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.util.AppPreferences;

/**
 * Reads the user's own profile page and stores the cover and profile photo URLs found with the
 * configured CSS selectors, then the time of that check (last_time_profile).
 */
public class TestMessageUrlService extends JobIntentService {

    static final int JOB_ID = 1212;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, TestMessageUrlService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            // The stored cookie makes this the signed-in user's own profile; without it, the
            // selectors may match nothing.
            Document document = Jsoup.connect(FacebookLightApplication.FBHOST + "/profile.php")
                    .userAgent(Utils.getUserAgent())
                    .header("Cookie", AppPreferences.getCookie())
                    .get();

            String coverPhoto = findImage(document, AppPreferences.getCoverPhotoCssSelector());
            // A photo not found keeps its earlier stored value instead of clearing it.
            if (!Utils.isEmpty(coverPhoto)) {
                AppPreferences.setCoverPhoto(coverPhoto);
            }
            String profilePhoto = findImage(document, AppPreferences.getProfilePhotoCssSelector());
            if (!Utils.isEmpty(profilePhoto)) {
                AppPreferences.setProfilePhoto(profilePhoto);
            }
            // The time is stored even when neither photo was found; only a failed request skips
            // it.
            AppPreferences.setLastTimeProfilePhoto(Calendar.getInstance().getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String findImage(Document document, String cssSelector) {
        // An empty selector means that photo is not looked up.
        if (Utils.isEmpty(cssSelector)) {
            return null;
        }
        Element image = document.selectFirst(cssSelector);
        // absUrl resolves a relative src against the page URL and gives an empty string when it
        // can't, which the callers treat as not found.
        return image == null ? null : image.absUrl("src");
    }
}
