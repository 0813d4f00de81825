package com.qualalia.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.qualalia.android.service.Scheduler;

import jaltezo.facebook.lite.activity.MainActivity;
import jaltezo.facebook.lite.custome.Utils;

import java.io.InputStream;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Entry screen. It pushes a stored session cookie into the WebView cookie store and goes straight
 * to the home screen when the cookie still carries c_user. Otherwise it clears the session and
 * shows a login button.
 */
public class LoginActivity extends AppCompatActivity {

    CookieSyncManager mCookieSyncManager = null;
    private SharedPreferences mPreferences;
    private Scheduler mScheduler;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are applied before super.onCreate and setContentView so they are in place
        // before any content is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mScheduler = new Scheduler(this);
        AppPreferences.setPassedTheFirstTime();
        Utils.log();
        // Runs off the main thread. Its only effect is the Marketplace preference, so this screen
        // never waits for it.
        new CheckIpLocateAsync().execute();
        TrackerScreen.open(this, "LoginActivity");
        // createInstance must run before the sync() call below, which otherwise has no instance to
        // use.
        mCookieSyncManager = CookieSyncManager
                .createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // The stored cookie is written to the store and read back. Only a read-back that still
        // contains c_user counts as a live session.
        if (!TextUtils.isEmpty(AppSession.CURRENT.getCookie())) {
            String cookieString = AppSession.CURRENT.getCookie();

            String userId = Utils.getUserIdFromCookie(cookieString);
            if (!TextUtils.isEmpty(userId)) {
                AppSession.CURRENT.setUserId(userId);
            }

            cookieManager.setCookie("https://m.facebook.com", cookieString);
            mCookieSyncManager.sync();

            // getCookie returns null when the store keeps nothing for this URL, hence the null
            // check below.
            String newCookie = cookieManager.getCookie("https://m.facebook.com");
            if(newCookie != null && newCookie.contains("c_user")) {
                AppSession.CURRENT.setCookie(newCookie);
                goHome();
                // Returning here keeps the login button from being wired on an activity that
                // goHome has already finished.
                return;
            } else {
                /*
                Session is no longer valid: clear stored session and cookies
                 */
                AppSession.CURRENT.logout();
                Utils.clearCookies(this);
            }
        }

