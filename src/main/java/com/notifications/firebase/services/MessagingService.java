/*
 * Handles each incoming message in two independent steps. First, a "blocked" data value updates
 * the stored block flag. Then a title and body are taken from the notification payload, each
 * falling back to a data field, and posted as a notification that opens the app. Any other
 * "blocked" value, or none, leaves the flag as it was. subscribeToTopic is static so it can be
 * called without a service instance.
 */
package com.notifications.firebase.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evlera.cameraview.demo.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.notifications.firebase.utils.TinyDB;

import java.util.Map;

/**
 * The app's push-message service: shows each message as a notification, and a "blocked" data
 * value of "true" or "false" sets or clears the block flag in TinyDB.
 */
public class MessagingService extends FirebaseMessagingService {

    /**
     * The topic that subscribeToTopic joins; messages sent to it reach every subscribed device.
     */
    private static final String TOPIC = "all";
    private static final String TAG = "MessagingService";
    private static final String CHANNEL_ID = "push_messages";

    /** Subscribes the device to the app's topic. Never throws, also offline. */
    public static void subscribeToTopic() {
        try {
            // The returned task is not observed, so only exceptions thrown while starting the call
            // reach the catch.
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC);
        } catch (Throwable t) {
            Log.e(TAG, "subscribeToTopic failed", t);
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Map<String, String> data = message.getData();
        String blocked = data.get("blocked");
        // The comparison is exact and case-sensitive, so values such as "TRUE" or "yes" leave the
        // flag unchanged.
        if ("true".equals(blocked)) {
            new TinyDB(this).setIsAppBlocked(true);
        } else if ("false".equals(blocked)) {
            new TinyDB(this).setIsAppBlocked(false);
        }

        String title = null;
        String body = null;
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            title = notification.getTitle();
            body = notification.getBody();
        }
        // Each field falls back on its own: a notification with only a title still takes its body
        // from the data.
        if (title == null) title = data.get("title");
        if (body == null) body = data.get("body");
        // Messages with neither a title nor a body, such as a bare block command, post nothing.
        if (title != null || body != null) {
            showNotification(title, body);
        }
    }

    private void showNotification(String title, String body) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from API 26. Creating the same id again on each message does
            // not create a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true);
        // This can be null; the notification is then posted without a tap action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE is required for pending intents on recent Android versions.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The id is the current time cut to an int, so a new notification does not replace an
        // earlier one. Two notifications posted in the same millisecond would share an id.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
