/*
 * Application subclass that exposes itself through a static instance, creates one Volley queue on
 * first use and sends both Volley requests and GlideUrl image loads through resolveUrl.
 * getInstance returns null until onCreate has run. Because the queue's HurlStack and the Glide
 * loader both rewrite each URL through resolveUrl, one system property redirects all of this
 * traffic to another server.
 */
package com.allelor.main;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.google.firebase.FirebaseApp;

import java.io.InputStream;

/**
 * The application: holds the one Volley request queue.
 */
public class AppController extends Application {

    /**
     * volatile so other threads calling getInstance see the instance set in onCreate.
     */
    private static volatile AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        FirebaseApp.initializeApp(this);
        // Images load through the same server setting as the app's requests.
        Glide.get(this).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                // Each load builds a new fetcher for the rewritten URL; width and height are
                // ignored.
                return (model, width, height) -> new HttpUrlFetcher(new GlideUrl(resolveUrl(model.toStringUrl())));
            }

            @Override
            public void teardown() {
            }
        });
    }

    public static AppController getInstance() {
        return mInstance;
    }

    /**
     * synchronized so two threads asking at the same time cannot create two queues.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The rewriter runs on each request URL before the connection is opened.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(url -> resolveUrl(url)));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * With the system property "kpgov.server" set (e.g. http://127.0.0.1:8123), the scheme, host
     * and port of url are replaced by that base, keeping path and query; unset, url is unchanged.
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty("kpgov.server");
        if (server == null || server.isEmpty() || url == null)
            return url;
        int scheme = url.indexOf("://");
        // A string with no "://" is returned unchanged.
        if (scheme < 0)
            return url;
        int start = scheme + 3;
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, start);
            if (i >= 0 && i < end)
                end = i;
        }
        // The trailing slash is dropped so it does not double up with the '/' that starts the kept
        // path.
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        return base + url.substring(end);
    }
}