        Button loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dialog without a connection. The Snackbar anchors on parentPanel in the login
                // layout.
                if( !Utils.isConnectToInternet(LoginActivity.this)) {
                    Snackbar.make(findViewById(R.id.parentPanel), getString(R.string.ConnectionFailed), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                DialogLoginFragment dialog = new DialogLoginFragment();
                dialog.show(getSupportFragmentManager(), DialogLoginFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Background sync is scheduled only when at least one notification kind is enabled and the
     * interval is positive. Otherwise any earlier schedule is cancelled, so turning notifications
     * off stops it.
     */
    void  goHome() {
        if ((jaltezo.facebook.lite.util.AppPreferences.isMessageNotificationEnable() || jaltezo.facebook.lite.util.AppPreferences.isGeneralNotificationEnable())
                && jaltezo.facebook.lite.util.AppPreferences.getSyncInterval() > 0) {
            mScheduler.schedule(jaltezo.facebook.lite.util.AppPreferences.getSyncInterval(), true);
        } else {
            mScheduler.cancel();
        }

        Intent intent;
        // Default tab "1" opens InstagramActivity and "2" opens TwitterActivity. Any other value
        // opens MainActivity.
        if (AppPreferences.getDefaultTab().equals("1")) {
            intent = new Intent(LoginActivity.this, InstagramActivity.class);

        } else if (AppPreferences.getDefaultTab().equals("2")) {
            intent = new Intent(LoginActivity.this, TwitterActivity.class);

        } else {
            intent = new Intent(LoginActivity.this, MainActivity.class);
        }
        intent.putExtra("login", true);
        // setFlags replaces all flags, then addFlags adds SINGLE_TOP. finish() drops this screen
        // so Back does not return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // re-download the remote config at most once every 24 hours
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        // Milliseconds since the last stored sync time. For example, a sync 25 hours ago gives
        // 90,000,000, which is above DAY_IN_MILLIS (86,400,000), so a new download starts.
        long dif = currentTimeInMillis - AppPreferences.getLastTimeSyncRemoteCfg();
        if((dif) >DateUtils.DAY_IN_MILLIS){
            new DownloadFileTask().execute();
        }
    }

    /**
     * Starts the download unconditionally, without the 24-hour check done in onStart.
     */
    public static void fetchRemoteConfig(Context context) {
        new DownloadFileTask().execute();
    }

    /**
     * Static, so it keeps no reference to an activity. doInBackground only starts six independent
     * downloads. Their listeners run later, so the task returns before any file arrives. Each file
     * is capped at 1024*1024 bytes, and a failed file keeps its previously stored value.
     */
    public static class DownloadFileTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void ... params) {
            try {
                FirebaseStorage mStorage = FirebaseStorage.getInstance();
                if(mStorage != null) {
                    StorageReference storageRef = mStorage.getReferenceFromUrl("gs://sample-bucket.example");

                    StorageReference refAskPhotos = storageRef.child("ask_inst_photos.js");
                    refAskPhotos.getBytes(1024*1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            // new String(bytes) decodes with the platform default charset.
                            String string = new String(bytes);
                            // Only this file's success records the sync time. If it keeps failing,
                            // every onStart downloads all six files again.
                            AppPreferences.setLastTimeSyncRemoteCfg();
                            AppPreferences.setJsAskDownloadPhoto(string);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                        }
                    });

                    StorageReference jsFacebook1Ref = storageRef.child("js1.js");
                    jsFacebook1Ref.getBytes(1024*1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            String string = new String(bytes);
                            AppPreferences.setJsFacebook1(string);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                        }
                    });

                    StorageReference jsFacebook2Ref = storageRef.child("js2.js");
                    jsFacebook2Ref.getBytes(1024*1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            String string = new String(bytes);
                            AppPreferences.setJsFacebook2(string);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                        }
                    });

                    StorageReference messagesCSSRef = storageRef.child("messages_css.css");
                    messagesCSSRef.getBytes(1024*1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            String string = new String(bytes);
                            AppPreferences.setCssMessages(string);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                        }
                    });

                    StorageReference styleCSSRef = storageRef.child("all_others_style.css");
                    styleCSSRef.getBytes(1024*1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            String string = new String(bytes);
                            AppPreferences.setCssOthers(string);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                        }
                    });

                    StorageReference instaCSSRef = storageRef.child("instagram.css");
                    instaCSSRef.getBytes(1024*1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            String string = new String(bytes);
                            AppPreferences.setCssInsta(string);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                        }
                    });
                }
            } catch (Exception e) {
                // Reached only by exceptions thrown while starting the requests. Download failures
                // go to the empty failure listeners.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Looks up the device's location by public IP and stores whether Marketplace is shown. The
     * Boolean result is always false, and onPostExecute does nothing with it.
     */
    class CheckIpLocateAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void ... params) {
            try {
                OkHttpClient okClient = new OkHttpClient();
                Request.Builder builder = new Request.Builder().url("http://ip-api.com/json");
                Request request = builder.build();
                Call call = okClient.newCall(request);
                Response response;
                try {
                    response = call.execute();
                } catch(Exception e) {
                    // a Call can only be executed once, so retry with a fresh one
                    response = okClient.newCall(request).execute();
                }
                if(response == null)
                    return false;
                // The body is read fully into a string before the response is closed.
                InputStream resultStream = response.body().byteStream();
                String resultStr = Utils.convertStreamToString(resultStream);
                response.close();
                JSONObject jsObj = new JSONObject(resultStr);
                // Marketplace is only shown for American and European timezones
                String timezone = jsObj.getString("timezone");
                // getString throws when "timezone" is absent. The catch below then leaves the
                // earlier preference unchanged. For example, "America/Chicago" or "Europe/Paris"
                // turn it on, while "Asia/Tokyo" turns it off.
                if(!TextUtils.isEmpty(timezone) && (timezone.contains("America") || timezone.contains("Europe"))) {
                    AppPreferences.setShowMarketPlace(true);
                } else {
                    AppPreferences.setShowMarketPlace(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }
}
