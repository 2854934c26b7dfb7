/*
 * On any broadcast this receiver gets, the code starts the polling service as a foreground
 * service, but only when Utils reports that it is not already running.
 */
package com.allelor.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.allelor.others.Utils;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!(Utils.isMyServiceRunning(context, NotificationService.class))) {
            Intent serviceIntent = new Intent(context, NotificationService.class);
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }


}
