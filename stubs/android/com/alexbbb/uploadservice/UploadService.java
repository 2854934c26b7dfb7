// Stand-in for the android-upload-service library: posts a request as multipart/form-data on a background thread.
package com.alexbbb.uploadservice;

import android.os.Handler;
import android.os.Looper;

import com.allelor.main.AppController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UploadService {

    static final List<AbstractUploadServiceReceiver> receivers = new ArrayList<>();
    static Object application;

    public static void startUpload(final UploadRequest request) throws MalformedURLException {
        // The URL first goes through the app's AppController.resolveUrl, a step of this stub that
        // the library does not take.
        final URL url = new URL(AppController.resolveUrl(request.url));
        // The upload runs on a plain thread of the calling process; the library instead hands the
        // request to its own Android service.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(request, url);
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Events go straight to the receivers in this list on the main thread,
                            // where the library sends them as broadcasts to registered receivers.
                            for (AbstractUploadServiceReceiver receiver : new ArrayList<>(receivers)) {
                                receiver.onError(request.uploadId, e);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static void upload(final UploadRequest request, URL url) throws Exception {
        String boundary = "-------UploadService" + System.currentTimeMillis();
        long total = 0, sent = 0;
        for (String[] file : request.files) {
            total += new File(file[0]).length();
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setChunkedStreamingMode(0);
        connection.setRequestMethod(request.method);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        for (String[] header : request.headers) {
            connection.setRequestProperty(header[0], header[1]);
        }
        OutputStream out = connection.getOutputStream();
        for (String[] parameter : request.parameters) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parameter[0] + "\"\r\n\r\n"
                    + parameter[1] + "\r\n");
        }
        byte[] buffer = new byte[8192];
        int lastProgress = -1;
        for (String[] file : request.files) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file[1] + "\"; filename=\""
                    + file[2] + "\"\r\nContent-Type: " + file[3] + "\r\n\r\n");
            InputStream in = new FileInputStream(file[0]);
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    final int progress = (int) (sent * 100 / Math.max(total, sent));
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                for (AbstractUploadServiceReceiver receiver : new ArrayList<>(receivers)) {
                                    receiver.onProgress(request.uploadId, progress);
                                }
                            }
                        });
                    }
                }
            } finally {
                in.close();
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        out.close();
        final int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        final String response = body.toString("UTF-8");
        post(new Runnable() {
            @Override
            public void run() {
                for (AbstractUploadServiceReceiver receiver : new ArrayList<>(receivers)) {
                    receiver.onCompleted(request.uploadId, code, response);
                }
            }
        });
    }

    private static void write(OutputStream out, String text) throws Exception {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
