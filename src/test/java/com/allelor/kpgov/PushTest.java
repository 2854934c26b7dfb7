/*
 * Checks how push messages and the background notification service reach the user. A task message
 * posts a notification only after the device token has been received and a user has signed in, and
 * that notification opens TaskDetailActivity for the task and user. NotificationService's count
 * must reach the dashboard badge through implicit broadcasts, and a boot broadcast must start the
 * service. Robolectric shadows of the NotificationManager and the application are used to read
 * posted notifications, pending intents, broadcasts and started services.
 */
package com.allelor.kpgov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.allelor.services.MyFirebaseMessageService;
import com.allelor.services.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.Auth;

public class PushTest extends AppTest {

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void taskMessageShowsANotificationThatOpensTheTask() throws Exception {
        MyFirebaseMessageService fcm = Robolectric.buildService(MyFirebaseMessageService.class).create().get();
        // Built like an FCM data message whose extras carry the task id, title and body.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("task_id", "7").putExtra("title", "New task").putExtra("body", "Review the flood relief plan");
        fcm.handleIntent(message);
        // With no token and no signed-in user, handling the message posts nothing.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // The token arrives before sign-in, and the check after signIn shows the sign-in sent it
        // to the server for user 501.
        fcm.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-token-1"));
        signIn("amina", "secret1");
        assertEquals("device-token-1", Auth.byIpmsId(backEnd.store, "501").get("fcm_token").getAsString());
        fcm.handleIntent(message);
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("New task", shadowOf(shown).getContentTitle().toString());
        assertEquals("Review the flood relief plan", shadowOf(shown).getContentText().toString());
        // The saved intent behind the notification's pending intent is what a tap would start.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TaskDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("7", opens.getStringExtra("task_id"));
        assertEquals("501", opens.getStringExtra("user_id"));
        // A copy of the message for task 8; its notification is found by its body text, and its
        // own intent must carry task 8, so the two notifications do not share one set of extras.
        fcm.handleIntent(new Intent(message).putExtra("task_id", "8").putExtra("body", "Approve the school repairs"));
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (shadowOf(n).getContentText().toString().startsWith("Approve")) shown = n;
        }
        assertEquals("8", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("task_id"));
    }

    @Test
    public void serviceCountReachesTheDashboardBadge() throws Exception {
        signIn("amina", "secret1");
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        View badge = dashboard.findViewById(R.id.layout_notification_ats);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        // The foreground notification is read before the service is destroyed.
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        service.destroy();
        assertEquals("1", ((TextView) dashboard.findViewById(R.id.txt_notification_ats_count)).getText().toString());
        // The channel named by the foreground notification must have been created.
        assertNotNull(notifications().getNotificationChannel(foreground.getChannelId()));
        // Every broadcast sent must be implicit, with no component set.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertNull("an activity gets no broadcast", sent.getComponent());
        }
    }

    @Test
    public void receiverStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Running the main looper lets the receiver handle the boot broadcast before the started
        // service is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
