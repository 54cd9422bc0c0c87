package com.talmevel.learning.api.http;

import android.os.Handler;
import android.os.Looper;

import com.talmevel.learning.activity.ActivityConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Gives the Retrofit service of the WordPress site named in ActivityConfig.WORDPRESS_URL. The
 * address is read on every call, and the client is rebuilt when it has changed.
 */
public class ApiUtils {

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    public static ApiInterface getApiInterface() {
        return getClient().create(ApiInterface.class);
    }

    private static synchronized Retrofit getClient() {
        String baseUrl = ActivityConfig.WORDPRESS_URL + "wp-json/";
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // Callbacks touch the views, so they run on the main thread
                    .callbackExecutor(mainHandler::post)
                    // Scalars first: comment posts answer as plain String
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
