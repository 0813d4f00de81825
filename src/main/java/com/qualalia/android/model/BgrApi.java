package com.qualalia.android.model;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The wallpaper API client: Retrofit with Gson on BgrUrl.BGR_API_URL, or on the URL that the
 * system property "bgr.api.url" names (the wallpaper server of stubs/, README).
 */
public class BgrApi {
    private static String baseUrl;
    private static BgrService bgrService;

    public static synchronized BgrService getBgrService() {
        String url = System.getProperty("bgr.api.url", BgrUrl.BGR_API_URL);
        if (bgrService == null || !url.equals(baseUrl)) {
            bgrService = new Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() { // Android's main thread, also off a device
                        final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build().create(BgrService.class);
            baseUrl = url;
        }
        return bgrService;
    }
}
