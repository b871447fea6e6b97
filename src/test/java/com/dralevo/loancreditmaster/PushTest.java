package com.dralevo.loancreditmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppStartup;

/**
 * Checks push handling. A pushed message becomes a notification that opens SlideMenuActivity, and
 * it reaches NotificationFragment's list while that tab is shown. A new push token is sent to the
 * server for the signed-in user.
 */
public class PushTest extends AppTest {
    /**
     * Runs the messaging service once with message and date extras, as a push delivery would.
     */
    static void push(String message, String date) {
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent().putExtra("message", message).putExtra("date", date)).create().startCommand(0, 1);
    }

    @Test
    public void aPushShowsANotificationThatOpensTheAppAndIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        push("Double coins today", "2026-12-12");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Double coins today", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's PendingIntent must open SlideMenuActivity.
        assertEquals(SlideMenuActivity.class.getName(), open.getComponent().getClassName());

        SlideMenuActivity home = Robolectric.buildActivity(SlideMenuActivity.class, open).setup().get();
        // Tab 2 is the Notification tab; its view must exist so its receiver is registered before
        // the next push.
        Device.tab(home, 2);
        push("New task added", "2026-12-13");
        Device.until(() -> ((ListView) home.findViewById(R.id.listnotification)).getCount() == 1);
        // Message and date are joined by a newline, the form that NotificationFragment's receiver
        // builds from the broadcast's extras.
        assertEquals("New task added\n2026-12-13",
                ((ListView) home.findViewById(R.id.listnotification)).getItemAtPosition(0));
    }

    @Test
    public void aNewPushTokenReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.signUp(Device.launch(), "9876543210", "Asha", "");
        // Empties the named preferences file before AppStartup.init runs.
        app.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE).edit().clear().commit();
        AppStartup.init(app);
        String token = FirebaseInstanceId.getInstance().getToken();
        Intent event = null;
        // Drains every recorded service start and keeps the last, which must be the instance-ID
        // event.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) event = started;
        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", event.getAction());
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        // Polls the server state until the first user's stored token equals the app's token; a
        // read that fails, such as one during a write, counts as not yet.
        Device.until(() -> {
            try {
                return token.equals(Device.serverState().getProperty("u.1.token"));
            } catch (Exception e) {
                return false;
            }
        });
    }
}
