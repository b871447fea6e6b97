/*
 * Handles incoming Firebase data messages by showing a system notification and rebroadcasting the
 * message inside the app. onMessageReceived takes the notification text from the "message" data
 * entry. It then passes the whole data map to broadcastMessage, which sends it as a local
 * broadcast with the action NOTIFICATION_LOCAL_BROADCAST.
 */
package com.dralevo.loancreditmaster;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message without a "message" entry gives null notification text.
        sendNotification(remoteMessage.getData().get("message"));
        //broadcast message to inside app activity
        broadcastMessage(remoteMessage.getData());

    }

    public void broadcastMessage(Map<String, String> data) {
        String message = data.get("message");
        String datetime = data.get("date");
        // Receivers must register for this exact action through LocalBroadcastManager. The "date"
        // entry is sent under the extra name "datetime".
        Intent intent = new Intent("NOTIFICATION_LOCAL_BROADCAST");
        intent.putExtra("message", message);
        intent.putExtra("datetime", datetime);
        LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, SlideMenuActivity.class);
        // CLEAR_TOP clears any activities stacked above an existing SlideMenuActivity when the
        // notification opens it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0 with FLAG_ONE_SHOT, so each pending intent can be
        // sent once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.mipmap.ic_launcher))
                .setContentTitle("New Year Wallet")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A random id keeps later notifications from replacing earlier ones, though two messages
        // can still draw the same id.
        notificationManager.notify(getRandomNotificationId(), notificationBuilder.build());
    }

    private static int getRandomNotificationId() {
        // nextInt(900000) gives 0 to 899999, so ids run from 100 to 900099.
        return new Random().nextInt(900000) + 100;
    }
}
