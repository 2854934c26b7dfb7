// Stand-in for the android-upload-service library: what one multipart upload sends.
package com.alexbbb.uploadservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UploadRequest {

    final String uploadId;
    final String url;
    String method = "POST";
    final List<String[]> headers = new ArrayList<>();
    final List<String[]> parameters = new ArrayList<>();
    // Each file: path, parameter name, file name, content type.
    final List<String[]> files = new ArrayList<>();

    /**
     * The context is ignored in this stub; the library keeps it and starts its upload service
     * through it.
     */
    public UploadRequest(Context context, String uploadId, String url) {
        this.uploadId = uploadId;
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addParameter(String name, String value) {
        parameters.add(new String[]{name, value});
    }

    public void addFileToUpload(String path, String parameterName, String fileName, String contentType) {
        files.add(new String[]{path, parameterName, fileName, contentType});
    }

    // The stand-in shows no notification.
    public void setNotificationConfig(int iconResourceID, String title, String message, String completed,
                                      String error, boolean autoClearOnSuccess) {
    }
}
