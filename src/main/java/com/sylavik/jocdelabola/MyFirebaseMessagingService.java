/*
 * Handles Firebase Cloud Messaging callbacks for the app. Incoming data messages become a system
 * notification that opens AndroidXMLParsingActivity. New tokens are written to the shared
 * preference key that MainActivity reads and later posts to the server. Each notification also
 * sets the launcher badge.
 */
package com.sylavik.jocdelabola;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the data payload is read. The body comes from "titol" and may be null, which gives
        // a notification with no text. The title falls back to a fixed string when "title" is
        // absent.
        String message = remoteMessage.getData().get("titol");
        String title;
        if (remoteMessage.getData().containsKey("title")) {
            title = remoteMessage.getData().get("title");
        } else {
            title = "Sample School";
        }
        sendNotification(title, message);

    }


    // Kept for MainActivity, which sends it with the next registration
    @Override
    public void onNewToken(String token) {
        // commit writes synchronously and overwrites any earlier token, so only the latest token
        // is kept.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString(MainActivity.PROPERTY_REG_ID, token).commit();
    }

    private void sendNotification(String title, String messageBody) {

        Intent intent = new Intent(this, AndroidXMLParsingActivity.class);
        // Request code 0 and an intent with no extras mean every notification reuses the same
        // target intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent,
                0);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .setLights(0xff0000ff, 1, 1)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O onward. Creating a channel with an id
        // that already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.default_notification_channel_id),importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The badge is always set to 1, not incremented, however many messages arrive.
        ShortcutBadger.applyCount(getApplicationContext(), 1);
        // The fixed id 0 replaces any earlier notification, so only the latest message is shown.
        notificationManager.notify(0 , notificationBuilder.build());
    }
}
