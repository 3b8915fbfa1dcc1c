/*
 * Context wrapper whose constructor registers a high-importance notification channel with the
 * system NotificationManager, using the id and name taken from NotificationChannelInfo.
 */
package com.lornevo.view.notifycation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

public class NotifycationHelper extends ContextWrapper {

    public NotifycationHelper(Context base, NotificationChannelInfo notificationChannelInfo) {
        super(base);
        // Notification channels exist only from Android 8.0 (API 26) on, so older versions skip
        // registration entirely.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationChannelInfo.getChannelId()
                    , notificationChannelInfo.getChannelName(), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }
}
