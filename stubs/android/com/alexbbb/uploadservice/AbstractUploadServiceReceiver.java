// Stand-in for the android-upload-service library: receives upload events on the main thread while registered.
package com.alexbbb.uploadservice;

import android.content.Context;

public abstract class AbstractUploadServiceReceiver {

    public void register(Context context) {
        // Receivers belong to one application: a new one (a new process) starts with none.
        if (UploadService.application != context.getApplicationContext()) {
            UploadService.receivers.clear();
            UploadService.application = context.getApplicationContext();
        }
        if (!UploadService.receivers.contains(this)) {
            UploadService.receivers.add(this);
        }
    }

    public void unregister(Context context) {
        UploadService.receivers.remove(this);
    }

    public abstract void onProgress(String uploadId, int progress);

    public abstract void onError(String uploadId, Exception exception);

    public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);
}
