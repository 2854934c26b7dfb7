// Stand-in for the TedPermission library: checks permissions and asks Android for the missing ones.
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Map;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];
        private String deniedMessage;
        private String settingButtonText = "Setting";

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setGotoSettingButtonText(String text) {
            settingButtonText = text;
            return this;
        }

        public void check() {
            ArrayList<String> denied = deniedPermissions();
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else if (context instanceof ComponentActivity) {
                final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
                ActivityResultLauncher<String[]> request = ((ComponentActivity) context).getActivityResultRegistry()
                        .register("TedPermission" + System.nanoTime(), new ActivityResultContracts.RequestMultiplePermissions(),
                                new ActivityResultCallback<Map<String, Boolean>>() {
                                    @Override
                                    public void onActivityResult(Map<String, Boolean> result) {
                                        launcher[0].unregister();
                                        ArrayList<String> stillDenied = deniedPermissions();
                                        if (stillDenied.isEmpty()) {
                                            listener.onPermissionGranted();
                                        } else {
                                            onDenied(stillDenied);
                                        }
                                    }
                                });
                launcher[0] = request;
                request.launch(denied.toArray(new String[0]));
            } else {
                // Without a ComponentActivity nothing is asked and the missing permissions count
                // as denied; the library asks from any context through an activity of its own.
                onDenied(denied);
            }
        }

        private ArrayList<String> deniedPermissions() {
            ArrayList<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            return denied;
        }

        // With a denied message, the user first sees it and may open the app's settings.
        private void onDenied(final ArrayList<String> denied) {
            if (deniedMessage == null) {
                listener.onPermissionDenied(denied);
                return;
            }
            new AlertDialog.Builder(context)
                    .setMessage(deniedMessage)
                    .setCancelable(false)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onPermissionDenied(denied);
                        }
                    })
                    .setPositiveButton(settingButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.getPackageName(), null)));
                            listener.onPermissionDenied(denied);
                        }
                    })
                    .show();
        }
    }
}
