package com.qualalia.android.model;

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
                    .build().create(BgrService.class);
            baseUrl = url;
        }
        return bgrService;
    }
}
