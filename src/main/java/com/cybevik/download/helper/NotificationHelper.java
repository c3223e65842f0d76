/*
 * Registers a notification channel on API 26 and later and does nothing on older versions; any
 * exception is printed and swallowed.
 */
package com.cybevik.download.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {

    public static void createNotificationChannel(final Context context, String channelId, String channelDescription, int importance) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // channelId is used as both the id and the user-visible name; the description is
                // the only separate text.
                NotificationChannel channel = new NotificationChannel(channelId, channelId, importance);
                channel.setDescription(channelDescription);

                // Register the channel with the system

                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

                // A missing NotificationManager service skips registration silently.
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
