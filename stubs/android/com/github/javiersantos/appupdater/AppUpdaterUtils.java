// Stand-in for the AppUpdater library: fetches the update JSON and compares it with the installed version.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.pm.PackageInfoCompat;

import com.allelor.main.AppController;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdaterUtils {

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    private final Context context;
    private String jsonUrl;
    private UpdateListener listener;

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    // Only JSON is supported.
    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        // The argument is ignored, so every source is read as JSON; the library can also check
        // sources such as Google Play, GitHub and XML files.
        return this;
    }

    public AppUpdaterUtils setUpdateJSON(String jsonUrl) {
        this.jsonUrl = jsonUrl;
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                AppUpdaterError error = AppUpdaterError.NETWORK_NOT_AVAILABLE;
                try {
                    String json = fetch();
                    error = AppUpdaterError.JSON_ERROR;
                    final Update update = parse(json);
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    final boolean available = update.getLatestVersionCode() > 0
                            ? update.getLatestVersionCode() > PackageInfoCompat.getLongVersionCode(info)
                            : isNewer(update.getLatestVersion(), info.versionName);
                    result = new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(update, available);
                        }
                    };
                } catch (Exception e) {
                    final AppUpdaterError failure = error;
                    result = new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(failure);
                        }
                    };
                }
                new Handler(Looper.getMainLooper()).post(result);
            }
        }).start();
    }

    private String fetch() throws IOException {
        // The JSON URL first goes through the app's AppController.resolveUrl, a step of this stub
        // that the library does not take.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppController.resolveUrl(jsonUrl)).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static Update parse(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        return new Update(object.getString("latestVersion"), object.optInt("latestVersionCode", 0),
                object.optString("releaseNotes", ""), new URL(object.getString("url")));
    }

    // Compares dotted version names part by part, e.g. 4.2 is newer than 4.1.3.
    private static boolean isNewer(String latest, String installed) {
        String[] a = latest.split("\\."), b = (installed == null ? "" : installed).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "") + "0") / 10 : 0;
            int y = i < b.length ? Integer.parseInt(b[i].replaceAll("\\D", "") + "0") / 10 : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
