/*
 * getInstance turns a base URL into a shared client. It resolves the URL through AppController and
 * then reuses the cached client for that string or builds a new one. Callers then make requests
 * through getMyApi. Responses are converted with Gson, and async callbacks are delivered on the
 * main thread.
 */
package com.allelor.api;

import android.os.Handler;
import android.os.Looper;

import com.allelor.main.AppController;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client per base URL.
 */
public class RetrofitClient {

    /**
     * Keyed by the resolved URL, not the raw argument. The map is not thread-safe on its own and
     * is only touched inside the synchronized getInstance.
     */
    private static final Map<String, RetrofitClient> instances = new HashMap<>();

    private final API myApi;

    private RetrofitClient(String baseUrl) {
        // Posting callbacks to this main-looper handler lets async results update views directly.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        myApi = retrofit.create(API.class);
    }

    public static synchronized RetrofitClient getInstance(String baseUrl) {
        // Two different arguments that resolve to the same string share one client.
        String url = AppController.resolveUrl(baseUrl);
        RetrofitClient client = instances.get(url);
        if (client == null) {
            client = new RetrofitClient(url);
            instances.put(url, client);
        }
        return client;
    }

    public API getMyApi() {
        return myApi;
    }
}
